/*
 * Holds the subset of available user ground stations chosen for an architecture, as a list of
 * station names. Candidate names are read once, in the constructor, from every reference
 * architecture fact with a nil id. Mutation, crossover and distance turn a name list into a BitSet
 * indexed by position in that candidate list, work on the bits and turn the result back into
 * names; repair then gives an architecture with no payloads a station and drops unknown names.
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import jess.Fact;

import scan.ArchTradespaceExplorer;
import scan.elements.Architecture;
import scan.elements.GenericValue;
import scan.utils.NumArray;
import scan.utils.QueryBuilder;

public class UserGSAssignmentDecision extends Decision {
  
  /**
   * Its order defines bit positions, and getRandomValue reshuffles it, so a BitSet is only
   * meaningful within the call that built it.
   */
  private final List<String> user_ground_stations = new ArrayList<String>();
  
  public UserGSAssignmentDecision(Fact f) throws Exception { 
    super(f);
    QueryBuilder qb = ArchTradespaceExplorer.getInstance().getResource().getQueryBuilder();
    List<Fact> ref_arch = qb.makeQuery("MANIFEST::ARCHITECTURE (id nil)");
    
    for (Fact gs_fact : ref_arch) {
      GenericValue gs_list = new GenericValue(gs_fact.getSlotValue("available-user-ground-stations"),
                                              "multislot");
      @SuppressWarnings("unchecked")
      List<String> myList = (List<String>) gs_list.getValue();
      user_ground_stations.addAll(myList);
    }
    
  }
  
  @Override
  public void getRandomValue(Architecture arch) throws Exception {
    // Shuffling then taking a prefix of random length 0 to size picks a random subset; with three
    // candidates the prefix holds 0 to 3 names. With no candidates the variable is left unchanged.
    Collections.shuffle(user_ground_stations);
    if (user_ground_stations.size() > 0 ) { // there are available user gs
      arch.setVariable(name,
          new ArrayList<String>(user_ground_stations.subList(0,
              rnd.nextInt(user_ground_stations.size()+1))));
    }
  }
  
  @Override
  public void mutateDecisionValue(Architecture arch) throws Exception {
    @SuppressWarnings("unchecked")
    List<String> gs = (List<String>) arch.getVariable(name);
    BitSet GS = initializeBitSet(gs);
    // Flips one candidate position, adding or removing that station; with no candidates nextInt
    // throws.
    int pos = rnd.nextInt(user_ground_stations.size());
    GS.flip(pos);
    gs = updateGroundList(GS);
    arch.setVariable(name, gs);
    repairDecisionValue(arch);
  }
  
  /**
   * Rebuilds names in candidate order; set positions past the candidate count are ignored.
   */
  private List<String> updateGroundList(BitSet GS) {
    List<String> result = new ArrayList<String>();
    for (int i = 0; i < user_ground_stations.size(); i++) {
      if (GS.get(i) == true) {
        result.add(user_ground_stations.get(i));
      }
    }
    return result;
  }
  
  /**
   * Matches names case-insensitively; names not among the candidates get no bit and so vanish when
   * converted back.
   */
  private BitSet initializeBitSet(List<String> gs) {
    BitSet myBitSet = new BitSet(user_ground_stations.size());
    myBitSet.clear(0, user_ground_stations.size());
    int index = 0;
    for (String all_GS : user_ground_stations) {
      for (String ground_station : gs) {
        if (all_GS.equalsIgnoreCase(ground_station)) {
          myBitSet.set(index);
          break;
        }
      }
      index++;
    }
    return myBitSet;
  }
  
  /**
   * Adds a user ground station when no payload is assigned and drops
   * ground stations that are not among the available user ground stations.
   */
  @Override
  protected void repairDecisionValue(Architecture arch) throws Exception {
    @SuppressWarnings("unchecked")
    List<String> gs = (List<String>) arch.getVariable(name);
    @SuppressWarnings("unchecked")
    NumArray pay_assign = new NumArray((List<Integer>) arch.getVariable("payload-assignment"));
    
    // Inserting a user ground station if there are no payload-assignment
    if (((Integer) pay_assign.sum() == 0) && (gs.isEmpty())) {
      // Runs only when the payload sum is zero and the list is empty, and needs at least one
      // candidate.
      gs.add(user_ground_stations.get(rnd.nextInt(user_ground_stations.size())));
    }
    
    int n = 0;
    for (int i = 0; i < gs.size(); i++) {
      if (checkIndConsistency(gs.get(i)) == false) {
        // The counter is tested before incrementing, so the first two invalid names are removed
        // and a third ends the process.
        if (n++ > 1) {
          System.err.println("Ground Stations Decision: Architecture with more than one repair");
          System.exit(1);
        }
        gs.remove(i);
      }
    }
    arch.setVariable(name, gs);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  protected void crossover(Architecture father, Architecture mother,
                           List<Architecture> children) throws Exception {
    
    List<String> f_gs = (ArrayList<String>) father.getVariable(name);
    List<String> m_gs = (ArrayList<String>) mother.getVariable(name);
    BitSet fatherGS = initializeBitSet(f_gs);
    BitSet motherGS = initializeBitSet(m_gs);
    // BitSet.size() is the allocated capacity in bits, at least the candidate count, so the loop
    // covers every candidate and extra positions stay clear.
    BitSet childGS = new BitSet(fatherGS.size());
    BitSet invChildGS = new BitSet(fatherGS.size());
    
    for (int i = 0; i < childGS.size(); i++) {
      boolean value = rnd.nextBoolean();
      if (value) {
        childGS.set(i, fatherGS.get(i));
        invChildGS.set(i, motherGS.get(i));
      } else {
        childGS.set(i, motherGS.get(i));
        invChildGS.set(i, fatherGS.get(i));
      }
    }
    
    // The children hold opposite parent bits at every position; both are repaired afterwards,
    // which reads their payload-assignment.
    children.get(0).setVariable(name, updateGroundList(childGS));
    children.get(1).setVariable(name, updateGroundList(invChildGS));
    
    repairDecisionValue(children.get(0));
    repairDecisionValue(children.get(1));
    
  }
  
  /**
   * We do not have a set of options for this decision, actually we have an
   * enormous amount of options 2**N-1. It is not possible to maintain this set
   * of options.
   */
  protected List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception {
    // ground-stations
    List<DecisionOption> options = new ArrayList<DecisionOption>();
    return options;
  }
  
  /**
   * Here we are basically doing using an XOR to check the GS available at Users to see which
   * position is different)
   * 
   * @param arch : Architecture
   * @param option : DecisionOption
   */
  @SuppressWarnings("unchecked")
  public void distance(Architecture arch, DecisionOption option) throws Exception {
    List<String> gs = (List<String>) arch.getVariable(name);
    BitSet GS = initializeBitSet(gs);
    // The option value must be a list of station names; the distance counts stations in exactly
    // one of the two lists, so {A,B} against {B,C} gives 2.
    BitSet OtherGS = initializeBitSet((List<String>) option.getValue());
    GS.xor(OtherGS);
    option.setDistance((double) GS.cardinality());
  }
  
  /**
   * An empty list is consistent; any name not among the candidates fails.
   */
  public boolean checkConsistency(Architecture arch) throws Exception {
    ArrayList<String> gs = (ArrayList<String>) arch.getVariable(name);
    
    for (String s : gs) {
      if (checkIndConsistency(s) == false) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Case-insensitive membership test; false when there are no candidates.
   */
  private boolean checkIndConsistency(String gs) {
    boolean ret = false;
    for (String ground_station : user_ground_stations) {
      ret = ret || ground_station.equalsIgnoreCase(gs);
    }
    return ret;
  }
}
