package scan.decisions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import jess.Fact;

import scan.elements.Architecture;
import scan.elements.Element;
import scan.elements.Variable;

/**
 * Base class for design decisions. Pre- and post-decision lists form the dependency graph that
 * DecisionTree builds. Ordering is by name, ignoring case.
 */
public abstract class Decision extends Element implements Comparable<Decision>, Serializable {

    private static final long serialVersionUID = -3799222490588314522L;

    protected final String name;
    protected final String type;
    protected final Random rnd;

    protected List<Decision> preDecisions;
    protected List<Decision> postDecisions;

    protected Decision() {
        this.name = "";
        this.type = "";
        rnd = new Random();
        preDecisions = new ArrayList<Decision>();
        postDecisions = new ArrayList<Decision>();
    }

    protected Decision(Fact f) throws Exception {
        super(f);
        // name and type are read from the fact's variables and must be strings.
        name = (String)var_map.get("name").getValue();
        type = (String)var_map.get("type").getValue();
        rnd = new Random();
        preDecisions = new ArrayList<Decision>();
        postDecisions = new ArrayList<Decision>();
    }
    @Override
    public int compareTo(Decision other) {
        // Names that differ only in case compare as equal.
        return this.name.compareToIgnoreCase(other.name);
    }

    public String getDecisionName() {return name;}
    public String getDecisionType() {return type;}

    public List<Decision> getPreDecisions() {
        return preDecisions;
    }
    public void setPreDecisions(List<Decision> preDecisions) {
        // The given list is stored as is, not copied.
        this.preDecisions = preDecisions;
    }
    public void addPreDecision(Decision preDecision) {
        preDecisions.add(preDecision);
    }
    public List<Decision> getPostDecisions() {
        return postDecisions;
    }
    public void setPostDecisions(List<Decision> postDecisions) {
        this.postDecisions = postDecisions;
    }

    public void addPostDecision(Decision postDecision) {
        postDecisions.add(postDecision);
    }

    /**
     * Assigns a random value to the decision in given architecture.
     * @param arch arch to make the decision.
     * @throws Exception Exceptions.
     */
    public abstract void getRandomValue(Architecture arch) throws Exception;

    /**
     * Assigns a random value to the decision in given architecture.
     * @param arch arch to make the decision.
     * @throws Exception Exceptions.
     */
    public void mutateValue(Architecture arch) throws Exception {
        // After mutating, every downstream decision is repaired so that its value stays consistent
        // with this one.
        mutateDecisionValue(arch);

        for (Decision d : postDecisions) {
            d.recursiveRepair(arch);
        }
    }

    /**
     * Assigns a random value to the decision in given architecture.
     * @param arch arch to make the decision.
     * @throws Exception Exceptions.
     */
    protected abstract void mutateDecisionValue(Architecture arch) throws Exception;

    /**
     * Repairs the decision in a given architecture.
     * @param arch arch to check and repair.
     * @throws Exception Exceptions.
     */
    protected abstract void repairDecisionValue(Architecture arch) throws Exception;

    /**
     * Crossovers architectures using the values of multiple parent architectures.
     * @param father father arch.
     * @param mother mother arch.
     * @param children arch to crossover.
     * @throws Exception Exceptions.
     */
    public void crossoverArchitectures(Architecture father, Architecture mother, List<Architecture> children) throws Exception {
        crossover(father, mother, children);

        // Recursion follows postDecisions, so a decision reachable through several parents is
        // crossed over once per path.
        for (Decision new_d : postDecisions) {
            new_d.crossoverArchitectures(father, mother, children);
        }
    }

    /**
     * Crossovers architectures using the values of multiple parent architectures.
     * @param father father arch.
     * @param mother mother arch.
     * @param children arch to crossover.
     * @throws Exception Exceptions.
     */
    protected abstract void crossover(Architecture father, Architecture mother, List<Architecture> children) throws Exception;

    /**
     * Recursively repairs a decision and its output decisions down the tree.
     * @param arch arch to repair.
     * @throws Exception Exceptions.
     */
    public void recursiveRepair(Architecture arch) throws Exception {
        // A decision is repaired before its downstream decisions, since they depend on its value.
        repairDecisionValue(arch);
        for (Decision new_d : postDecisions) {
            new_d.recursiveRepair(arch);
        }
    }

    public void recursiveCrossover(Architecture father, Architecture mother, List<Architecture> children, Decision d) throws Exception {

    }

    /**
     * Compares the options in a decision with the current decision value for the given architecture.
     * @param arch arch to evaluate
     * @param options option to evaluate
     * @throws Exception Exceptions.
     */
    protected void compareOptions(Architecture arch, List<DecisionOption> options) throws Exception {
        for (DecisionOption option : options) {
            // Compute distance between current value and each of the options
            distance(arch, option);
        }
    }

    /**
     * Sorts the options by distance and returns a random one among those with the minimum distance.
     * @param options options to choose from.
     * @return a decision option with minimum distance.
     * @throws Exception Exceptions.
     */
    protected DecisionOption getMinDistanceOption(List<DecisionOption> options) throws Exception {
        // Sorts the caller's list in place. An empty list throws at get(0).
        Collections.sort(options);
        Double min_distance = options.get(0).getDistance();
        int max_ind = 0;
        // Find the first option whose distance is greater than the minimum
        for (max_ind = 1; max_ind < options.size() && !(options.get(max_ind).getDistance() > min_distance); max_ind++) {}
        return options.get(rnd.nextInt(max_ind));
    }

    /**
     * Lists the decision options for the given architecture.
     * @param arch arch to make the decision.
     * @return the list of decision options.
     * @throws Exception Exceptions.
     */
    protected abstract List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception;

    /**
     * Compares the decision option with the current value of the decision for the given architecture.
     * @param arch arch to evaluate
     * @param option option to evaluate
     * @throws Exception Exceptions.
     */
    public abstract void distance(Architecture arch, DecisionOption option) throws Exception;

    /**
     * Initializes the given arch with an empty value for the decision.
     * @param arch arch to initialize.
     * @throws Exception Exceptions.
     */
    public void getEmptyValue(Architecture arch) throws Exception {
        // The architecture must already have a variable under this decision's name. A multislot
        // variable gets an empty list, and any other type gets null.
        String type = arch.getVarMap().get(name).getType();
        if (type.equalsIgnoreCase("multislot")) {
            arch.getVarMap().put(name , new Variable(name, this, new ArrayList(), type));
        } else {
            arch.getVarMap().put(name , new Variable(name, this, null, type));
        }
    }

    /**
     * Checks the consistency of the decision with itself and the related decisions.
     * This is done with functions "checkIndConsistency" of each decision with the option of inputting some values to
     * the function instead of taking the assigned values in the architecture,
     * @param arch arch to check.
     * @return if the decision is consistent.
     * @throws Exception Exceptions.
     */
    public abstract boolean checkConsistency (Architecture arch) throws Exception;
}
