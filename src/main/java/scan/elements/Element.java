/*
 * Stores a fact-like record: a module, a template and a map from slot name to Variable, each
 * carrying a value, a slot or multislot type and an optional decision. Elements are built from a
 * Jess fact, from a given map copied into a new HashMap, or empty. setVariable and updateVarMap
 * replace values while keeping each slot's decision, and toFactString renders the record back as
 * Jess fact text.
 */
package scan.elements;

import java.io.Serializable;
import java.util.HashMap;

import jess.Fact;
import jess.RU;

import scan.decisions.Decision;

public class Element implements Serializable {

  private static final long serialVersionUID = 7779397852734767052L;

  protected final HashMap<String, Variable> var_map;
  protected final String module;
  protected final String template;
  
  protected Element() {
    var_map = new HashMap<String, Variable>();
    module = "";
    template = "";
  }

  protected Element(Fact fact) throws Exception {
    var_map = new HashMap<String, Variable>();
    updateVarMap(fact);
    module = fact.getModule();
    template = fact.getDeftemplate().getBaseName();
  }

  protected Element(HashMap<String, Variable> var_map, String module, String template) {
    this.var_map = new HashMap<String, Variable>(var_map);
    this.module = module;
    this.template = template;
  }
  
  public String getModule() {
    return module;
  }
  
  public String getTemplate() {
    return template;
  }

  public String getName() {
    return module + "::" + template;
  }
  
  public HashMap<String, Variable> getVarMap() {
    return var_map;
  }

  /**
   * The key must already exist, since its type and decision are read from the current entry; a
   * missing key throws a NullPointerException.
   */
  public void setVariable(String key, Object o) throws Exception {
    String type = var_map.get(key).getType();
    Decision d = var_map.get(key).getDecision(); 
    var_map.put(key, new Variable(key, d, o, type));
  }

  public Object getVariable(String key) {
    return var_map.get(key).getValue();
  }

  public String getVariableAsString(String key) {
    return var_map.get(key).toString();
  }

  public String getVariableAsJessString(String key) {
    return var_map.get(key).toJessString();
  }

  public void updateVarMap(Fact fact) throws Exception {
    // The old map is copied before clearing so decisions carry over by slot name; slots absent
    // from the fact disappear and new ones get no decision.
    HashMap<String, Variable> old_map = new HashMap<String, Variable>(var_map);
    var_map.clear();
    String[] slot_names = fact.getDeftemplate().getSlotNames();
    for (String slot_name : slot_names) {
      int type = fact.getDeftemplate().getSlotType(slot_name);
      String str_type;
      if (type == RU.SLOT) {
        str_type = "slot";
      } else {
        str_type = "multislot";
      }
      Decision d = old_map.containsKey(slot_name) ? old_map.get(slot_name).getDecision() : null;
      var_map.put(slot_name, new Variable(slot_name, d, fact.getSlotValue(slot_name), str_type));
    }
  }

  public String toFactString() {
    // Produces text like (MODULE::TEMPLATE ...) with slots in HashMap order.
    String str_fact = "(" + module + "::" + template;
    for (String key : var_map.keySet()) {
      str_fact += " " + var_map.get(key).toJessString();
    }
    str_fact += ")";
    return str_fact;
  }
  
  public String toString() {
    return toFactString();
  }

}
