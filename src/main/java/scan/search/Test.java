/*
 * Evaluates the given architectures in one pass and returns the evaluator's result collection,
 * without any search or selection.
 */
package scan.search;

import java.util.List;

import scan.ArchTradespaceExplorer;
import scan.elements.Architecture;
import scan.results.ResultCollection;

/**
 * To be used just to test a single architecture.
 */

public class Test extends SearchStrategy
{
	/*
	 * Constructor
	 */
	public Test(SearchOptions search_options) { super(search_options); }
	
	@Override
	public ResultCollection run(List<Architecture> population) throws Exception
	{
		// Reinitialises the resource and clears the evaluator before setting the population, the
		// same reset NSGAII performs at the start of each iteration.
		ArchTradespaceExplorer.getInstance().getResource().init();
		arch_eval.clear();
		arch_eval.setPopulation(population);
		return arch_eval.evaluatePopulation();
	}	
}
