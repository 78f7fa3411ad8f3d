package scan.search;

import java.util.List;

import scan.ArchitectureEvaluator;
import scan.elements.Architecture;
import scan.results.ResultCollection;

/**
 * All strategies share the ArchitectureEvaluator singleton, so each run sets the population before
 * evaluating and overwrites the evaluator state from any earlier run.
 */
public abstract class SearchStrategy
{
	// Variables starts from here.
	protected final SearchOptions search_options;
	protected final ArchitectureEvaluator arch_eval;

	/*
	 * Constructor
	 */
	protected SearchStrategy(SearchOptions search_options) 
	{
		this.search_options = search_options;
		this.arch_eval = ArchitectureEvaluator.getInstance();
	}
	
	// Accessory methods come next onwards.
	/**
	 * @return the search_options
	 */
	public SearchOptions getSearchOptions() {
		return search_options;
	}
	
	/**
	 * Implements a search through the design space 
	 * to identify the set of non-dominated architectures
	 * according to the implemented algorithm
	 * 
	 * @param archs: list of the initial architectures
	 * @return results: collection of evaluated architectures
	 * @throws Exception 
	 */
	public abstract ResultCollection run(List<Architecture> archs) throws Exception;
	
}
