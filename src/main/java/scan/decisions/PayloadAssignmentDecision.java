/*
 * Encodes which payloads fly in each orbital slot as one integer per slot, read as a bit mask over
 * the architecture's payload list, so N payloads allow values 0 to 2^N-1. Random generation,
 * one-bit mutation, uniform bitwise crossover and Hamming distance all convert slot integers to a
 * BitString of width N and back. When every slot ends up with no payload, the ground-stations
 * variable is reset to an empty list.
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.List;

import jess.Fact;

import scan.elements.Architecture;
import scan.utils.BitString;
import scan.utils.NumArray;

public class PayloadAssignmentDecision extends Decision {
  
  public PayloadAssignmentDecision(Fact f) throws Exception { super(f); }

  /**
   * Draws each slot independently and uniformly from 0 to 2^N-1; with two payloads every slot gets
   * 0, 1, 2 or 3.
   */
  public void getRandomValue(Architecture arch) throws Exception {
    List orbital_slots = (ArrayList) arch.getVariable("orbital-slots");
    List payloads = (ArrayList) arch.getVariable("payloads");
    NumArray payload_assignment = new NumArray();
    payload_assignment.clear();
    for(int i=0;i<orbital_slots.size();i++) {
      payload_assignment.add(rnd.nextInt((int)Math.pow(2, payloads.size())));
    }
    // A zero sum means no slot carries any payload, so ground-stations is cleared.
    if ((Integer)payload_assignment.sum() == 0) {
      arch.setVariable("ground-stations", new ArrayList());
    }
    if (payload_assignment.isEmpty()) {
      System.out.print("hey");
    }
    arch.setVariable(name, payload_assignment);
  }

  public void mutateDecisionValue(Architecture arch) throws Exception {
    ArrayList orbital_slots = (ArrayList) arch.getVariable("orbital-slots");
    ArrayList payloads = (ArrayList) arch.getVariable("payloads");
    NumArray pay_assign = new NumArray((List) arch.getVariable(name));
    // Only one slot changes per mutation, and within it one of the N bits flips, so the value
    // moves to a neighbour at Hamming distance one.
    int i = rnd.nextInt(orbital_slots.size());
    BitString tmp = new BitString((Integer)pay_assign.get(i), payloads.size());
    tmp.flipbit(rnd.nextInt(tmp.length()));
    pay_assign.set(i, tmp.toDec());
    // The new value is stored before the zero check and before recursiveRepair, so both see the
    // mutated assignment.
    arch.setVariable(name, pay_assign);
    if ((Integer)pay_assign.sum() == 0) {
      arch.setVariable("ground-stations", new ArrayList());
    }
    recursiveRepair(arch);
  }

  protected void repairDecisionValue(Architecture arch) throws Exception { }

  /**
   * Uniform crossover per bit: a coin picks which parent's bit goes to the first child and the
   * second child takes the other parent's bit. Sizes come from the father, so the mother needs at
   * least as many slots.
   */
  public void crossover(Architecture father, Architecture mother, List<Architecture> child) throws Exception {
    List<String> orb_slots = (List<String>) father.getVariable("orbital-slots");
    int N = orb_slots.size();
    int N_pay = ((List) father.getVariable("payloads")).size();

    List<Integer> f_pay_assign = (List<Integer>) father.getVariable(name);
    List<Integer> m_pay_assign = (List<Integer>) mother.getVariable(name);
    NumArray child_pay_assign = new NumArray();
    NumArray inv_child_pay_assign = new NumArray();

    for(int i=0; i<N; i++) {
      BitString new_assign = new BitString();
      BitString inv_new_assign = new BitString();
      BitString f_assign = new BitString( (Integer) f_pay_assign.get(i), N_pay);
      BitString m_assign = new BitString( (Integer) m_pay_assign.get(i), N_pay);
      for (int j = 0; j < N_pay; j++) {
        boolean value = rnd.nextBoolean();
        new_assign.addBit(value ? f_assign.getBit(j) : m_assign.getBit(j));
        inv_new_assign.addBit(value ? m_assign.getBit(j) : f_assign.getBit(j));
      }
      child_pay_assign.add(new_assign.toDec());
      inv_child_pay_assign.add(inv_new_assign.toDec());
    }

    if (child_pay_assign.isEmpty() || inv_child_pay_assign.isEmpty()) {
      System.out.print("hey");
    }
    
    child.get(0).setVariable(name, child_pay_assign);
    child.get(1).setVariable(name, inv_child_pay_assign);
  }

  protected List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception {
    List<DecisionOption> options = new ArrayList<DecisionOption>();
    List pays = (List) arch.getVariable("payloads");
    int N = pays.size();
    // Enumerates every mask of width N, including the empty one; three payloads give eight
    // options.
    for (int i=0; i < Math.pow(2, N); i++) {
      options.add(new DecisionOption(new BitString(i, N)));
    }
    return options;
  }

  @SuppressWarnings("unchecked")
  public void distance(Architecture arch, DecisionOption option) throws Exception {
    List orb_slots = (List) arch.getVariable("orbital-slots");
    List<Integer> pay_assign;
    pay_assign = (List<Integer>) arch.getVariable(name);
    int N = ((List) arch.getVariable("payloads")).size();
    Double distance = 0.0;
    for(int i=0; i<orb_slots.size(); i++) {
      // the option is one slot's assignment, or another architecture's list of them (Architecture.distance)
      BitString other = option.getValue() instanceof List ?
          new BitString(((List<Integer>) option.getValue()).get(i), N) : (BitString) option.getValue();
      // Adds the number of differing payload bits per slot; masks 5 and 3 over three payloads
      // differ in two bits and add 2.
      distance += other.xor
                  (new BitString(pay_assign.get(i), N)).sumBits().intValue();
    } 
    option.setDistance(distance);
  }

  public boolean checkConsistency(Architecture arch) throws Exception {
    NumArray tmp = new NumArray((ArrayList) arch.getVariable(name));
    // Passes whenever the slot values sum to zero or more.
    return ((Integer)tmp.sum() >= 0);
  }
  
}
