/*
 * Holds one Jess Value with a type tag and turns it back into Java objects on each read, using the
 * Jess global context reached through ArchTradespaceExplorer. A type of "slot" (any case) means a
 * single value, and any other type means a list that comes back as an ArrayList. Input objects are
 * converted to Jess form once, in the constructor. Comparison and the two string forms all go
 * through value2Object, so every call converts again.
 */
package scan.elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jess.Context;
import jess.RU;
import jess.Value;
import jess.ValueVector;

import scan.ArchTradespaceExplorer;

/**
 * Wraps a Jess Value together with its type: "slot" for a single value, anything else for a list.
 * Converts between Jess Values and Java objects and allows values to be compared.
 */
public class GenericValue implements Comparable<GenericValue>, Serializable {

	private static final long serialVersionUID = -6457795094440547485L;

	private final Value value;
	private final String type;

    /**
     * Leaves value and type null; value2Object then ends in its catch branch and returns null, so
     * toString gives "nil".
     */
    public GenericValue() {
        value = null;
        type = null;
    }
	public GenericValue(Object val, String type) {
		this.value = object2Value(val);
		this.type = type;		
	}
	
	/**
	 * Shares the same Value reference as the source rather than converting it again.
	 */
	public GenericValue (GenericValue val) {
		this.value = val.value;
		this.type = val.type;
	}


	public Object getValue() {
		return value2Object();
	}
	public String getType() {
		return type;
	}
	
	
	/**
	 * Checks run in order: null becomes the Jess atom nil, a GenericValue is unwrapped, a Value is
	 * kept, a ValueVector is wrapped as a LIST, and anything else goes to RU.objectToValue by its
	 * runtime class; any exception yields null.
	 */
	private synchronized Value object2Value (Object val) {
		try {
			if (val == null) {
				return new Value("nil", RU.ATOM);
			}
			if (val instanceof GenericValue) {
				return ((GenericValue)val).value;
			}
			
			if (val instanceof Value) {
				return (Value)val;
			}
			if (val instanceof ValueVector) {
				return new Value((ValueVector)val, RU.LIST);
			}			
			// Only ArrayList is turned into an Object[] first; other List types reach
			// RU.objectToValue as they are.
			if (val instanceof ArrayList){
				List tmp = (ArrayList)val;
				val = tmp.toArray();
			}
			
			return RU.objectToValue(val.getClass(), val);
			 
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			e.printStackTrace();
		};

		return null;
	}
	
	public synchronized Object value2Object() {
		try {

			Context c = ArchTradespaceExplorer.getInstance().getResource().getRete().getGlobalContext();			
			if (type.equalsIgnoreCase("slot")) {
				return RU.valueToObject(Object.class, value, c);
			}
			else {
				// A non-slot value must convert to an Object[]; otherwise the cast fails, the
				// exception is caught, and null is returned.
				return new ArrayList(Arrays.asList((Object[])RU.valueToObject(Object.class, value, c)));
			}
		
		} catch (Exception e) {
			System.out.println(e.getMessage());	
			e.printStackTrace();
			e.printStackTrace();
		};
		
		return null;
	}

	@Override
	public int compareTo(GenericValue other) {
		
		if (this.type.equalsIgnoreCase("slot")) {
			return compareObject(value2Object(), other.value2Object());
		}
		else /* it is list */ {
			ArrayList this_list = (ArrayList)value2Object();
			ArrayList other_list = (ArrayList)other.value2Object();
			if (this_list.size() != other_list.size()) {
				return 1;
			}
			for (int i = 0; i < this_list.size(); i++) {
				if (compareObject(this_list.get(i), other_list.get(i)) != 0) {
					return 1;
				}
			}
			return 0;
		}
	}
	private int compareObject (Object o1, Object o2) {
		
		// returns <0, 0 or >0 when o1 is less than, equal to or greater than o2; 0 for unmatched types
		
		if (o1 instanceof String && o2 instanceof String)
			return ((String)o1).compareTo((String)o2);
		if (o1 instanceof Integer && o2 instanceof Integer)
			return ((Integer)o1).compareTo((Integer)o2);
		if (o1 instanceof Float && o2 instanceof Float)
			return ((Float)o1).compareTo((Float)o2);
		if (o1 instanceof Double && o2 instanceof Double)
			return ((Double)o1).compareTo((Double)o2);
		if (o1 instanceof Boolean && o2 instanceof Boolean)
			return ((Boolean)o1).compareTo((Boolean)o2);
		
		// Mixed or unlisted types fall through to 0 and count as equal; Integer 3 against Double
		// 3.5 gives 0.
		return 0;
	}
	
	public String toString() {
		Object o = value2Object();
		if (o == null) return "nil";
		if (o instanceof List) return list2String((List)o);
		return o.toString();
	}

	/**
	 * A list becomes a Jess create$ call; [1,2] gives "(create$ 1 2)" and an empty list gives
	 * "(create$)".
	 */
	public String toJessString() {
		Object o = value2Object();
		if (o == null) return "nil";
		if (o instanceof List) return list2JessString((List)o);
		return o.toString();
	}

	private String list2String (List list) {
		String str = "";
		for (Object el : list) {
			// Each element gets a leading space, so [a,b] gives " a b" and an empty list gives "".
			str += " " + el.toString();
		}
		return str;
	}

	private String list2JessString (List list) {
		String str = "(create$";
		for (Object el : list) {
			str += " " + el.toString();
		}
		return str + ")";
	}

}
