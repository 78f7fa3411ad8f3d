package scan;

import java.util.ArrayList;
import java.util.List;

import jess.Context;
import jess.Fact;

import scan.decisions.Decision;
import scan.decisions.DecisionTree;
import scan.elements.Architecture;
import scan.results.ResultCollection;
import scan.results.ResultManager;
import scan.search.FullFactorial;
import scan.search.FullFactorialOptions;
import scan.search.NSGAII;
import scan.search.NSGAIIOptions;
import scan.search.SearchStrategy;
import scan.search.Test;
import scan.search.TestOptions;

// The start of the program: builds the decision tree from the models, makes random architectures
// and explores them with the chosen search strategy (nsga2, full-factorial or test)
public class ArchTradespaceExplorer {
    /**
     * One shared explorer. getInstance is synchronized, so concurrent first calls still build only
     * one instance.
     */
    private static ArchTradespaceExplorer instance = null;

    private final Resource resource;
    private int arch_count = 0;

    private ArchTradespaceExplorer() {
        // This engine is the one createDecisionTree queries for the decision facts and the
        // reference architecture.
        resource = new Resource(0);
    }

    public static synchronized ArchTradespaceExplorer getInstance() {
        if(instance == null) {
            instance = new ArchTradespaceExplorer();
        }
        return instance;
    }

    public Resource getResource() { return resource; }

    /**
     * Synchronized so architectures made on several threads never share an id. Ids start at 1.
     */
    public synchronized int incArchCount() {
        return ++arch_count;
    }

    // Creates a decision for each ENUMERATION::DECISION fact, links them and sets the reference architecture
    public void createDecisionTree() throws Exception {
        DecisionTree tree = DecisionTree.getInstance();
        // Reset first, because this runs on every explore call and again in each test class's
        // setup.
        tree.reset();
        Context c = resource.getRete().getGlobalContext();
        for(Fact f : resource.getQueryBuilder().makeQuery("ENUMERATION::DECISION")) {
            tree.addDecision(f, c);
        }
        // Dependencies are linked only after every decision exists, so a pre-decision is found
        // whatever order the facts come in.
        tree.createDecisionDependencies();
        // get(0) throws if the models hold no MANIFEST::ARCHITECTURE with id nil.
        Architecture.setRefArchitecture(resource.getQueryBuilder().makeQuery("MANIFEST::ARCHITECTURE (id nil)").get(0));
    }

    // Makes an architecture with a random value for each decision, from the root along the post-decisions
    public Architecture getRandomArchitecture() throws Exception {
        Architecture arch = new Architecture(incArchCount());
        setRandomValues(DecisionTree.getInstance().getRoot(), arch);
        return arch;
    }

    /**
     * Depth first: a post-decision gets its value before its own post-decisions draw theirs, so
     * the values they build on are already set.
     */
    private void setRandomValues(Decision d, Architecture arch) throws Exception {
        for(Decision post : d.getPostDecisions()) {
            post.getRandomValue(arch);
            setRandomValues(post, arch);
        }
    }

    // Runs the given search strategy on random architectures and saves its results
    public ResultCollection explore(String strategy) throws Exception {
        createDecisionTree();
        SearchStrategy search;
        int n = Params.population_size;
        if(strategy.equalsIgnoreCase("nsga2")) {
            search = new NSGAII(new NSGAIIOptions(n, Params.max_iterations, Params.tolerance, Params.mutation_rate));
        }
        else if(strategy.equalsIgnoreCase("full-factorial")) {
            search = new FullFactorial(new FullFactorialOptions());
        }
        else if(strategy.equalsIgnoreCase("test")) {
            search = new Test(new TestOptions());
            // The test strategy evaluates a single architecture, whatever the population size.
            n = 1;
        }
        else {
            // An unknown name fails here, after the tree is built but before any architecture is
            // made.
            throw new IllegalArgumentException("Unknown search strategy " + strategy + ": use nsga2, full-factorial or test");
        }
        List<Architecture> population = new ArrayList<>();
        for(int i=0; i<n; i++) {
            population.add(getRandomArchitecture());
        }
        ResultCollection results = search.run(population);
        // If saving throws, nothing is returned and main exits with status 1.
        ResultManager.getInstance().saveResultCollection(results);
        return results;
    }

    // Ends with status 1 when the exploration fails: MATLAB's connection would keep the program running
    public static void main(String[] args) throws Exception {
        try {
            ResultCollection results = getInstance().explore(args.length > 0 ? args[0] : "nsga2");
            System.out.println(results);
            System.out.println("Results saved to " + results.getFilePath());
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        // Exit explicitly on success too, for the same reason as on failure.
        System.exit(0);
    }
}
