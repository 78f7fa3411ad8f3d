/*
 * Pairs a name with a GenericValue built from a raw object and a type string, plus an optional
 * Decision. It renders itself as a Jess slot pair of name and value. Two variables compare as
 * equal only when every part matches.
 */
package scan.elements;

import java.io.Serializable;

import scan.decisions.Decision;

public class Variable implements Comparable<Variable>, Serializable {

	private static final long serialVersionUID = 2329292011706059065L;

	private final String name;
	private final GenericValue value;
	private final Decision decision;
	private final String type;
	
	/**
	 * Conversion errors are caught inside GenericValue, so the wrapped Jess value may be null
	 * instead of this constructor throwing.
	 */
	public Variable(String name, Decision decision, Object value, String type) throws Exception {
		this.decision = decision;
		this.value =  new GenericValue(value, type);
		this.name = name;
		this.type = type;
	}

    /**
     * With a null decision, compareTo matches only another variable whose decision is also null.
     */
    public Variable(String name, Object value, String type) throws Exception {
        this.decision = null;
        this.value =  new GenericValue(value, type);
        this.name = name;
        this.type = type;
    }
	
	public String getName () {
		return name;
	}
	public Decision getDecision () {
		return decision;
	}
	public String getType() { return type; }
	private GenericValue getGenericValue() {
		return value;
	}
	public Object getValue() {
		return value.getValue();
	}

	public String toString() {
		return value.toString();
	}
	
	/**
	 * Name "mass" with value 3 gives "(mass 3)"; a list value gives "(mass (create$ 1 2))".
	 */
	public String toJessString() {
		return "(" + name + " " + value.toJessString() + ")";
	}

	/**
	 * Returns 0 when names and types match ignoring case, the values compare 0 and the decisions
	 * are both null or compare 0; otherwise it returns 1, so this is an equality test and not an
	 * ordering.
	 */
	@Override
	public int compareTo(Variable other) {
		if (name.equalsIgnoreCase(other.getName()) &&
			type.equalsIgnoreCase(other.getType()) &&
			value.compareTo(other.getGenericValue()) == 0 &&
			(this.decision == null ? other.getDecision() == null :
				other.getDecision() != null && this.decision.compareTo(other.getDecision()) == 0) )
			return 0;
		
		return 1;
		
	}

	
}
