package scan.decisions;

import java.util.ArrayList;
import java.util.List;

import jess.Fact;

import scan.elements.Architecture;

/**
 * Holds a single value per architecture, one of the known fractionation strategies.
 */
public class FractionationStrategyDecision extends Decision {

    private final List<String> frac_strategies;

    public FractionationStrategyDecision(Fact f) throws Exception {
        super(f);
        frac_strategies = new ArrayList<String>();
        frac_strategies.add("all-mothers");
        frac_strategies.add("mother-daughter");
    }

    /**
     * Assigns a random value to the decision in given architecture.
     * @param arch arch to make the decision.
     * @throws Exception Exceptions.
     */
    @Override
    public void getRandomValue(Architecture arch) throws Exception {
        arch.setVariable(name, getIndividualRandomValue());
    }

    /**
     * Returns a random fractionation strategy.
     * @return random fractionation strategy.
     * @throws Exception Exceptions.
     */
    private String getIndividualRandomValue() throws Exception {
        return frac_strategies.get(rnd.nextInt(frac_strategies.size()));
    }

    /**
     * Assigns a random value to the decision in given architecture.
     * @param arch arch to make the decision.
     * @throws Exception Exceptions.
     */
    @Override
    public void mutateDecisionValue(Architecture arch) throws Exception {
        // The value is read under the fixed key "fractionation-strategy" but written under name,
        // so the two must match.
        String nt = (String)arch.getVariable("fractionation-strategy");
        int n;
        // Draws until the strategy differs from the current one. With two strategies this always
        // yields the other one.
        do {
            n = rnd.nextInt(frac_strategies.size());
        } while (frac_strategies.get(n).equalsIgnoreCase(nt));
        arch.setVariable(name, frac_strategies.get(n));
    }

    /**
     * Repairs the decision in a given architecture.
     * @param arch arch to check and repair.
     * @throws Exception Exceptions.
     */
    @Override
    protected void repairDecisionValue(Architecture arch) throws Exception {
        String fs = (String)arch.getVariable("fractionation-strategy");
        // A known strategy is kept. Only an unknown or null value is replaced with a random one.
        if (checkIndConsistency(fs)) {
            return;
        }
        arch.setVariable(name, getIndividualRandomValue());
    }

    @Override
    public void crossover(Architecture father, Architecture mother, List<Architecture> children) throws Exception {
        for (Architecture c : children) {
            ArrayList<Integer> child_pay_alloc = (ArrayList<Integer>)c.getVariable("payload-allocation");
            int N_orb_slots = ((ArrayList)c.getVariable("orbital-slots")).size();
            boolean exists_cons_more_one_sat = false;

            // Check if there is any slot in the architecture where more than one satellite is assigned
            for (int i = 0; i < N_orb_slots; i++) {
                // This tests the text of the value, so any entry whose digits include 2, such as
                // 2, 12 or 21, counts.
                if (child_pay_alloc.get(i).toString().contains("2")) {
                    exists_cons_more_one_sat = true;
                    break;
                }
            }

            // If yes, randomly assign a fractionation strategy to the child, copying from father or mother
            if (exists_cons_more_one_sat) {
                // Copies the father's or mother's strategy with equal probability.
                if (rnd.nextInt(2) == 1) {
                    c.setVariable(name, father.getVariable(name));
                } else {
                    c.setVariable(name, mother.getVariable(name));
                }
            } else {
                // If not, assign the only possible option
                c.setVariable(name, "all-mothers");
            }
        }
    }

    @Override
    protected List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception {
        return new ArrayList<DecisionOption>();
    }

    @Override
    public void distance(Architecture arch, DecisionOption option) throws Exception {

    }

    /**
     * Checks that the assigned fractionation strategy is one of the known strategies.
     * @param arch arch to check.
     * @return if the fractionation strategy is consistent.
     * @throws Exception Exceptions.
     */
    @Override
    public boolean checkConsistency (Architecture arch) throws Exception {
        String fs = (String)arch.getVariable("fractionation-strategy");
        return checkIndConsistency(fs);
    }

    private boolean checkIndConsistency(String fs) {
        boolean ret = false;
        for (String frac_strategy : frac_strategies) {
            // Matching ignores case, and a null strategy matches nothing.
            ret = ret || frac_strategy.equalsIgnoreCase(fs);
        }
        return ret;
    }
}
