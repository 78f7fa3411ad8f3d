package scan.search;

/**
 * population_size is the target that NSGAII selection trims back to; it defaults to 0.
 */
public class SearchOptions
{
	// Variables starts from here.
	protected int population_size;

	/*
	 * Constructors
	 */
	protected SearchOptions(int population_size) { this.population_size = population_size; }
	protected SearchOptions() { this.population_size = 0; }
	
	// Accessory methods come next onwards.
	public int getPopulationSize() { return population_size; }
	public void setPopulationSize(int population_size) { this.population_size = population_size; }
}
