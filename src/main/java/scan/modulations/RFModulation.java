/*
 * Describes an RF modulation by a BER table paired with an EbNo table, a number of levels, a
 * roll-off and a coding efficiency. importFromMatlab sets them all and then derives the spectral
 * efficiency. The remaining methods interpolate between BER and EbNo and convert between symbol
 * rate, bit rate, user bit rate and bandwidth.
 */
package scan.modulations;

public class RFModulation extends Modulation {
	private double[] EbNo;
	private double rollOff;
	private double spectralEff;

    /**
     * EbNo stays null until importFromMatlab, so both interpolation methods need an import first.
     */
    public RFModulation() {
        super(null, null, null, 0, 0.0);
        this.BER = null;
        this.rollOff = 0.0;
        this.spectralEff = 0.0;
    }
	
	public double[] getEbNo() {
		return EbNo;
	}
	public void setEbNo(double[] ebNo) {
		EbNo = ebNo;
	}
	public double getRollOff() {
		return rollOff;
	}
	public void setRollOff(double rollOff) {
		this.rollOff = rollOff;
	}
	public double getSpectralEff() {
		return spectralEff;
	}
	public void setSpectralEff(double spectralEff) {
		this.spectralEff = spectralEff;
	}
		
	public void importFromMatlab (String modName, String codName, double BER[], double EbNo[], int levels, double rollOff, double codingEff) {
		setModName(modName);
		setCodName(codName);		
		setBER(BER);
		setEbNo(EbNo);
		setLevels(levels);
		setRollOff(rollOff);
		setCodingEff(codingEff);
		// Must follow the other setters, because computeSpectralEff reads levels, rollOff and
		// codingEff.
		setSpectralEff(computeSpectralEff());
	}
	
	/**
	 * Assumes EbNo ascends; a target above the last EbNo gives the last BER. With EbNo {0,10}, BER
	 * {0.1,0.001} and a target of 5, the result is 0.001+0.099/10*5=0.0505.
	 */
	public double EbNo2BER (double target_EbNo) {
		
		// negative Eb/No, or one below the table, maps to the first BER in the table
		if (target_EbNo < 0.0 || target_EbNo < this.EbNo[0]) return this.BER[0];
		
		// linear interpolation between the two table points around target_EbNo
		for (int i=0, j=1; i < this.BER.length -1; i++, j++) {
			if ((this.EbNo[i] <= target_EbNo) && (target_EbNo <= this.EbNo[j])) {
			return this.BER[j] - (this.BER[j] - this.BER[i]) / (this.EbNo[j] - this.EbNo[i]) * (this.EbNo[j] - target_EbNo);
			}
		}
		return this.BER[this.BER.length - 1];
		
	};
	/**
	 * Assumes BER descends; a target above BER[0] gives EbNo[0], and one at or below the last BER
	 * gives the last EbNo.
	 */
	public double BER2EbNo (double target_BER) {

		if (target_BER > this.BER[0]) return this.EbNo[0];
		
		// linear interpolation between the two table points around target_BER
		for (int i=0, j=1; i < this.EbNo.length -1; i++, j++) {
			if ((this.BER[j] < target_BER) && (target_BER <= this.BER[i])) {
			return this.EbNo[j] - (this.EbNo[j] - this.EbNo[i]) / (this.BER[j] - this.BER[i]) * (this.BER[j] - target_BER);
			}
		}
		return this.EbNo[this.EbNo.length - 1];
	};
	
	/**
	 * With 4 levels there are 2 bits per symbol, so an Rs of 1e6 gives an Rb of 2e6.
	 */
	public double Rs2Rb (double Rs) {
		return Rs*bitsPerSymbol();
	}
	public double Rb2Rs (double Rb) {
		return Rb/bitsPerSymbol();		
	}
	/**
	 * User bits are the coded bits times codingEff; with 0.5, an Rb of 2e6 gives 1e6.
	 */
	public double Rb2RbUser (double Rb) {
		return Rb*codingEff;
	}
	public double RbUser2Rb (double Rb) {
		return Rb/codingEff;
	}
	
	/**
	 * spectralEff is user bits per unit bandwidth, so it converts straight between bandwidth and
	 * user bit rate.
	 */
	public double BW2RbUser(double BW) {
		return BW*spectralEff;
	}
	public double RbUser2BW(double Rb) {
		return Rb/spectralEff;
	}
	
	/**
	 * The ratio of base-10 logs gives log2(levels): 8 levels give 3, and 6 levels give about
	 * 2.585.
	 */
	public double bitsPerSymbol () {
		return Math.log10(levels)/Math.log10(2.0);
	}
	/**
	 * With 4 levels, roll-off 0.35 and coding efficiency 0.5, this gives 2/1.35*0.5≈0.741.
	 */
	private double computeSpectralEff () {
		return bitsPerSymbol()/(1.0+rollOff)*codingEff;
	}
	
}
