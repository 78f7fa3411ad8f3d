/*
 * Exercises the decision tree built from the models and the genetic operators on architectures
 * drawn from it. It covers the tree's shape; the consistency of random, mutated, crossed-over and
 * repaired architectures; the payload-assignment distance; and the ordering of decisions and
 * variables. Most tests loop over fresh random architectures. A failure shows the offending
 * architecture through assertConsistent's message.
 */
package scan.decisions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import scan.ArchTradespaceExplorer;
import scan.elements.Architecture;
import scan.elements.Variable;
import scan.utils.BitString;

public class DecisionsTest {

    private static ArchTradespaceExplorer explorer;

    @BeforeClass
    public static void buildDecisionTree() throws Exception {
        explorer = ArchTradespaceExplorer.getInstance();
        explorer.createDecisionTree();
    }

    private static DecisionTree tree() {
        return DecisionTree.getInstance();
    }

    private static void assertConsistent(Architecture arch) throws Exception {
        assertTrue(arch.toFactString(), arch.checkConsistency());
    }

    @Test
    public void treeHoldsTheTenDecisionsWithTheirPreDecisions() {
        // Each ENUMERATION::DECISION fact adds one decision. The pre-decision checks follow the
        // chains from assignment to allocation to fractionation, and from user ground stations to
        // antenna counts.
        assertEquals(10, tree().getDecisions().size());
        assertEquals("payload-assignment", tree().getDecision("payload-allocation").getPreDecisions().get(0).getDecisionName());
        assertEquals("payload-allocation", tree().getDecision("fractionation-strategy").getPreDecisions().get(0).getDecisionName());
        assertEquals("user-ground-stations", tree().getDecision("number-antennas-user-gs").getPreDecisions().get(0).getDecisionName());
        // payload-assignment hangs off the root, so setRandomValues gives it a value before the
        // decisions below it.
        assertTrue(tree().getRoot().getPostDecisions().contains(tree().getDecision("payload-assignment")));
    }

    @Test
    public void randomArchitecturesAreConsistent() throws Exception {
        for (int i = 0; i < 30; i++) {
            Architecture arch = explorer.getRandomArchitecture();
            assertConsistent(arch);
            // Every random architecture has three payload slots, like the three-entry lists built
            // in EvaluationTest.
            assertEquals(3, ((List<?>) arch.getVariable("payload-assignment")).size());
        }
    }

    @Test
    public void everyDecisionMutatesIntoAConsistentArchitecture() throws Exception {
        // Only these three decisions must change on every mutation; the others may land on their
        // old value, so only consistency is checked for them.
        List<String> always_change = Arrays.asList("payload-assignment", "icl-payload", "fractionation-strategy");
        for (Decision d : tree().getDecisions()) {
            for (int i = 0; i < 10; i++) {
                Architecture arch = explorer.getRandomArchitecture();
                // Comparing string forms works for list values as well as single values.
                String before = arch.getVariableAsString(d.getDecisionName());
                d.mutateValue(arch);
                assertConsistent(arch);
                if (always_change.contains(d.getDecisionName())) {
                    assertNotEquals(d.getDecisionName(), before, arch.getVariableAsString(d.getDecisionName()));
                }
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void crossoverGivesConsistentChildrenMadeOfTheParents() throws Exception {
        for (int n = 0; n < 20; n++) {
            Architecture father = explorer.getRandomArchitecture();
            Architecture mother = explorer.getRandomArchitecture();
            List<Architecture> children = father.crossover(mother);
            // Crossover of two parents gives exactly two children.
            assertEquals(2, children.size());
            for (Architecture child : children) {
                assertConsistent(child);
            }
            // each payload bit of a slot goes to one child from one parent and to the other from the other parent
            List<Integer> f = (List<Integer>) father.getVariable("payload-assignment");
            List<Integer> m = (List<Integer>) mother.getVariable("payload-assignment");
            List<Integer> c0 = (List<Integer>) children.get(0).getVariable("payload-assignment");
            List<Integer> c1 = (List<Integer>) children.get(1).getVariable("payload-assignment");
            for (int i = 0; i < f.size(); i++) {
                for (int j = 0; j < 3; j++) {
                    // Each slot value is read as 3 bits. At each bit the two children together
                    // must hold as many ones as the two parents. For example, parents 1 and 0 must
                    // give children 1 and 0 or 0 and 1, never 1 and 1.
                    int parents = new BitString(f.get(i), 3).getBit(j) + new BitString(m.get(i), 3).getBit(j);
                    int kids = new BitString(c0.get(i), 3).getBit(j) + new BitString(c1.get(i), 3).getBit(j);
                    assertEquals(parents, kids);
                }
            }
            // Each child takes one parent's icl-payload whole, so the two children together hold
            // both parents' values.
            List<Object> icl = Arrays.asList(children.get(0).getVariable("icl-payload"), children.get(1).getVariable("icl-payload"));
            assertTrue(icl.contains(father.getVariable("icl-payload")) && icl.contains(mother.getVariable("icl-payload")));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aMutatedAllocationMutatesAndCrossesOverAgain() throws Exception {
        Decision alloc = tree().getDecision("payload-allocation");
        Architecture father;
        // The loop draws until some slot holds two or more payloads; for example 3, binary 011,
        // has bitCount 2.
        do {
            father = explorer.getRandomArchitecture();
        } while (((List<Integer>) father.getVariable("payload-assignment")).stream().allMatch(p -> Integer.bitCount(p) < 2));
        // the mutated allocation holds a Long until the architecture is evaluated
        alloc.mutateValue(father);
        // The second mutation works on the value the first one left, and the crossover below then
        // uses it too.
        alloc.mutateValue(father);
        assertConsistent(father);
        for (Architecture child : father.crossover(explorer.getRandomArchitecture())) {
            assertConsistent(child);
        }
    }

    @Test
    public void payloadAssignmentDistanceCountsTheDifferingPayloads() throws Exception {
        Architecture a = explorer.getRandomArchitecture();
        // four payloads on three slots: 1001 against 0001, 0000 against 0011, 0011 against itself
        a.setVariable("payloads", new ArrayList<>(Arrays.asList("S-band", "Ka-band", "Optical", "X-band")));
        // 9 against 1 is 1001 against 0001, one bit; 0 against 3, two bits; 3 against 3, none; 1 +
        // 2 + 0 = 3.
        a.setVariable("payload-assignment", new ArrayList<>(Arrays.asList(9, 0, 3)));
        Architecture b = new Architecture(a);
        b.setVariable("payload-assignment", new ArrayList<>(Arrays.asList(1, 3, 3)));
        // Subtracting a's distance to itself removes any part not due to the assignment, leaving
        // the 3 differing payload bits.
        assertEquals(3.0, a.distance(b) - a.distance(a), 0.0);
    }

    @Test
    public void decisionsSortByNameAndVariablesWithoutDecisionCompare() throws Exception {
        List<Decision> decisions = tree().getDecisions();
        // Collections.sort orders the list by Decision's compareTo, which the loop checks is by
        // name. The strict comparison also means no two names are equal.
        Collections.sort(decisions);
        for (int i = 1; i < decisions.size(); i++) {
            assertTrue(decisions.get(i - 1).getDecisionName().compareTo(decisions.get(i).getDecisionName()) < 0);
        }
        // Two Variables built from the same three strings compare as 0.
        assertEquals(0, new Variable("id", "sm1", "slot").compareTo(new Variable("id", "sm1", "slot")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void repairFollowsAnEmptiedSlot() throws Exception {
        Architecture arch;
        // The loop draws until slot 0 holds a payload, so emptying it is a real change.
        do {
            arch = explorer.getRandomArchitecture();
        } while (((List<Integer>) arch.getVariable("payload-assignment")).get(0) == 0);
        // The list is copied before editing, so the stored list changes only through setVariable.
        List<Integer> pay = new ArrayList<>((List<Integer>) arch.getVariable("payload-assignment"));
        pay.set(0, 0);
        arch.setVariable("payload-assignment", pay);

        // As the checks below show, repair carries the emptied slot down to allocation, contract,
        // network and ISL, which take 0, N/A, "0" and 0.
        tree().getDecision("payload-assignment").recursiveRepair(arch);

        assertConsistent(arch);
        assertEquals(0, ((List<?>) arch.getVariable("payload-allocation")).get(0));
        assertEquals("N/A", ((List<?>) arch.getVariable("contract-modalities")).get(0));
        // network-type's placeholder is the string "0", while the allocation and ISL entries are
        // the integer 0.
        assertEquals("0", ((List<?>) arch.getVariable("network-type")).get(0));
        assertEquals(0, ((List<?>) arch.getVariable("isl-payloads")).get(0));
    }
}
