package scan;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jess.Fact;
import jess.Rete;

import scan.elements.Architecture;
import scan.results.Result;
import scan.utils.QueryBuilder;
import scan.utils.Timer;

/**
 * Evaluates one architecture on a resource borrowed from the evaluator's pool by running JESS
 * modules in a fixed order. Returns a Result, or null if any step throws.
 */
public class Task implements Callable {

    private final Architecture arch;
    private Resource resource;
    private String id;

    /**
     * Gets the (str) identification of the Task.
     * @return the (str) identification of the Task.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the (str) identification of the Task.
     * @param id the (str) identification of the Task.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Constructor called by the ArchitectureEvaluator.
     * @param arch architecture to evaluate.
     * @param id (str) identification of the Task.
     */
    public Task(Architecture arch, String id) {

        this.arch = arch;
        this.id = id;

    }

    /**
     * Gets available resource to evaluate the this task.
     */
    private void getResource() {

        // The resource stays held by this task until freeResource returns it, on success and on
        // failure alike.
        resource = ArchitectureEvaluator.getInstance().getResourcePool().getResource();

    }

    /**
     * Frees the resource used by this task.
     * @throws Exception Exceptions.
     */
    private void freeResource() throws Exception {

        // The resource is reset before it goes back to the pool, so the next task does not inherit
        // this task's facts.
        resource.reset();
        ArchitectureEvaluator.getInstance().getResourcePool().freeResource(resource);
        resource = null;

    }

    /**
     * Calls each of the evaluation steps of the architecture in JESS. After each step, the module focus is changed,
     * and the variables (parameters of interest in the architecture) are updated.
     * @return the result of this task.
     * @throws Exception Exceptions.
     */
    @Override
    public Result call() throws Exception {

        // Collects the names of the stages that finished, so the failure path can print how far
        // evaluation got.
        String ok = "";
        Timer timer = new Timer();
        timer.tic();

        getResource();

        Rete r = resource.getRete();
        QueryBuilder qb = resource.getQueryBuilder();

        try {
            // Reset first so that facts left on this engine by an earlier task cannot affect this
            // evaluation.
            resource.reset();

            // Taken before this task's architecture is asserted, so it picks up the architecture
            // fact whose id is nil. An empty result makes ref.get(0) throw, and the task then
            // returns null.
            List<Fact> ref = qb.makeQuery("MANIFEST::ARCHITECTURE (id nil)");

            // send to JESS the architecture which is represented by this Task.
            r.assertString(arch.toFactString(), r.getGlobalContext());

            // =******************* PRELIMINARY ORBITS DESIGN =**************************
            r.setFocus("MANIFEST0");
            // Each module fires only while it has focus. Later modules use facts asserted by
            // earlier ones, so the order of these steps matters.
            r.run();
            ok = ok + " - MANIFEST0";

            r.setFocus("MANIFEST1");
            r.run();
            ok = ok + " - MANIFEST1";

            r.setFocus("MANIFEST2");
            r.run();
            ok = ok + " - MANIFEST2";

            r.setFocus("MANIFEST3");
            r.run();
            ok = ok + " - MANIFEST3";

            r.setFocus("MANIFEST4");
            r.run();
            ok = ok + " - MANIFEST4";

            // Network performance is computed after MANIFEST4 and before payload design.
            ok = compute_network_performance(r, qb, ok);

            // =*********************** RESOURCING *******************************

            r.setFocus("PAYLOAD-DESIGN");
            r.run();
            ok = ok + " - PAYLOAD-DESIGN";

            r.setFocus("BUS-SELECTION");
            r.run();
            ok = ok + " - BUS-SELECTION";

            // The nil-id architecture fact is retracted before spacecraft design, so the remaining
            // modules no longer see it.
            r.retract(ref.get(0));

            design_spacecraft(r, qb);
            ok = ok + " - SPACECRAFT-DESIGN";

            r.setFocus("SAT-CONFIGURATION");
            r.run();
            ok = ok + " - SAT-CONFIGURATION";

            r.setFocus("LV-SELECTION");
            r.run();
            ok = ok + " - LV-SELECTION";

            r.setFocus("COST-ESTIMATION");
            r.run();
            ok = ok + " - COST-ESTIMATION";

            // After JESS evaluation, all the parameters of interest in the architecture are updated.
            Fact f_arch = resource.getQueryBuilder().makeQuery("MANIFEST::ARCHITECTURE (id ?id&~nil)").get(0);
            arch.updateVarMap(f_arch);

            // The Result is built before freeResource resets the resource.
            Result result = new Result(arch, resource);

            System.out.println(arch.toFactString());
            System.out.println("Architecture " + id + " evaluated by resource " + resource.getId() + " - Elapsed time = " + timer.toc());

            freeResource();

            return result;

        } catch (Exception e) {
            // On failure the caller receives null, not an exception.
            System.out.println(e.getMessage());
            e.printStackTrace();
            System.out.println(ok);
            freeResource();
            return null;
        }

    }

    /**
     * This method contains all the modules required to compute the performance of the network.
     * @param r - JESS.
     * @param qb - query builder.
     * @param ok - control variable for defaulting the modules focus.
     * @return the updated ok.
     * @throws Exception exceptions.
     */
    private String compute_network_performance(Rete r, QueryBuilder qb, String ok) throws Exception {

        r.setFocus("DEMAND");
        r.run();
        ok = ok + " - DEMAND";

        // Control fact for the scheduler. Its continue slot is the exit condition of the loop
        // below, and the time step, end time and debug flag come from Params.
        String call = "(SCHEDULER::CONTROL (continue yes) (delta-time " + Params.tStep + ") (time-end " + Params.tStop + ") " + "(debug " + Params.DEBUG_SCHEDULE + "))";
        // The reference is kept so that the continue slot can be read after each scheduler pass.
        Fact ref = r.assertString(call);

        r.setFocus("PATHS0");
        r.run();
        ok = ok + " - PATHS0";

        r.setFocus("PATHS1");
        r.run();
        ok = ok + " - PATHS1";

        r.setFocus("PATHS2");
        r.run();
        ok = ok + " - PATHS2";

        r.setFocus("PATHS3");
        r.run();
        ok = ok + " - PATHS3";

        r.setFocus("DESIGN-ANTENNAS");
        r.run();
        ok = ok + " - DESIGN-ANTENNAS";

        // =************************ SCHEDULER MODULE ***************************

        if (Params.compute_perf) {

            // When Params.compute_perf is false, scheduling, payload sizing, capabilities and
            // satisfaction are all skipped.
            r.setFocus("SCHEDULER0");
            r.run();
            ok = ok + " - SCHEDULER0";

            boolean cont = true;
            // SCHEDULER1 through SCHEDULER5 repeat as a unit. The only exit is the rules setting
            // continue to something other than yes, checked case-insensitively.
            while(cont) {
                r.setFocus("SCHEDULER1");
                r.run();

                r.setFocus("SCHEDULER2");
                r.run();

                r.setFocus("SCHEDULER3");
                r.run();

                resource.getQueryBuilder().makeQuery("SCHEDULER::VIABLE-WINDOW");

                r.setFocus("SCHEDULER4");
                r.run();

                r.setFocus("SCHEDULER5");
                r.run();

                cont = ref.getSlotValue("continue").toString().equalsIgnoreCase("yes");
            }

            r.setFocus("SCHEDULER6");
            r.run();
            ok = ok + " - SCHEDULER6";

            r.setFocus("SCHEDULER7");
            r.run();
            ok = ok + " - SCHEDULER7";

            // =************************* NETWORK PERFORMANCE ****************************

            r.setFocus("SIZE-USER-PAYLOADS0");
            r.run();

            r.setFocus("SIZE-USER-PAYLOADS1");
            r.run();

            r.setFocus("SIZE-USER-PAYLOADS2");
            r.run();

            r.setFocus("SIZE-USER-PAYLOADS3");
            r.run();
            ok = ok + " - SIZE-USER-PAYLOADS";

            r.setFocus("CAPABILITIES");
            r.run();
            ok = ok + " - CAPABILITIES";

            r.setFocus("SATISFACTION");
            r.run();
            ok = ok + " - SATISFACTION";

        }

        return ok;
    }

    /**
     * This methods contains the different subsystems design modules which are
     * required to iterate until convergence on the spacecraft total mass.
     * @param r - JESS.
     * @param qb - query builder.
     * @throws Exception exceptions.
     */
    private void design_spacecraft(Rete r, QueryBuilder qb) throws Exception {

        // =******************* SPACECRAFT DESIGN =**************************
        // In this method, the different iterative modules are applied to the satellites in the architecture.

        double TOL = 1.0;

        List<Double> old_masses = new ArrayList<>();
        List<Double> masses = new ArrayList<>();
        List<Double> diffs = new ArrayList<>();

        // PRELIM-MASS-BUDGET must run first, because the loop's baseline is the dry mass it leaves
        // on each satellite.
        r.setFocus("PRELIM-MASS-BUDGET");
        r.run();

        List<Fact> sats = qb.makeQuery("MANIFEST::SATELLITE");
        for (int i = 0; i < sats.size(); i++) {
            old_masses.add(sats.get(i).getSlotValue("satellite-dry-mass").floatValue(r.getGlobalContext()));
            // Each difference is seeded at 100000 so the convergence loop always runs at least
            // once when satellites exist. With no satellites the sum and tolerance are both 0 and
            // the loop is skipped.
            diffs.add(100000.0);
        }

        // The tolerance scales with satellite count. For example, 3 satellites allow a total
        // absolute change of 3.0 per iteration.
        double tolerance = TOL * old_masses.size();
        // Iteration stops once the summed absolute mass changes are at or below the tolerance.
        while (sum(diffs) > tolerance) {
            masses.clear();

            r.setFocus("CLEAN1");
            r.run();

            r.setFocus("EPS-DESIGN");
            r.run();

            r.setFocus("DELTA-V-BUDGET");
            r.run();

            r.setFocus("PROPULSION-DESIGN");
            r.run();

            r.setFocus("ADCS-DESIGN");
            r.run();

            r.setFocus("OBDH-DESIGN");
            r.run();

            r.setFocus("STRUCT-THERMAL-DESIGN");
            r.run();

            r.setFocus("CLEAN2");
            r.run();

            r.setFocus("UPDATE-MASS-BUDGET");
            r.run();

            sats = qb.makeQuery("MANIFEST::SATELLITE");
            for (int i = 0; i < sats.size(); i++) {
                double m = sats.get(i).getSlotValue("satellite-wet-mass").floatValue(r.getGlobalContext());
                masses.add(m);
                // The first pass compares wet mass against the preliminary dry mass, and later
                // passes compare against the previous wet mass. Satellites are matched by query
                // position, so the query must return them in the same order and count each time.
                diffs.set(i, Math.abs(m - old_masses.get(i)));
            }

            // This pass's masses become the baseline for the next pass.
            old_masses.clear();
            for (Double d : masses)
                old_masses.add(d);
        }

    }

    /**
     * Computes the sum of a vector.
     * @param v input vector.
     * @return the sum of the vector.
     */
    private double sum(List<Double> v) {

        // An empty list sums to 0.0.
        double d = 0.0;
        for (int i = 0; i < v.size(); i++)
            d = d + v.get(i);


        return d;
    }

}
