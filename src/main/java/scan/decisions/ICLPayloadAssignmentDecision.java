/*
 * Holds a single 0-or-1 value for the ICL payload, drawn uniformly at random, swapped whole
 * between parents in crossover, and compared by absolute difference.
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.List;

import jess.Fact;

import scan.elements.Architecture;

/**
 * A decision representing a binary value (0 or 1) for the ICL payload.
 */
public class ICLPayloadAssignmentDecision extends Decision {

    public ICLPayloadAssignmentDecision(Fact f) throws Exception {
        super(f);
    }

    @Override
    public void getRandomValue(Architecture arch) throws Exception {
        arch.setVariable(name, getIndividualRandomValue());
    }

    private Integer getIndividualRandomValue() throws Exception {
        return rnd.nextInt(2);
    }

    @Override
    public void mutateDecisionValue(Architecture arch) throws Exception {
        // Reads the value under the "icl-payload" key rather than under name and stores its
        // complement under name; any value other than 0 becomes 1.
        Integer icl = (Integer) arch.getVariable("icl-payload");
        arch.setVariable(name, icl == 0 ? 1 : 0);
    }

    @Override
    protected void repairDecisionValue(Architecture arch) throws Exception {
        Integer icl = (Integer) arch.getVariable("icl-payload");
        // Values already 0 or 1 are kept; anything else is redrawn as 0 or 1.
        if(checkIndConsistency(icl)) return;

        arch.setVariable(name, getIndividualRandomValue());
    }

    @Override
    public void crossover(Architecture father, Architecture mother, List<Architecture> children) throws Exception {
        // A coin flip decides which child inherits the father's value and which the mother's; each
        // child gets exactly one parent's value.
        if(rnd.nextInt(2) == 1){
            children.get(0).setVariable(name, father.getVariable(name));
            children.get(1).setVariable(name, mother.getVariable(name));
        }
        else{
            children.get(0).setVariable(name, mother.getVariable(name));
            children.get(1).setVariable(name, father.getVariable(name));
        }
    }

    @Override
    protected List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception {
        ArrayList<DecisionOption> res = new ArrayList<>();
        res.add(new DecisionOption(0));
        res.add(new DecisionOption(1));
        return res;
    }

    @Override
    public void distance(Architecture arch, DecisionOption option) throws Exception {
        int arch_value = (int) arch.getVariable(name);

        // For valid values the distance is 0 when they match and 1 otherwise.
        option.setDistance((double) Math.abs(arch_value - ((int) option.getValue())));
    }

    @Override
    public boolean checkConsistency(Architecture arch) throws Exception {
        Integer icl = (Integer) arch.getVariable("icl-payload");
        return checkIndConsistency(icl);
    }

    private boolean checkIndConsistency(Integer icl) {
        return icl == 0 || icl == 1;
    }
}
