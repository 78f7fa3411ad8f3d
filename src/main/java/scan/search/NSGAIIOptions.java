package scan.search;

/**
 * NSGA-II outer loop options
 */

public class NSGAIIOptions extends SearchOptions
{
	
	// Variables
	private int MAX_ITS;
	private double TOL;
	private final double mutation_rate;

	/*
	 * Constructor
	 */
	public NSGAIIOptions(int n, int MAX_ITS, double TOL, double mut_rate) 
	{
		super(n);
		this.MAX_ITS = MAX_ITS;
		this.TOL = TOL;
		this.mutation_rate = mut_rate;
	}
	
	// Accessory methods come next onwards.
	public double getMutation_rate() { return mutation_rate; }
	public int getMAX_ITS() { return MAX_ITS; }
	public double getTOL() { return TOL; }
	
	/**
	 * Check termination criteria
	 * 
	 * @param nits: number of iterations
	 * @return converged: convergence status
	 */
	public Boolean checkTerminationCriteria(int nits) 
	{
		Boolean converged = false;
		if(nits>=MAX_ITS)
			converged=true;
		return converged;
	}
}
