/*
 * Assigns a network type to each orbital slot, kept as a list of strings aligned index by index
 * with payload-assignment. Slots with a zero assignment hold the string "0"; slots with payloads
 * hold one of the three names in network_types, compared ignoring case. Generation, mutation and
 * crossover draw only from these names for occupied slots, and repairDecisionValue redraws any
 * entry that breaks this rule.
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.List;

import jess.Fact;

import scan.elements.Architecture;
import scan.utils.NumArray;

/**
 * This class defines the network architecture for the different payloads.
 */
public class NetworkTypeDecision extends Decision {
    /**
     * Allowed network types in a fixed order; positions matter only for random picks.
     */
    private final List<String> network_types;

    public NetworkTypeDecision(Fact f) throws Exception {
        super(f);
        network_types = new ArrayList<>();
        network_types.add("bent-pipe");
        network_types.add("circuit-switched");
        network_types.add("packet-switched");
    }

    @Override
    public void getRandomValue(Architecture arch) throws Exception {
        List<Integer>  pay_assign = (ArrayList<Integer>) arch.getVariable("payload-assignment");
        List nt = new ArrayList();
        for(int p: pay_assign)
            nt.add(getIndividualRandomValue(p));
        arch.setVariable(name, nt);
    }

    /**
     * Empty slots get "0"; occupied slots get each of the three types with equal chance.
     */
    private String getIndividualRandomValue(int p) throws Exception {
        if(p == 0) return "0";
        return network_types.get(rnd.nextInt(network_types.size()));
    }

    @Override
    public void mutateDecisionValue(Architecture arch) throws Exception {
        NumArray pay_assign = new NumArray((ArrayList<Number>) arch.getVariable("payload-assignment"));
        List<String> nt= (List<String>) arch.getVariable(name);
        //If no payload assignment is present, the network type decision should be all "0" as well
        if ((Integer) pay_assign.sum() == 0) {
            nt.clear();
            for(Number n: pay_assign) nt.add("0");
            arch.setVariable(name, nt);
            return;
        }

        int n;
        // Picks a random slot with a nonzero assignment and redraws its type, which can reselect
        // the current one.
        do {
            n = rnd.nextInt(pay_assign.size());
        } while((Integer) pay_assign.get(n) == 0);
        nt.set(n,getIndividualRandomValue((int)pay_assign.get(n)));
        arch.setVariable(name, nt);
    }

    @Override
    protected void repairDecisionValue(Architecture arch) throws Exception {
        NumArray pass = new NumArray((List<Number>) arch.getVariable("payload-assignment"));
        ArrayList<String> nt = (ArrayList<String>) arch.getVariable(name);
        // n counts inconsistent slots; each is redrawn through getIndividualRandomValue, which
        // yields "0" for empty slots and a random type otherwise, e.g. an occupied slot holding
        // "0" gets a new type. The third inconsistent slot ends the process with status 1.
        int n=0;
        for(int i=0;i<pass.size();i++){
            // String.valueOf turns a null entry into "null", which fails the check and is redrawn.
            if(!checkIndConsistency((int) pass.get(i), String.valueOf(nt.get(i)))){
                if((int)pass.get(i)==0 && !String.valueOf(nt.get(i)).equalsIgnoreCase("0"))
                    nt.set(i, "0");
                if(n++>1){
                    System.err.println("Contract Modalities: Architecture with more than one repair");
                    System.exit(1);
                }
                nt.set(i, getIndividualRandomValue((int) pass.get(i)));
            }
        }
        arch.setVariable(name, nt);
    }

    @Override
    public void crossover(Architecture father, Architecture mother, List<Architecture> children) throws Exception {
        ArrayList<Integer> father_pay_assign = (ArrayList<Integer>) father.getVariable("payload-assignment");
        ArrayList<Integer> mother_pay_assign = (ArrayList<Integer>) mother.getVariable("payload-assignment");
        int N_orb_slots = ((List<Number>) father.getVariable("orbital-slots")).size();
        for(Architecture c:children){
            ArrayList<Integer> child_pay_assign = (ArrayList<Integer>) c.getVariable("payload-assignment");
            ArrayList<String> child_net_type = (ArrayList<String>) c.getVariable(name);
            // Per slot: an empty child slot gets "0"; a slot occupied in both parents copies a
            // random parent, in one parent copies that parent, in neither draws a fresh type.
            // Values are appended to the list already stored in the child.
            for(int i=0;i<N_orb_slots;i++) {
                if (child_pay_assign.get(i) != 0) {
                    if((father_pay_assign.get(i)!=0) && (mother_pay_assign.get(i)!=0))
                        if (rnd.nextBoolean()) {
                            child_net_type.add(((ArrayList<String>) father.getVariable(name)).get(i));
                        } else {
                            child_net_type.add(((ArrayList<String>) mother.getVariable(name)).get(i));
                        }
                    else if((father_pay_assign.get(i)==0) && (mother_pay_assign.get(i)!=0))
                        child_net_type.add(((ArrayList<String>) mother.getVariable(name)).get(i));
                    else if ((father_pay_assign.get(i)!=0) && (mother_pay_assign.get(i)==0))
                        child_net_type.add(((ArrayList<String>) father.getVariable(name)).get(i));
                    else
                        child_net_type.add(getIndividualRandomValue(child_pay_assign.get(i)));
                }
                else
                    child_net_type.add("0");
            }
            c.setVariable(name,child_net_type);
            repairDecisionValue(c);
        }
    }
    @Override
    protected List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception {
        return new ArrayList<>();
    }

    @Override
    public void distance(Architecture arch, DecisionOption option) throws Exception {

    }

    @Override
    public boolean checkConsistency(Architecture arch) throws Exception {
        List<Integer>  pay_assign = (List<Integer>) arch.getVariable("payload-assignment");
        ArrayList<String>  nt = (ArrayList<String>) arch.getVariable(name);
        int norb_slots = ((List<Number>)arch.getVariable("orbital-slots")).size();
        // Length must match the orbital-slot count before each slot is checked.
        if(nt.size()!=norb_slots)
            return false;
        for(int i=0; i<pay_assign.size(); i++){
            if(!checkIndConsistency(pay_assign.get(i), String.valueOf(nt.get(i))))
                return false;
        }
        return true;
    }

    private boolean checkIndConsistency(int pay_assign, String nt) {
        // An empty slot is valid only with "0"; an occupied slot is valid only with a listed type,
        // so "0" there is rejected.
        if(pay_assign == 0 && !nt.equalsIgnoreCase("0"))
            return false;
        if(pay_assign == 0 && nt.equalsIgnoreCase("0"))
            return true;
        boolean ret = false;
        for(String network_type: network_types)
            ret = ret || network_type.equalsIgnoreCase(nt);
        return ret;
    }
}
