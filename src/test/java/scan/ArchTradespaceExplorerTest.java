/*
 * Runs the explorer end to end with each of its three strategies. For each run it checks how many
 * results come back, that every result's benefit lies in 0 to 1 and its cost is positive, and that
 * the saved file reads back into a collection that prints the same. All three tests share the
 * explorer singleton, so its architecture counter keeps rising from one test to the next.
 */
package scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import org.junit.Test;

import scan.results.Result;
import scan.results.ResultCollection;

public class ArchTradespaceExplorerTest {

    // Each result's figures are the rules' own, and the saved file reads back into the same results
    private static void assertEvaluatedAndSaved(ResultCollection rc, int n) throws Exception {
        // n is the number of architectures the strategy was handed, or twice that for nsga2.
        assertEquals(n, rc.getResults().size());
        for (Result r : rc.getResults()) {
            assertTrue(r.toString(), r.getBenefit() >= 0.0 && r.getBenefit() <= 1.0);
            assertTrue(r.toString(), r.getCost() > 0.0);
            // the printed line names the architecture's decisions
            assertTrue(r.toString(), r.getArch().toDecisionString().length() > "Decisions:".length());
        }
        // Comparing printed forms checks the round trip through whatever toString shows, without
        // needing equals on the collection.
        try (ObjectInputStream is = new ObjectInputStream(new FileInputStream(rc.getFilePath()))) {
            ResultCollection saved = (ResultCollection) is.readObject();
            assertEquals(rc.toString(), saved.toString());
        }
    }

    @Test
    public void testEvaluatesOneArchitecture() throws Exception {
        // The test strategy sets the population to one random architecture, so exactly one result
        // is expected.
        ResultCollection rc = ArchTradespaceExplorer.getInstance().explore("test");
        assertEvaluatedAndSaved(rc, 1);
    }

    @Test
    public void fullFactorialEvaluatesEveryArchitectureHandedIn() throws Exception {
        ResultCollection rc = ArchTradespaceExplorer.getInstance().explore("full-factorial");
        // Full factorial is handed Params.population_size random architectures, and one result is
        // expected for each of them.
        assertEvaluatedAndSaved(rc, Params.population_size);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nsga2CrossesOverAndMutatesOverSeveralIterations() throws Exception {
        ResultCollection rc = ArchTradespaceExplorer.getInstance().explore("nsga2");
        // the last iteration evaluates the population and its children
        assertEvaluatedAndSaved(rc, 2 * Params.population_size);
        // The history lists of all results are joined into one string, so a single entry anywhere
        // is enough. For example, with max_iterations at 5 some architecture's history must hold
        // an entry starting 5:crossover-.
        String history = "";
        for (Result r : rc.getResults()) {
            history += " " + ((List<Object>) r.getArch().getVariable("history"));
        }
        assertTrue(history, history.contains(Params.max_iterations + ":crossover-"));
        assertTrue(history, history.contains(":mutate-"));
    }
}
