/*
 * Evaluates every supplied architecture exactly once, in a single pass through the shared
 * evaluator, and returns its result collection.
 */
package scan.search;

import java.util.List;

import scan.elements.Architecture;
import scan.results.ResultCollection;

/**
 * Full exploration of the pre-computed set of architectures.
 */

public class FullFactorial extends SearchStrategy
{
	public FullFactorial(SearchOptions search_options) { super(search_options); }
	
	@Override
	public ResultCollection run(List<Architecture> population)
	{
		// The population size is set to match the list length before evaluation.
		search_options.setPopulationSize(population.size());
		arch_eval.setPopulation(population);
		return arch_eval.evaluatePopulation();
	}	
	
}
