/*
 * Describes an uncoded optical modulation, with code name "no" and coding efficiency 1, whose BER
 * depends on ns and a background nb through Poisson terms. importFromMatlab either computes the
 * BER table from the ns table or stores one that is given. BER2ns inverts the table by
 * interpolation. ns and BER start null, so an import must come before BER2ns, and before ns2BER
 * when nb is nonzero.
 */
package scan.modulations;

public class OpticalModulation extends Modulation {

	private double nb = 0.0;
	private double[] ns = null;

    public OpticalModulation() {
        super(null, null, null, 0, 0.0);
    }

    public double getNb() {
		return nb;
	}
	public void setNb(double nb) {
		this.nb = nb;
	}
	public double[] getNs() {
		return ns;
	}
	public void setNs(double[] ns) {
		this.ns = ns;
	}
	
	/**
	 * levels and nb are set before setBER(computePPMBER()) because ns2BER reads both of them along
	 * with ns.
	 */
	public void importFromMatlab(String modName, double[] ns, int levels, double nb) {
				
		setModName(modName);
		setCodName("no");		
		setNs(ns);
		setLevels(levels);
		setNb(nb);
		setBER(computePPMBER());
		setCodingEff(1.0);
	}

	public void importFromMatlab(String modName, double[] ns, double[] BER, int levels, double nb) {
				
		setModName(modName);
		setCodName("no");		
		setNs(ns);
		setLevels(levels);
		setNb(nb);
		setBER(BER);
		setCodingEff(1.0);

	}
	
	/**
	 * With nb 0 a closed form is used; otherwise the first 100 terms of pdf(j, nb+ns) times cdf(j,
	 * nb) raised to levels-1 are summed. For nb 0, ns 0 and levels 2, res is 0.5 and the result is
	 * 0.5*(2/2)=0.5.
	 */
	public double ns2BER (double target_ns) {
		
		double res = 0.0;
		
		if (nb == 0.0) {
			res = 1.0 - 0.5*Math.exp(-1.0*target_ns);
		}
		else {
			for (int j=0; j<100; j++) {
				res += poissonPdf(j, nb+target_ns)*Math.pow(poissonCdf(j, nb), levels-1);
			}
		}
		
		return (1.0 - res)*(levels/(2.0*(levels-1.0)));
		
	};
	public double BER2ns (double target_BER) {
		
		// Assumes BER descends while ns ascends; targets above BER[0] give ns[0] and targets below
		// the last BER give the last ns. With BER {1e-2,1e-4}, ns {10,20} and a target of 1e-3,
		// the result is 20-10/(-0.0099)*(-0.0009)≈19.09.
		if (target_BER > this.BER[0]) return this.ns[0];
		
		// linear interpolation between the two table points around target_BER
		for (int i=0, j=1; i < this.ns.length - 1; i++, j++) {
			if ((this.BER[j] < target_BER) && (target_BER <= this.BER[i])) {
			return this.ns[j] - (this.ns[j] - this.ns[i]) / (this.BER[j] - this.BER[i]) * (this.BER[j] - target_BER);
			}
		}
		return this.ns[this.ns.length - 1];
		
	};
	
	private double[] computePPMBER () {
		
		double[] res = new double[ns.length];
		for (int i=0; i<ns.length; i++) {
			res[i] = ns2BER(ns[i]);
		}		
		return res;
	}

	private double poissonPdf (int k, double mean) {
		return Math.pow(mean, k)/factorial(k)*Math.exp(-1.0*mean);
	}
	private double poissonCdf (int k, double mean) {
		double res = 0.0;
		for (int i=0; i<=k; i++) {
			res += poissonPdf(i, mean);
		}		
		return res;
	}
	
	/**
	 * Returns a double so that factorials up to 99, needed by the 100-term sum, do not overflow an
	 * integer type.
	 */
	private double factorial (int k) {

		if (k==0) return 1.0;
		double res = 1.0;
		for (int i=2; i<= k; i++) {
			res *= i;
		}
		return res;
	}
	
	
}
