/*
 * Implements a decision with no value of its own: every generation, mutation, repair, crossover
 * and distance hook does nothing, it lists no options and it always reports the architecture as
 * consistent.
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.List;

import scan.elements.Architecture;

public class RootDecision extends Decision {
  
  public void getRandomValue(Architecture arch) throws Exception { }
  
  public void mutateDecisionValue(Architecture arch) throws Exception { }
  
  protected void repairDecisionValue(Architecture arch) throws Exception { }
  
  public void getEmptyValue(Architecture arch) throws Exception { }
  
  protected void crossover(Architecture father, Architecture mother, List<Architecture> children)
      throws Exception {}
  
  /**
   * An empty list, so there is nothing to enumerate or select.
   */
  protected List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception {
    return new ArrayList<DecisionOption>();
  }
  
  public void distance(Architecture arch, DecisionOption option) throws Exception {}
  
  public boolean checkConsistency(Architecture arch) throws Exception {
    return true;
  }
  
}
