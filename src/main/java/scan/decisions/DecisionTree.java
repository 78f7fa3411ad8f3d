/*
 * Keeps one shared registry of decisions keyed by name, always seeded with a "root" entry. It
 * builds each decision from a JESS fact according to the fact's type slot. It then links decisions
 * into a tree through their pre-decisions. Callers add all decisions first, then call
 * createDecisionDependencies. initializeRefArch gives an architecture an empty value for every
 * non-root decision.
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jess.Context;
import jess.Fact;

import scan.elements.Architecture;

public class DecisionTree {

    static private DecisionTree instance;

    private final HashMap<String, Decision> dec_type_map;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static DecisionTree getInstance() {
        if (instance == null) {
            instance = new DecisionTree();
        }
        return instance;
    }

    private DecisionTree() {
        dec_type_map = new HashMap<String, Decision>();
        Decision root = new RootDecision();
        dec_type_map.put("root", root);
    }

    public Decision getRoot() {
        return getDecision("root");
    }

    /**
     * Keys are the names passed to addDecision plus "root", so a decision name is what finds an
     * entry here; an unknown key gives null.
     */
    public Decision getDecision(String type) {
        return dec_type_map.get(type);
    }

    public List<Decision> getDecisions() {
        // Copies the values so that removing root does not touch the registry itself.
        List decisions = new ArrayList<Decision>(dec_type_map.values());
        decisions.remove(dec_type_map.get("root"));
        return decisions;
    }

    /**
     * Picks the Decision subclass from the type slot, ignoring case, and stores it under the name
     * slot, so a repeated name replaces the earlier decision. An unrecognized type prints an error
     * and ends the process.
     */
    public void addDecision(Fact f, Context c) throws Exception {
        String name = f.getSlotValue("name").stringValue(c);
        String type = f.getSlotValue("type").stringValue(c);
        Decision d = null;

        if (type.equalsIgnoreCase("payload-assignment")) {
            d = new PayloadAssignmentDecision(f);
        } else if (type.equalsIgnoreCase("payload-allocation")) {
            d = new PayloadAllocationDecision(f);
        } else if (type.equalsIgnoreCase("isl-payload-assignment")) {
            d = new ISLPayloadAssignmentDecision(f);
        } else if (type.equalsIgnoreCase("icl-payload-assignment")) {
            d = new ICLPayloadAssignmentDecision(f);
        } else if (type.equalsIgnoreCase("contract-modalities")) {
            d = new ContractModalitiesDecision(f);
        } else if (type.equalsIgnoreCase("network-type")) {
            d = new NetworkTypeDecision(f);
        } else if (type.equalsIgnoreCase("ground-stations")) {
            d = new GroundStationsDecision(f);
        } else if (type.equalsIgnoreCase("fractionation-strategy")){
            d = new FractionationStrategyDecision(f);
        } else if (type.equalsIgnoreCase("user-ground-stations")) {
            d = new UserGSAssignmentDecision(f);
        } else if (type.equalsIgnoreCase("number-antennas-user-gs")) {
            d = new NumberAntennasUserGS(f);
        } else {
            System.err.println("Unknown decision type");
            System.exit(1);
        }

        dec_type_map.put(name, d);
    }

    public void reset() {
        dec_type_map.clear();
        Decision root = new RootDecision();
        dec_type_map.put("root", root);
    }

    /**
     * Unlike reset, leaves no root entry, so getRoot returns null until reset runs.
     */
    public void clear() {
        dec_type_map.clear();
    }

    public void initializeRefArch(Architecture ref_arch) throws Exception {
        for (Decision d : getDecisions()) {
            d.getEmptyValue(ref_arch);
        }
    }

    /**
     * Decisions with no pre-decisions hang under root; others hang under each named pre-decision.
     * All decisions must already be added, since names are looked up in the map. Running this
     * twice adds every link again.
     */
    public void createDecisionDependencies() {
        for (String name : dec_type_map.keySet()) {
            if (name.equalsIgnoreCase("root")) {continue;}
            Decision d = getDecision(name);
            List<String> pre_decisions = (ArrayList<String>)d.getVariable("pre-decisions");
            if (pre_decisions.isEmpty()) {
                Decision root = getDecision("root");
                createDecisionDependency(root, d);
            } else {
                for (String pre_dec : pre_decisions) {
                    Decision d2 = getDecision(pre_dec);
                    createDecisionDependency(d2, d);
                }
            }
        }
    }

    /**
     * mutateValue, crossoverArchitectures and recursiveRepair walk these post-decision links down
     * the tree.
     */
    private void createDecisionDependency(Decision d1, Decision d2) {
        d1.addPostDecision(d2);
        d2. addPreDecision(d1);
    }

}
