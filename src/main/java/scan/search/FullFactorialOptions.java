package scan.search;

/**
 * Population size stays 0 until FullFactorial.run sets it to the list size.
 */
public class FullFactorialOptions extends SearchOptions
{

	/*
	 * Default Constructor
	 */
	public FullFactorialOptions() 
	{
		// Nothing to do here.
	}
}
