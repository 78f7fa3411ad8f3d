package scan.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import scan.ArchTradespaceExplorer;
import scan.elements.Architecture;
import scan.results.Result;
import scan.results.ResultCollection;
import scan.results.ResultManager;

/**
 * Non-Dominated Sorting Genetic Algorithm-II 
 */

public class NSGAII extends SearchStrategy
{
	
	private int nits; // iteration counter
	private final Random rnd = new Random();
	
	public NSGAII(SearchOptions search_options) 
	{
		super(search_options);
		this.nits = 0;
	}
	
	/**
	 * Each generation resets the resource, decision tree and evaluator, adds children and
	 * mutations, evaluates, saves, and then selects back down to the population size. Only the
	 * last generation's collection is returned.
	 */
	@Override
	public ResultCollection run(List<Architecture> population) throws Exception
	{
		Boolean converged = false;
		ResultCollection results = null;
		while(!converged) {
			
			// Reset everything just in case...
			ArchTradespaceExplorer.getInstance().getResource().init();
			ArchTradespaceExplorer.getInstance().createDecisionTree();
			arch_eval.clear();
			results = null;
			System.gc();
			
			nits++;
			preparePopulation(population);
			extendPopulation(population); // crossover, mutate
			
			// Just to be sure that everything went right...
			for(Architecture arch : population) {
				// Any inconsistent architecture ends the whole process, not just this generation.
				if(!arch.checkConsistency()) {
					System.err.println("Inconsistent architecture: ");
					System.err.println(arch.toFactString());
					System.exit(-1);
				}
			}
			
			System.out.println("*************** Evaluating population "+nits+" *****************");
			arch_eval.setPopulation(population);
			results = arch_eval.evaluatePopulation();
			
			// Every generation's results are saved, not only the final ones.
			ResultManager.getInstance().saveResultCollection(results);
			
			population = selection_NSGA2(population); // non-dominated sorting + crowding distance
			// Termination depends only on the iteration count.
			converged = ((NSGAIIOptions) search_options).checkTerminationCriteria(nits);
		}
		
		return results;
	}

	// builds a new Architecture from each member; the new instances are not kept in the list
	private void preparePopulation(List<Architecture> population) throws Exception
	{
		for(Architecture arch: population) {
			arch = new Architecture(arch);
		}
	}
	
	// Adds the crossover children to the population, then marks members
	// for mutation at the configured mutation rate and mutates them
	private void extendPopulation(List<Architecture> population) throws Exception
	{
		// Crossover runs first, so the children are also candidates for mutation. Each member is
		// marked with probability mutation_rate.
		crossoverArchitectures(population); // perform crossovers
		for(int i=0; i<population.size(); i++) {
			if( rnd.nextDouble()<((NSGAIIOptions) search_options).getMutation_rate() ) {
				population.get(i).setMutate("yes");
			}
		}
		mutateArchitectures(population); // perform mutations
	}
	
	// mutates architectures and registers it in the history
	private void mutateArchitectures(List<Architecture> archs) throws Exception
	{
		// Any "mutate" value other than "no" (case-insensitive) triggers a mutation; null skips
		// the member. The flag is reset so the next generation does not mutate it again.
		for(Architecture arch: archs) {
			String str = (String) arch.getVariable("mutate");
			if(str!=null && !str.equalsIgnoreCase("no")) {
				arch.mutate();
				arch.setMutate("no");
				String arch_id = (String) arch.getVariable("id");
				arch.addHistoryTag(nits+":mutate-"+arch_id);
			}
		}
	}
	
	// Crossover architectures
	private void crossoverArchitectures(List<Architecture> population) throws Exception
	{
		List<Architecture> old_archs = new ArrayList<Architecture>(population);
		List<Architecture> new_archs = new ArrayList<Architecture>();
		
		// Crossover
		String father_id; 
		String mother_id;
		// Shuffling randomizes the pairing. With an odd size the last member stays unpaired, so a
		// population of n grows to n + 2*floor(n/2). Example: 5 becomes 9.
		Collections.shuffle(old_archs);
		for(int i=0; i<old_archs.size()-1; i+=2)
		{
			father_id = (String) old_archs.get(i).getVariable("id");
			mother_id = (String) old_archs.get(i+1).getVariable("id");
			
			// Only indexes 0 and 1 are tagged, so crossover is expected to return at least two
			// children.
			List<Architecture> children = old_archs.get(i).crossover(old_archs.get(i+1)); // crossover two children
			children.get(0).addHistoryTag(nits+":crossover-"+father_id+"-"+mother_id); // add info to children history
			children.get(1).addHistoryTag(nits+":crossover-"+father_id+"-"+mother_id); // add info to children history
			new_archs.addAll(children);
		}
		
		population.addAll(new_archs);
	}
    
    // Non-dominated sorting
	private List<Architecture> selection_NSGA2(List<Architecture> population) {
		
		ArrayList<Architecture> new_population = new ArrayList<Architecture>(); 
  		
  		// Compute the non-domination front for each architecture
		HashMap<Integer,ArrayList<Architecture>> fronts = 
    		nonDominatedSorting(population);

	  	 // Build the list of subsequent non-dominated architecture...
	  	 int i=1;
	  	 // Whole fronts are taken in rank order as long as they fit within the population size.
	  	 while(new_population.size()+fronts.get(i).size() <= search_options.getPopulationSize() && i <= fronts.size() ) {
	  		new_population.addAll(fronts.get(i++));
	  	 }
	  	 //...and proceed with members of the last partially added front
	  	 ArrayList<Architecture> sorted_last_front = new ArrayList<Architecture>();
	  	 sorted_last_front.addAll( fronts.get(i) );
	  	 computeCrowdingDistance(sorted_last_front);
	  	 Collections.sort(sorted_last_front,Architecture.ArchCrowdDistComparator);
		 // Fills the remaining slots from the first front that did not fit, ordered by crowding
		 // distance. Example: size 10 with fronts of 4, 5 and 6 takes 9 whole and NA=1.
		 int NA = search_options.getPopulationSize() - new_population.size(); 
	  	 if(NA>0) {
		 	// Add the partial members to fill out the population size
		 	ArrayList<Architecture> partial_sorted_last_front = new ArrayList<Architecture>(sorted_last_front.subList(0, NA));
		 	new_population.addAll(partial_sorted_last_front);
		 }  		 
		  		
  		 return new_population;
		
		
	}
	
    /**
	 * Compute the Crowding Distance for a set front of non-dominated solutions
	 * @param front
	 */
    public void computeCrowdingDistance(ArrayList<Architecture> front) {
	    
	    // Distances are added onto the value the Result already holds (0 from its constructor) and
	    // are not reset here. Boundary members get 1000 after each sort. Example: cost neighbours
	    // 2000 and 4000 add 0.25.
	    int nsol = front.size();
	    
	    // Benefit
	    Collections.sort(front,Architecture.ArchScienceComparator); 
	    // Assign infinite (well, 1000 in this case) crowding distance to boundary solutions  
	    front.get(0).getResult().setCrowdingDistance(1000.0); 
	    front.get(front.size()-1).getResult().setCrowdingDistance(1000.0);
	    for(int i=1; i<nsol-1; i++)
	    	front.get(i).getResult().setCrowdingDistance(front.get(i).getResult().getCrowdingDistance()+
	                                  (Math.abs(front.get(i+1).getResult().getBenefit()-front.get(i-1).getResult().getBenefit())/1.0));
		// Note that benefits are already normalized

	    // Cost
	    Collections.sort(front,Architecture.ArchCostComparator); 
	    // Assign infinite (well, 1000 in this case) crowding distance to boundary solutions  
	    front.get(0).getResult().setCrowdingDistance(1000.0); 
	    front.get(front.size()-1).getResult().setCrowdingDistance(1000.0);
	    for(int i=1; i<nsol-1; i++)
		   front.get(i).getResult().setCrowdingDistance(front.get(i).getResult().getCrowdingDistance()+
			   (Math.abs(front.get(i+1).getResult().getCost()-front.get(i-1).getResult().getCost())/8000.0));
	    // Note that lifecycle costs are normalized to some reference value (here 8000.0)
	    
	}
    
    
	/**
	 * DEB method for Non-Dominated Sorting
	 * This method computes the successive pareto fronts of the population.
	 * @param population is the population to be sorted.
	 * @return fronts maps the front index (starting at 1) to the architectures of that front;
	 * the last front is empty.
	 */
	public HashMap<Integer,ArrayList<Architecture>> nonDominatedSorting(List<Architecture> population) 
	{
		// Compares every pair, O(n²). The dominates map is keyed by Architecture instance.
		// Requires a non-empty population, because fronts.get(1) must exist for the loop below.
		HashMap<Integer,ArrayList<Architecture>> fronts = new HashMap<Integer,ArrayList<Architecture>>();
		
		// keeps track of what an element dominates
		HashMap<Architecture,ArrayList<Integer>> dominates = new HashMap<Architecture,ArrayList<Integer>>();
		
		// keeps track of how many times a design is dominated by others
		int[] dominationCounters = new int[ population.size() ];
		for(int i=0;i<dominationCounters.length;i++) {
			dominationCounters[i] = 0;
		}
		
		for(int i=0;i<population.size(); i++) 
		{
			Architecture a1 = population.get(i);
			Result r1= a1.getResult();
			for(int j=0; j<population.size(); j++) 
			{
				Architecture a2 = population.get(j);
				Result r2= a2.getResult();
				int r1domr2 = r1.dominates(r2);
				if(r1domr2==1) {
					ArrayList<Integer> existing = dominates.get(a1);
					if(existing==null) {
						existing = new ArrayList<Integer>();
					}
					existing.add(j);
					dominates.put(a1,existing);
					}
				else if(r1domr2 == -1) {
					dominationCounters[i]++;
				}
			}
			// Add to first front if the architecture i-th is non-dominated
			if(dominationCounters[i] == 0) {
				ArrayList<Architecture> existing = fronts.get(1);
				if(existing==null) {
					existing = new ArrayList<Architecture>();
				}
				existing.add(a1);
				fronts.put(1, existing);
			}
		}
	
		// Identify other fronts
		int i=1;
		// Stops at the first empty front, so the returned map always ends with an empty front.
		while(!fronts.get(i).isEmpty()) 
		{
			ArrayList<Architecture>  nextFront = new ArrayList<Architecture>();
			for(int j=0;j<fronts.get(i).size();j++) 
			{
				Architecture a1 = fronts.get(i).get(j);
				ArrayList<Integer> doms = dominates.get(a1);
				if(doms!=null) {
					for(int k=0;k<doms.size();k++) 
					{
						Architecture a2 = population.get( doms.get(k) );
						dominationCounters[doms.get(k) ]--;
						// Each dominator belongs to exactly one front and is visited once, so a
						// design reaches zero only once and joins a single front.
						if(dominationCounters[doms.get(k)]<=0) {
							nextFront.add(a2);
						}
					}
				}
			}
			fronts.put(++i, nextFront);
		}
		
		return(fronts);
	}
	
		/**
	 * An utility to check if one result dominates the other
	 * @param r1 is the first result to check; r2 is the second
	 * @return 1 is r1 dominates r2; 0 if neither r1 nor r2 dominates the other; -1 if r2 dominates r1.
	 * Note that if r1 and r2 have cost and benefits exactly equal, then neither dominates the other.
	 */
	public int dominates(Result r1, Result r2)
	{
		double x1 = r1.getBenefit() - r2.getBenefit();
		double x2 = r1.getCost() - r2.getCost();
		
		if(x1>=0 && x2<=0 && !(x1==0 && x2==0)) return 1;
		if(x1<=0 && x2>=0 && !(x1==0 && x2==0)) return -1;
		
		return 0;
		
	}
	

	
	public int getNits() { return nits; }
	
	
}
