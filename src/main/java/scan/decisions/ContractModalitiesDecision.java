package scan.decisions;

import java.util.ArrayList;
import java.util.List;

import jess.Fact;

import scan.elements.Architecture;
import scan.utils.NumArray;

/**
 * Holds one contract modality per orbital slot, parallel to payload-assignment. A slot with
 * payload 0 holds "N/A", and any other slot holds "procurement" or "hosted-payloads".
 */
public class ContractModalitiesDecision extends  Decision {

    private final List<String> contract_modalities;

    public ContractModalitiesDecision(Fact f) throws Exception {
        super(f);
        contract_modalities = new ArrayList<String>();
        contract_modalities.add("procurement");
        contract_modalities.add("hosted-payloads");
    }

    /**
     * Assigns a random value to the decision in given architecture.
     * @param arch arch to make the decision.
     * @throws Exception Exceptions.
     */
    @Override
    public void getRandomValue(Architecture arch) throws Exception {
        // Get random contract modality for each payload assignment
        List<Integer> pay_assign = (ArrayList<Integer>)arch.getVariable("payload-assignment");
        // Produces one entry per payload-assignment entry, in the same order.
        List cm = new ArrayList<String>();
        for (int p : pay_assign) {
            cm.add(getIndividualRandomValue(p));
        }
        arch.setVariable(name, cm);
    }

    /**
     * Returns a random contract modality based on payload assignment.
     * @param pay_assign payload assigned to the slot.
     * @return random contract modality
     * @throws Exception Exceptions.
     */
    private String getIndividualRandomValue(int pay_assign) throws Exception {
        // Payload value 0 means the slot is empty and needs no contract.
        if (pay_assign == 0) {
            return "N/A";
        } else {
            // If there is a payload assigned, there is a random contract modality
            return contract_modalities.get(rnd.nextInt(contract_modalities.size()));
        }
    }

    /**
     * Assigns a random value to the decision in given architecture.
     * @param arch arch to make the decision.
     * @throws Exception Exceptions.
     */
    @Override
    public void mutateDecisionValue(Architecture arch) throws Exception {
        NumArray pay_assign = new NumArray((ArrayList<Integer>)arch.getVariable("payload-assignment"));
        List<String> cm = (List)arch.getVariable("contract-modalities");
        // A zero sum means every slot is empty, so the list is rebuilt as one "N/A" per slot.
        if ((Integer)pay_assign.sum() == 0) {
            // If there are no payloads assigned to any slot, there is no contract
            // Clear the list of contract modalities and set all to "N/A"
            cm.clear();
            for (Number n : pay_assign) {
                cm.add("N/A");
            }
        } else {
            // If there are payloads assigned, pick a random slot with a payload and switch its contract modality
            int n;
            // This loop always terminates, because a nonzero sum guarantees at least one nonzero
            // slot.
            do {
                n = rnd.nextInt(pay_assign.size());
            } while ((Integer)pay_assign.get(n) == 0);
            // Flips between the two modalities. Any value other than "procurement", such as "N/A",
            // becomes "procurement".
            cm.set(n, cm.get(n).equalsIgnoreCase("procurement") ? "hosted-payloads" : "procurement");
            arch.setVariable(name, cm);
        }
    }

    /**
     * Repairs the decision in a given architecture.
     * @param arch arch to check and repair.
     * @throws Exception Exceptions.
     */
    @Override
    protected void repairDecisionValue(Architecture arch) throws Exception {
        // Assumes the modality list is at least as long as payload-assignment.
        NumArray pass = new NumArray((List<Integer>)arch.getVariable("payload-assignment"));
        ArrayList<String> cm = (ArrayList<String>)arch.getVariable(name);
        int n = 0;

        for (int i = 0; i < pass.size(); i++) {
            if (!checkIndConsistency((Integer)pass.get(i), cm.get(i))) {
                if ((Integer)pass.get(i) == 0 && !cm.get(i).equalsIgnoreCase("N/A")) {
                    cm.set(i, "N/A");
                }
                // Error: the architecture contains more than one repair
                if (n++ > 1) {
                    System.err.println("Contract Modalities: Architecture with more than one repair");
                    System.exit(1);
                }
                // If there is no contract modality assigned to a payload, assign a random one
                cm.set(i, getIndividualRandomValue((Integer)pass.get(i)));
            }
        }

        arch.setVariable(name, cm);
    }


    /**
     * Crossovers architectures using the values of multiple parent architectures.
     * @param father father arch.
     * @param mother mother arch.
     * @param children arch to crossover.
     * @throws Exception Exceptions.
     */
    @Override
    public void crossover(Architecture father, Architecture mother, List<Architecture> children) throws Exception {

        ArrayList<Integer> father_pay_assign = (ArrayList)father.getVariable("payload-assignment");
        ArrayList<Integer> mother_pay_assign = (ArrayList)mother.getVariable("payload-assignment");
        // The slot count comes from the father and is used to index both parents and every child.
        int N_orb_slots = ((List)father.getVariable("orbital-slots")).size();

        for (Architecture c : children) {
            ArrayList<Integer> child_pay_assign = (ArrayList)c.getVariable("payload-assignment");
            ArrayList<String> child_contract = (ArrayList)c.getVariable(name);
            // Entries are appended, so each child's modality list must be empty on entry or the
            // slots misalign.
            for (int i = 0; i < N_orb_slots; i++) {
                if (child_pay_assign.get(i) != 0) {
                    if (father_pay_assign.get(i) != 0 && mother_pay_assign.get(i) != 0) {
                        // Payload has been assigned contract in both parents, randomly choose one
                        if (rnd.nextBoolean()) {
                            child_contract.add(((ArrayList<String>)father.getVariable(name)).get(i));
                        } else {
                            child_contract.add(((ArrayList<String>)mother.getVariable(name)).get(i));
                        }
                    } else if (father_pay_assign.get(i) == 0 && mother_pay_assign.get(i) != 0) {
                        // Mother parent has a contract for the payload, father does not -> copy mother
                        child_contract.add(((ArrayList<String>)mother.getVariable(name)).get(i));
                    } else if (father_pay_assign.get(i) != 0 && mother_pay_assign.get(i) == 0) {
                        // Father parent has a contract for the payload, mother does not -> copy father
                        child_contract.add(((ArrayList<String>)father.getVariable(name)).get(i));
                    } else {
                        // Neither parent has a payload in the slot. Assign random contract modality
                        child_contract.add(getIndividualRandomValue(child_pay_assign.get(i)));
                    }
                } else {
                    // No payload is assigned to the slot, so contract is not needed
                    child_contract.add("N/A");
                }
            }
            c.setVariable(name, child_contract);
            // Repair any inconsistencies in the architecture
            repairDecisionValue(c);
        }
    }


    /**
     * Lists the decision options for the given architecture.
     * @param arch arch to make the decision.
     * @return the list of decision options (none for this decision).
     * @throws Exception Exceptions.
     */
    @Override
    protected List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception {
        // The empty list means getMinDistanceOption cannot be used here, because it reads the
        // first option.
        return new ArrayList<DecisionOption>();
    }

    /**
     * Compares the decision option with the current value of the decision for the given architecture.
     * @param arch arch to evaluate
     * @param option option to evaluate
     * @throws Exception Exceptions.
     */
    @Override
    public void distance(Architecture arch, DecisionOption option) throws Exception {

    }

    /**
     * Checks the consistency of the assigned contract modalities with respect to the payload assignment.
     * @param arch arch to check.
     * @return if the contract modalities are consistent.
     * @throws Exception Exceptions.
     */
    @Override
    public boolean checkConsistency (Architecture arch) throws Exception {
        List pay_assign = (List)arch.getVariable("payload-assignment");
        List cm = (List)arch.getVariable(name);
        int norb_slots = ((List)arch.getVariable("orbital-slots")).size();

        // The list length must equal the number of orbital slots.
        if (cm.size() != norb_slots) {
            return false;
        }

        for (int i = 0; i < pay_assign.size(); i++) {
            if (!checkIndConsistency((int)pay_assign.get(i), cm.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks that a slot's contract modality is consistent with payload assignment, i.e., if no payload has been
     * assigned, no contract type has been assigned .
     * @param pay_assign - payload assignment in that slot.
     * @param cm0 - contract modality of that slot.
     * @return if the contract modality is consistent.
     */
    private boolean checkIndConsistency(int pay_assign, Object cm0) {
        String cm;
        // An Integer entry becomes its decimal text. That text never equals "N/A" or a modality,
        // so such an entry is always inconsistent.
        if (cm0 instanceof Integer) {
            cm = Integer.toString((int)cm0);
        } else {
            cm = (String)cm0;
        }
        if (pay_assign == 0 && !cm.equalsIgnoreCase("N/A")) {
            return false;
        }
        if (pay_assign == 0 && cm.equalsIgnoreCase("N/A")) {
            return true;
        }
        // A slot with a payload must hold one of the two modalities, compared case-insensitively.
        return cm.equalsIgnoreCase("procurement") || cm.equalsIgnoreCase("hosted-payloads");
    }

}
