package scan.search;

/**
 * Fixes the population size at one architecture.
 */
public class TestOptions extends SearchOptions
{

	/*
	 * Default Constructor
	 */
	public TestOptions() 
	{ 
		super(1); // population of a single architecture
	}
}
