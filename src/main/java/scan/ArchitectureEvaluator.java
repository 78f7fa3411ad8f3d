/*
 * Runs every architecture of the stored population on a fixed thread pool and gathers the non-null
 * results into one ResultCollection. The lazily built, synchronized singleton creates its
 * ResourcePool from Params.num_resources, so that setting has to be final before the first
 * getInstance call. Callers set the population and then call evaluatePopulation, which submits all
 * tasks before it waits on any of them.
 */
package scan;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import scan.elements.Architecture;
import scan.results.Result;
import scan.results.ResultCollection;

// Evaluates a population of architectures, one Task per architecture, on as many threads as engines
public class ArchitectureEvaluator {
    private static ArchitectureEvaluator instance = null;

    private final ResourcePool pool;
    private final ExecutorService executor;
    private final List<Architecture> population = new ArrayList<>();

    private ArchitectureEvaluator() {
        pool = new ResourcePool(Params.num_resources);
        // Threads equal engines: with the default num_resources of 2, at most two tasks run at
        // once.
        executor = Executors.newFixedThreadPool(pool.getSize());
    }

    public static synchronized ArchitectureEvaluator getInstance() {
        if(instance == null) {
            instance = new ArchitectureEvaluator();
        }
        return instance;
    }

    public ResourcePool getResourcePool() { return pool; }

    public void setPopulation(List<Architecture> population) {
        this.population.clear();
        this.population.addAll(population);
    }

    public void clear() {
        population.clear();
    }

    @SuppressWarnings("unchecked")
    public ResultCollection evaluatePopulation() {
        ResultCollection results = new ResultCollection();
        List<Future<Result>> futures = new ArrayList<>();
        for(Architecture arch : population) {
            futures.add(executor.submit(new Task(arch, (String) arch.getVariable("id"))));
        }
        for(Future<Result> f : futures) {
            try {
                // Futures are awaited in submission order; a failed task is printed and skipped,
                // and the others are still collected.
                Result result = f.get();
                if(result != null) {
                    results.pushResult(result);
                }
            }
            catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
        }
        return results;
    }
}
