package scan.modulations;

import java.io.Serializable;

/**
 * Parent class for a generic modulation involved inside SCAN.
 * Every modulation is defined by:
 * 		-	modulation name (BPSK, QPSK, ...)
 * 		-	code name (LDPC, RS, ..)
 * 		-	BER values
 * 		-	number of modulation levels
 * 		-	coding efficiency
 */
public class Modulation implements Serializable {
	
	private static final long serialVersionUID = -3768249780730515924L;
	protected String modName;
	protected String codName;
    /**
     * Subclasses read this table index by index against ns or EbNo. It needs at least as many
     * entries as that table, in the same order.
     */
    protected double[] BER;
    protected int levels;
    protected double codingEff;

    /**
     * Arrays are kept by reference and not copied, so later changes by the caller show through
     * here.
     */
    protected Modulation(String modName, String codName, double[] BER, int levels, double codingEff) {
        this.modName = modName;
        this.codName = codName;
        this.BER = BER;
        this.levels = levels;
        this.codingEff = codingEff;
    }

    public String getModName() {
		return modName;
	}
	public void setModName(String modName) {
		this.modName = modName;
	}
	
	public String getCodName() {
		return codName;
	}
	public void setCodName(String codName) {
		this.codName = codName;
	}

	public double[] getBER() {
		return BER;
	}
	public void setBER(double[] BER) {
		this.BER = BER;
	}
	public int getLevels() {
		return levels;
	}
	public void setLevels(int levels) {
		this.levels = levels;
	}
	public double getCodingEff() {
		return codingEff;
	}
	public void setCodingEff(double codingEff) {
		this.codingEff = codingEff;
	}

}
