/*
 * Stores one inter-satellite-link flag per orbital slot, aligned index by index with the
 * payload-assignment list, which must be set on the architecture before these methods run. A slot
 * whose assignment is 0 must hold 0, and a slot whose assignment has at most one bit set is only
 * drawn as 0; other slots take 0 or 1 at random. Repair forces stray flags in empty slots back to
 * 0.
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.List;

import jess.Fact;

import scan.elements.Architecture;
import scan.utils.NumArray;

/**
 * List of settings to enable/disable inter satellite links for the payloads of each satellite in the constellation
 */
public class ISLPayloadAssignmentDecision extends Decision {

    public ISLPayloadAssignmentDecision(Fact f) throws Exception {
        super(f);
    }

    @Override
    public void getRandomValue(Architecture arch) throws Exception {
        List<Integer>  pay_assign = (ArrayList<Integer>) arch.getVariable("payload-assignment");
        List isl_pay = new ArrayList();
        for(int p: pay_assign)
            isl_pay.add(getIndividualRandomValue(p));
        arch.setVariable(name, isl_pay);
    }

    private Integer getIndividualRandomValue(int pay_assign) throws Exception {
        // nextInt(1) always returns 0, so only assignments with two or more set bits can enable a
        // link; e.g. 5 (binary 101) draws 0 or 1, while 4 (binary 100) gives 0.
        return rnd.nextInt(Integer.bitCount(pay_assign) <= 1 ? 1 : 2);
    }

    @Override
    public void mutateDecisionValue(Architecture arch) throws Exception {
        NumArray pay_assign = new NumArray((ArrayList<Number>) arch.getVariable("payload-assignment"));
        NumArray isl_pay = new NumArray((ArrayList<Number>) arch.getVariable(name));
        //If no payload assignment is present, the ISL decision should be all zeros as well
        if ((Integer) pay_assign.sum() == 0) {
            isl_pay.clear();
            for(Number n: pay_assign) isl_pay.add(0);
            return;
        }

        int n;
        // Rejection sampling picks a random slot with a nonzero assignment; the zero-sum check
        // above lets the loop end when assignments are non-negative.
        do {
            n = rnd.nextInt(pay_assign.size());
        } while((Integer) pay_assign.get(n) == 0);
        // The chosen slot is redrawn by the same bit-count rule as getIndividualRandomValue, so it
        // may keep its old value.
        isl_pay.set(n,(Integer.bitCount((int)pay_assign.get(n)) <= 1 ? 0 : rnd.nextInt(2)));
        arch.setVariable(name, isl_pay);
    }

    @Override
    protected void repairDecisionValue(Architecture arch) throws Exception {
        NumArray pass = new NumArray((List<Number>) arch.getVariable("payload-assignment"));
        NumArray isl = new NumArray((List<Number>)arch.getVariable(name));
        // n counts slots with a zero assignment but a nonzero flag; each is redrawn to 0, and the
        // third such slot ends the process with status 1 before its redraw.
        int n=0;
        for(int i=0;i<pass.size();i++){
            if(!checkIndConsistency((int) pass.get(i),(int) isl.get(i))){
                if(n++>1){
                    System.err.println("ISL Payload Assignment: Architecture with more than one repair");
                    System.exit(1);
                }
                isl.set(i,getIndividualRandomValue((int) pass.get(i)));
            }
        }
        arch.setVariable(name, isl);
    }

    @Override
    public void crossover(Architecture father, Architecture mother, List<Architecture> children) throws Exception {
        ArrayList<Integer> father_pay_assign = (ArrayList<Integer>) father.getVariable("payload-assignment");
        ArrayList<Integer> mother_pay_assign = (ArrayList<Integer>) mother.getVariable("payload-assignment");
        int N_orb_slots = ((List<Number>) father.getVariable("orbital-slots")).size();
        for(Architecture c:children){
            ArrayList<Integer> child_pay_assign = (ArrayList<Integer>) c.getVariable("payload-assignment");
            ArrayList<Integer> child_isl_pay = (ArrayList<Integer>) c.getVariable(name);
            // Per slot: an empty child slot gets 0; if both parents have payloads there the flag
            // comes from a random parent, if only one does from that parent, if neither it is
            // drawn fresh. Flags are appended to the child's stored list, with length taken from
            // the father's orbital-slots.
            for(int i=0;i<N_orb_slots;i++) {
                if (child_pay_assign.get(i) != 0) {
                    if((father_pay_assign.get(i)!=0) && (mother_pay_assign.get(i)!=0))
                        if (rnd.nextBoolean()) {
                            child_isl_pay.add(((ArrayList<Integer>) father.getVariable(name)).get(i));
                    } else {
                            child_isl_pay.add(((ArrayList<Integer>) mother.getVariable(name)).get(i));
                        }
                    else if((father_pay_assign.get(i)==0) && (mother_pay_assign.get(i)!=0))
                        child_isl_pay.add(((ArrayList<Integer>) mother.getVariable(name)).get(i));
                    else if ((father_pay_assign.get(i)!=0) && (mother_pay_assign.get(i)==0))
                        child_isl_pay.add(((ArrayList<Integer>) father.getVariable(name)).get(i));
                    else
                       child_isl_pay.add(getIndividualRandomValue(child_pay_assign.get(i)));
                }
                else
                    child_isl_pay.add(0);
            }
            c.setVariable(name,child_isl_pay);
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
        List  pay_assign = (List<Number>) arch.getVariable("payload-assignment");
        List  isl_pay = (List) arch.getVariable(name);
        int norb_slots = ((List<Number>)arch.getVariable("orbital-slots")).size();
        // Length must equal the number of orbital slots, and every slot with a zero assignment
        // must carry flag 0.
        if(isl_pay.size()!=norb_slots)
            return false;
        for(int i=0; i<pay_assign.size(); i++){
                if(!checkIndConsistency((int) pay_assign.get(i),(int) isl_pay.get(i)))
                    return false;
        }
        return true;
    }

    private boolean checkIndConsistency(int pay_assign, int isl_pay_assign) {
        return pay_assign == 0 ? isl_pay_assign == 0 : true;
    }
}
