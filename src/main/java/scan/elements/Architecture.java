/*
 * Represents one candidate architecture as a map of variables, some tied to a decision. New
 * architectures start from a copy of the static reference architecture, which setRefArchitecture
 * must install first. Mutation resets non-decision variables to reference values, assigns a fresh
 * id and changes one randomly chosen decision; crossover creates two fresh children and lets the
 * root decision fill their decision variables from both parents. Distance, consistency and the
 * comparators combine per-decision results or the attached Result.
 */
package scan.elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import jess.Fact;

import scan.ArchTradespaceExplorer;
import scan.decisions.Decision;
import scan.decisions.DecisionOption;
import scan.decisions.DecisionTree;
import scan.results.Result;
import scan.utils.BitString;
import scan.utils.NumArray;

public class Architecture extends Element implements Serializable, Comparable<Architecture> {
  
  private static final long serialVersionUID = 6397404405658238140L;
  private Result result = null;
  private final Random rnd = new Random();
  /**
   * Template for new architectures; constructors that copy it throw a NullPointerException until
   * it is set.
   */
  private static Architecture ref_arch;
  
  public Architecture() {
    super(new HashMap<String, Variable>(ref_arch.getVarMap()), "MANIFEST", "ARCHITECTURE");
  }

  public Architecture(Fact fact) throws Exception {
    super(fact);
  }

  public Architecture(HashMap<String, Variable> var_map) {
    super(var_map, "MANIFEST", "ARCHITECTURE");
  }

  /**
   * Only decision variables come from arch; everything else keeps the reference value.
   */
  public Architecture(Architecture arch) throws Exception {
    super(new HashMap<String, Variable>(ref_arch.getVarMap()), "MANIFEST", "ARCHITECTURE");
    for (String key : arch.var_map.keySet()) {
      if (arch.var_map.get(key).getDecision() != null) {
        setVariable(key, arch.getVariable(key));
      }
    }
  }
  
  /**
   * An id of 7 yields "sm7".
   */
  public Architecture(int id) throws Exception {
    this();
    this.setVariable("id", "sm"+id);
  }

  public static void setRefArchitecture(Fact fact) throws Exception {
    ref_arch = new Architecture(fact);
    DecisionTree.getInstance().initializeRefArch(ref_arch);
  }

  /**
   * Replaces the variable directly, so any decision attached to that key is dropped.
   */
  public void setMutate(String str) throws Exception {
    var_map.put("mutate", new Variable("mutate", str, "slot"));
  }
  
  public void setCrossover(String str) throws Exception {
    var_map.put("crossover", new Variable("crossover", str, "slot"));
  }
  
  public Result getResult() {
    return result;
  }

  public void setResult(Result result) {
    this.result = result;
  }

  public void mutate() throws Exception {
    for (String key : var_map.keySet()) {
      // Every key here must also exist in the reference map; non-decision variables are restored
      // before the decision changes.
      if (ref_arch.var_map.get(key).getDecision() == null) {
        setVariable(key, ref_arch.getVariable(key));
      }
    }
    setVariable("id", "sm"+ArchTradespaceExplorer.getInstance().incArchCount());
    // Each decision in the tree is equally likely to be the one mutated.
    int n = rnd.nextInt(DecisionTree.getInstance().getDecisions().size());
    Decision d = DecisionTree.getInstance().getDecisions().get(n);
    d.mutateValue(this); 
  }
  
  @SuppressWarnings("unchecked")
  public void addHistoryTag(String str) throws Exception {
    // The history list is appended to and written back under the same key.
    List current_history = (ArrayList) getVariable("history");
    current_history.add(str);
    setVariable("history", current_history);
  }

  /**
   * This architecture acts as father; each child draws its own id and starts from reference values
   * before the root decision fills it.
   */
  public List<Architecture> crossover(Architecture mother) throws Exception {
    List<Architecture> children = new ArrayList<Architecture>();
    children.add(new Architecture(ArchTradespaceExplorer.getInstance().incArchCount()));
    children.add(new Architecture(ArchTradespaceExplorer.getInstance().incArchCount()));

    Decision root_dec = DecisionTree.getInstance().getRoot();
    root_dec.crossoverArchitectures(this, mother, children);
    return children;
  }

  @SuppressWarnings("unused")
  private List<Constellation> getConstellations() throws Exception {
    String id = (String) getVariable("id");
    @SuppressWarnings("unchecked")
    List<String> orb_slots = (ArrayList<String>) getVariable("orbital-slots");
    @SuppressWarnings("unchecked")
    List<Integer> pay_assign = (ArrayList<Integer>) getVariable("payload-assignment");
    @SuppressWarnings("unchecked")
    List<String> cm = (ArrayList<String>) getVariable("contract-modalities");
    int cm_added = 1;
    while (cm.size() < orb_slots.size()) {
      cm.add(cm.get(0));
      cm_added++;
    }
    @SuppressWarnings("unchecked")
    List<String> nts = (ArrayList<String>) getVariable("network-type");
    int nts_added = 1;
    while (nts.size() < orb_slots.size()) {
      nts.add(nts.get(0));
      nts_added++;
    }
    @SuppressWarnings("unchecked")
    List<Integer> pa = (ArrayList<Integer>) getVariable("payload-allocation");
    int pa_added = 1;
    while (pa.size() < orb_slots.size()) {
      pa.add(pa.get(0));
      pa_added++;
    }
    @SuppressWarnings("unchecked")
    List<Integer> isl_pays = (ArrayList<Integer>) getVariable("isl-payloads");
    int isl_added = 1;
    while (isl_pays.size() < orb_slots.size()) {
      isl_pays.add(isl_pays.get(0));
      isl_added++;
    }
    
    List<Constellation> cons = new ArrayList<Constellation>(); 
    for(int index=0; index<orb_slots.size(); index++) {
      HashMap<String, Variable> cons_vars = new HashMap<String, Variable>();
      cons_vars.put("icl-payload", new Variable("icl-payload", null, null, "slot"));
      // A slot name such as "A-3-5" splits into orbit A, 3 planes and 5 satellites per plane.
      String[] tmp = orb_slots.get(index).split("-");
      cons_vars.put("orbit", new Variable("orbit", null, tmp[0], "slot"));
      cons_vars.put("num-planes", new Variable("num-planes", null, tmp[1], "slot"));
      cons_vars.put("num-sats-per-plane", new Variable("num-sats-per-plane", null, tmp[2], "slot"));
      // An ISL value of 1 selects the A-ISL payload; any other value leaves it null.
      if (isl_pays.get(index) == 1) {
        cons_vars.put("isl-payload", new Variable("isl-payload", null, "A-ISL", "slot"));
      } else {
        cons_vars.put("isl-payload", new Variable("isl-payload", null, null, "slot"));
      }
      cons_vars.put("network-type", new Variable("network-type", null, nts.get(index), "slot"));
      cons_vars.put("name", new Variable("name", null,  orb_slots.get(index), "slot"));
      cons_vars.put("contract-modality", new Variable("contract-modality", null, cm.get(index), "slot"));
      @SuppressWarnings("rawtypes")
      List tmp2 = new NumArray(pa.get(index));
      cons_vars.put("payload-allocation", new Variable("payload-allocation", null, tmp2, "multislot"));
      cons_vars.put("payload", new Variable("payload", null, findPayloads(pay_assign.get(index)), "multislot"));
      // Ids extend the architecture id with the slot index, such as sm7-cons0.
      cons_vars.put("id", new Variable("id", null,  id + "-cons" + index, "slot"));
      cons.add(new Constellation(cons_vars));
    }
    return cons; 
  }
  
  public void setConstellations(List<Constellation> cons) throws Exception {
  }
  
  @SuppressWarnings("unchecked")
  private List<String> findPayloads(int assignment) {
    List<String> payloads = (ArrayList<String>) getVariable("payloads");
    BitString bin = new BitString(assignment, payloads.size());
    return bin.filter(payloads);
  }

  
  /**
   * Only decision variables contribute; the other architecture's value is wrapped as a
   * DecisionOption and each decision adds its own distance, so other must hold every key of this
   * one.
   */
  public Double distance(Architecture other) throws Exception {
    Double distance = 0.0;
    for (String key : var_map.keySet()) {
      Decision d = var_map.get(key).getDecision();
      if (d == null) {
        continue;
      }
      DecisionOption option = new DecisionOption(other.getVariable(key));
      d.distance(this, option);
      distance += option.getDistance();
    }
    return distance;
  }

  /**
   * Stops at the first decision that rejects this architecture.
   */
  public boolean checkConsistency() throws Exception {
    for (Decision d : DecisionTree.getInstance().getDecisions()) {
      if (!d.checkConsistency(this)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Variables appear in HashMap iteration order, not sorted by name.
   */
  public String toDecisionString() {
    String str = "Decisions:";
    for (String key : var_map.keySet()) {
      if (var_map.get(key).getDecision() != null) {
        str = str + " " + var_map.get(key).toString();
      }
    }
    return str;
  }

  @Override
  public int compareTo(Architecture other) {
    return this.toFactString().compareTo(other.toFactString());
  }
  
  /**
   * Sorts by crowding distance, largest first: 0.8 against 0.3 gives x = 0.5 and returns -1. Both
   * results must be set.
   */
  public static Comparator<Architecture> ArchCrowdDistComparator = new Comparator<Architecture>() {
    @Override
    public int compare(Architecture a1, Architecture a2) {
      double x = a1.getResult().getCrowdingDistance() - a2.getResult().getCrowdingDistance();
      if (x < 0.0) return 1;
      else if (x > 0.0) return -1;
      else return 0;
    }
  };
  
  /**
   * Ascending benefit, unlike the other two comparators.
   */
  public static Comparator<Architecture> ArchScienceComparator = new Comparator<Architecture>() {
    @Override
    public int compare(Architecture a1, Architecture a2) {
      double x = a1.getResult().getBenefit() - a2.getResult().getBenefit();
      if (x > 0.0) return 1;
      else if (x < 0.0) return -1;
      else return 0;
    }
  };
  
  /**
   * Descending cost, so the most expensive architecture comes first.
   */
  public static Comparator<Architecture> ArchCostComparator = new Comparator<Architecture>() {
    @Override
    public int compare(Architecture a1, Architecture a2) {
      double x = a1.getResult().getCost() - a2.getResult().getCost();
      if (x < 0.0) return 1;
      else if (x > 0.0) return -1;
      else return 0;
    }
  };
  
}
