/*
 * Checks the rule models' figures on hand-built architectures. It covers benefit and cost for two
 * payload choices, mass-loop convergence, launch-vehicle choice, requirement scoring and whether
 * evaluated architectures still cross over and mutate consistently. It also checks that a saved
 * and reloaded model evaluates the same. Whole architectures go through the ArchitectureEvaluator
 * singleton and its engine pool. The single-module tests instead reset their own Resource and run
 * one focused module on facts they assert.
 */
package scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import jess.Context;
import jess.Fact;
import jess.Rete;

import scan.decisions.Decision;
import scan.decisions.DecisionTree;
import scan.elements.Architecture;
import scan.results.Result;
import scan.results.ResultCollection;

public class EvaluationTest {

    /**
     * This is a separate engine outside the evaluator's pool, so asserting facts into it leaves
     * the pool engines untouched.
     */
    private static Resource engine;

    @BeforeClass
    public static void loadModels() throws Exception {
        // The tree is built first, because every test here makes or checks architectures.
        ArchTradespaceExplorer.getInstance().createDecisionTree();
        engine = new Resource(9);
    }

    // S-band on the 8 LEO satellites (4 = 100), Ka-band and Optical on two GEO satellites (3 = 011, allocation 12)
    static Architecture architecture(int leo_payloads) throws Exception {
        // Each architecture takes its id from the shared counter, so ids stay distinct across the
        // tests of one run.
        Architecture arch = new Architecture(ArchTradespaceExplorer.getInstance().incArchCount());
        arch.setVariable("payload-assignment", list(leo_payloads, 0, 3));
        arch.setVariable("payload-allocation", list(1, 0, 12));
        // The empty middle slot takes the placeholders N/A and "0" in the per-slot lists, the same
        // values repairFollowsAnEmptiedSlot expects after emptying a slot.
        arch.setVariable("contract-modalities", list("procurement", "N/A", "procurement"));
        arch.setVariable("network-type", list("bent-pipe", "0", "bent-pipe"));
        arch.setVariable("isl-payloads", list(0, 0, 1));
        arch.setVariable("icl-payload", 0);
        arch.setVariable("fractionation-strategy", "mother-daughter");
        arch.setVariable("ground-stations", list("Wallops"));
        arch.setVariable("user-ground-stations", list("JSC"));
        arch.setVariable("number-antennas-user-gs", list("12"));
        // This fails fast if the hand-set values break a rule, so a wrong figure later is not
        // blamed on the evaluator.
        assertTrue(arch.checkConsistency());
        return arch;
    }

    private static ArrayList<Object> list(Object... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * Evaluates the architectures as one population and clears the evaluator afterwards, so the
     * next call starts empty. The tests read the results by position, first argument first.
     */
    static List<Result> evaluate(Architecture... archs) {
        ArchitectureEvaluator evaluator = ArchitectureEvaluator.getInstance();
        evaluator.setPopulation(Arrays.asList(archs));
        ResultCollection rc = evaluator.evaluatePopulation();
        evaluator.clear();
        return rc.getResults();
    }

    @Test
    public void payloadsDecideBenefitAndCost() throws Exception {
        List<Result> results = evaluate(architecture(4), architecture(2));
        // S-band on LEO: tt-c 22 Mbps (score 0.3), data relay 256 Mbps (0.7 for ISS, 0.5 for LANDSAT)
        // users 0.54 and 0.5, stakeholders 0.54 and (0.54 + 3 x 0.5) / 4, benefit 0.6 x 0.54 + 0.4 x 0.51
        assertEquals(0.528, results.get(0).getBenefit(), 1e-9);
        // payloads 46.656 + 27 + 45, buses 10.7991 + 9.2243 + 6.1495, launches 60 + 60,
        // operations 40 + 10 + 10, ground 20 + 10
        assertEquals(354.829, results.get(0).getCost(), 1e-3);
        // Ka-band on LEO instead: data relay 400 Mbps, LANDSAT fully satisfied
        assertEquals(0.678, results.get(1).getBenefit(), 1e-9);
        // Ka-band on LEO costs 53.98 more in all: 408.8086 against 354.829.
        assertEquals(408.8086, results.get(1).getCost(), 1e-3);
    }

    @Test
    public void evaluatedArchitecturesCrossOverAndMutateConsistently() throws Exception {
        // read back from the evaluated facts, network-type's "0" and the antenna counts "12" are numbers
        List<Result> results = evaluate(architecture(4), architecture(2));
        // Results hand back architectures carrying the values the rules wrote, so crossover and
        // mutation run on evaluated data rather than hand-set data.
        Architecture a = results.get(0).getArch();
        for (Architecture child : a.crossover(results.get(1).getArch())) {
            assertTrue(child.toFactString(), child.checkConsistency());
        }
        for (Decision d : DecisionTree.getInstance().getDecisions()) {
            // Each decision gets a fresh copy made from a, rather than mutating a itself.
            Architecture copy = new Architecture(a);
            d.mutateValue(copy);
            assertTrue(d.getDecisionName() + " " + copy.toFactString(), copy.checkConsistency());
        }
    }

    @Test
    public void massLoopConvergesOnTheWetMass() throws Exception {
        Result result = evaluate(architecture(4)).get(0);
        Context c = engine.getRete().getGlobalContext();
        // The value -1 remains if no satellite id contains cons0, and the assertion then rejects
        // it.
        double wet = -1.0;
        for (Fact sat : result.getFacts("MANIFEST", "SATELLITE")) {
            if (sat.getSlotValue("id").stringValue(c).contains("cons0")) {
                wet = sat.getSlotValue("satellite-wet-mass").floatValue(c);
            }
        }
        // 30 kg of payload: passes of 69.54, 56.72, 53.41, 52.56 kg ... stop within 1 kg of the fixed point
        assertEquals(52.2863, wet, 1e-3);
    }

    private List<Fact> constellationsAfterLaunchSelection(double wet_mass, double size) throws Exception {
        Rete r = engine.getRete();
        // reset reloads the models and runs DATABASE and DATABASE-CHECK, as Resource shows. This
        // drops facts asserted by earlier calls, so the query below finds only this case's
        // constellation.
        engine.reset();
        // The constellation has 2 planes of 4 satellites, 8 in all; a single satellite fact gives
        // the wet mass and size.
        r.assertString("(MANIFEST::CONSTELLATION (id c1) (orbit LEO-2-4) (num-planes 2.0) (num-sats-per-plane 4.0))");
        r.assertString("(MANIFEST::SATELLITE (id c1-sat1) (constellation c1) (satellite-wet-mass " + wet_mass + ") (size " + size + "))");
        // Focusing LV-SELECTION before run fires its rules on the two facts just asserted.
        r.setFocus("LV-SELECTION");
        r.run();
        return engine.getQueryBuilder().makeQuery("MANIFEST::CONSTELLATION");
    }

    @Test
    public void launchSelectionKeepsTheCheapestVehicleThatCarriesTheSatellites() throws Exception {
        Context c = engine.getRete().getGlobalContext();
        // At 100 kg and size 1.0, one Falcon9 launch at 60 carries all 8 satellites.
        List<Fact> cons = constellationsAfterLaunchSelection(100.0, 1.0);
        assertEquals(1, cons.size());
        assertEquals("Falcon9", cons.get(0).getSlotValue("launch-vehicle").stringValue(c));
        assertEquals(60.0, cons.get(0).getSlotValue("launch-cost").floatValue(c), 1e-9);

        // light and small: two Minotaur launches of 4 are cheaper
        cons = constellationsAfterLaunchSelection(40.0, 0.7);
        // Eight satellites at 4 a launch need 2 Minotaur launches: 50 in all, 25 each.
        assertEquals("Minotaur", cons.get(0).getSlotValue("launch-vehicle").stringValue(c));
        assertEquals(2, cons.get(0).getSlotValue("num-launches").intValue(c));
        assertEquals(50.0, cons.get(0).getSlotValue("launch-cost").floatValue(c), 1e-9);

        // too wide for the Minotaur fairing: 6 a launch on Falcon9
        cons = constellationsAfterLaunchSelection(100.0, 1.6);
        // Eight satellites at 6 a launch need ceil(8 / 6) = 2 launches, 2 x 60 = 120.
        assertEquals("Falcon9", cons.get(0).getSlotValue("launch-vehicle").stringValue(c));
        assertEquals(120.0, cons.get(0).getSlotValue("launch-cost").floatValue(c), 1e-9);
    }

    @Test
    public void requirementsScoreTheHighestThresholdReached() throws Exception {
        Rete r = engine.getRete();
        Context c = r.getGlobalContext();
        // reset clears the facts left on this shared engine by the launch test.
        engine.reset();
        // 8 x 25 = 200 Mbps of data relay: exactly ISS's second threshold, LANDSAT's first; no tt-c
        r.assertString("(MANIFEST::PAYLOAD (id p1) (services data-relay) (data-rate 25.0) (num-units 8))");
        // Running CAPABILITIES scores the REQUIREMENT facts against the one asserted payload.
        r.setFocus("CAPABILITIES");
        r.run();
        List<String> scores = new ArrayList<>();
        for (Fact req : engine.getQueryBuilder().makeQuery("CAPABILITIES::REQUIREMENT")) {
            scores.add(req.getSlotValue("user-id").stringValue(c) + " " + req.getSlotValue("service-id").stringValue(c)
                + " " + req.getSlotValue("satisfaction").floatValue(c));
        }
        // containsAll ignores order and any other requirements. Scores are read with floatValue,
        // hence the text 0.0 and 0.7.
        assertTrue(scores.toString(), scores.containsAll(Arrays.asList("ISS tt-c 0.0", "ISS data-relay 0.7", "LANDSAT data-relay 0.5")));
    }

    @Test
    public void modelsLoadWithNoErrorAndASavedModelEvaluatesTheSame() throws Exception {
        // Both streams are redirected while the fresh engine loads, so anything loading prints
        // lands in printed. Restoring them in finally keeps later output visible.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Resource fresh;
        try {
            System.setOut(new PrintStream(printed, true));
            System.setErr(new PrintStream(printed, true));
            fresh = new Resource(10);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // Empty output means the models loaded without printing any error or warning.
        assertEquals("", printed.toString());

        // saveRete is given a bare name and writes evaluation-test.rt under Params.path, the file
        // checked and deleted here.
        File model = new File(Params.path, "evaluation-test.rt");
        try {
            Jess.getInstance().saveRete(fresh.getRete(), "evaluation-test");
            assertTrue(model.exists());
            // every engine of the pool loads the saved model instead of its own
            ResourcePool pool = ArchitectureEvaluator.getInstance().getResourcePool();
            // Every engine is taken before any is given back, so the pool cannot hand the same one
            // out twice and each is reloaded once. getResource blocks while an engine is busy.
            List<Resource> all = new ArrayList<>();
            for (int i = 0; i < pool.getSize(); i++) {
                all.add(pool.getResource());
            }
            for (Resource res : all) {
                Jess.getInstance().loadRete(res.getRete(), "evaluation-test.rt");
                pool.freeResource(res);
            }
        } finally {
            // The file is deleted even when saving or loading fails; the pool engines keep the
            // model they loaded.
            model.delete();
        }
        // This is the same architecture and figures as the first case of
        // payloadsDecideBenefitAndCost, now on the reloaded engines.
        Result result = evaluate(architecture(4)).get(0);
        assertEquals(0.528, result.getBenefit(), 1e-9);
        assertEquals(354.829, result.getCost(), 1e-3);
    }
}
