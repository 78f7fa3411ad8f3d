/*
 * Checks NSGA-II's ranking steps on architectures whose benefit and cost are set by hand: the
 * dominance test, non-dominated sorting into fronts, and crowding distance. Wherever cost is
 * combined with benefit it is divided by 8000, as the distance and crowding figures show.
 */
package scan.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import scan.ArchTradespaceExplorer;
import scan.elements.Architecture;
import scan.results.Result;

public class NSGAIITest {

    @BeforeClass
    public static void buildDecisionTree() throws Exception {
        ArchTradespaceExplorer.getInstance().createDecisionTree();
    }

    // An architecture whose result has the given benefit and cost
    private static Architecture evaluated(double benefit, double cost) throws Exception {
        // The decisions are random, but benefit and lifecycle-cost are set directly; building the
        // Result reads them, and later getResult calls reach it through the architecture.
        Architecture arch = ArchTradespaceExplorer.getInstance().getRandomArchitecture();
        arch.setVariable("benefit", benefit);
        arch.setVariable("lifecycle-cost", cost);
        new Result(arch, ArchTradespaceExplorer.getInstance().getResource());
        return arch;
    }

    private static NSGAII nsga2() {
        // Population 4, one iteration, zero tolerance and zero mutation rate are enough to call
        // the ranking methods directly.
        return new NSGAII(new NSGAIIOptions(4, 1, 0.0, 0.0));
    }

    @Test
    public void dominanceNeedsAsMuchBenefitForNoMoreCost() throws Exception {
        Result a = evaluated(0.9, 100.0).getResult();
        Result b = evaluated(0.5, 50.0).getResult();
        Result c = evaluated(0.4, 80.0).getResult();
        // a has more benefit but also more cost than b, so neither dominates: 0. b beats c on
        // both, so b gives 1 and c gives -1. Identical figures also give 0.
        assertEquals(0, a.dominates(b));
        assertEquals(1, b.dominates(c));
        assertEquals(-1, c.dominates(b));
        assertEquals(0, c.dominates(evaluated(0.4, 80.0).getResult()));
        assertEquals(1, nsga2().dominates(b, c));
        // The benefit gap is 0.4 and the cost gap is 50 scaled by 8000, giving sqrt(0.4^2 + (50 /
        // 8000)^2).
        assertEquals(Math.sqrt(0.16 + Math.pow(50.0 / 8000.0, 2)), a.distance(b), 1e-12);
    }

    @Test
    public void nonDominatedSortingGivesSuccessiveFronts() throws Exception {
        Architecture a = evaluated(0.9, 100.0);
        Architecture b = evaluated(0.5, 50.0);
        Architecture c = evaluated(0.4, 80.0);
        Architecture d = evaluated(0.3, 200.0);
        // Input is given in reverse order. a and b trade off, so they form front 1; c is dominated
        // only by b, and d by all three. Fronts are numbered from 1, and the map holds a fourth,
        // empty front after the three filled ones.
        HashMap<Integer, ArrayList<Architecture>> fronts = nsga2().nonDominatedSorting(Arrays.asList(d, c, b, a));
        assertEquals(4, fronts.size());
        assertTrue(fronts.get(1).containsAll(Arrays.asList(a, b)) && fronts.get(1).size() == 2);
        assertEquals(Arrays.asList(c), fronts.get(2));
        assertEquals(Arrays.asList(d), fronts.get(3));
        assertTrue(fronts.get(4).isEmpty());
    }

    @Test
    public void crowdingDistanceAddsNormalisedGapsAndFavoursTheEnds() throws Exception {
        Architecture p1 = evaluated(0.2, 100.0);
        Architecture p2 = evaluated(0.4, 300.0);
        Architecture p3 = evaluated(0.6, 500.0);
        Architecture p4 = evaluated(0.9, 900.0);
        ArrayList<Architecture> front = new ArrayList<>(Arrays.asList(p3, p1, p4, p2));
        nsga2().computeCrowdingDistance(front);
        // The front is handed in shuffled; its two end points, lowest and highest benefit, both
        // get 1000.
        assertEquals(1000.0, p1.getResult().getCrowdingDistance(), 0.0);
        assertEquals(1000.0, p4.getResult().getCrowdingDistance(), 0.0);
        // |0.6 - 0.2| + |100 - 500| / 8000 and |0.9 - 0.4| + |300 - 900| / 8000
        assertEquals(0.45, p2.getResult().getCrowdingDistance(), 1e-12);
        assertEquals(0.575, p3.getResult().getCrowdingDistance(), 1e-12);
    }
}
