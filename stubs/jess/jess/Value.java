// Stand-in for the Jess rule engine (not Jess itself; see README): a value of the rule language.
package jess;

import java.io.Serializable;

public class Value implements Serializable {
    static final Value NIL = new Value("nil", RU.SYMBOL);
    static final Value TRUE = new Value("TRUE", RU.SYMBOL);
    static final Value FALSE = new Value("FALSE", RU.SYMBOL);

    private final int type;
    /** String (symbol, string, variable name), Long, Double, ValueVector, Fact or any Java object. */
    final Object val;

    public Value(String s, int type) {
        this.type = type;
        this.val = s;
    }

    public Value(ValueVector v, int type) {
        this.type = RU.LIST;
        this.val = v;
    }

    public Value(int i) {
        this(i, RU.INTEGER);
    }

    public Value(long l, int type) {
        this.type = type == RU.LONG ? RU.LONG : RU.INTEGER;
        this.val = l;
    }

    public Value(double d) {
        this.type = RU.FLOAT;
        this.val = d;
    }

    public Value(boolean b) {
        this(b ? "TRUE" : "FALSE", RU.SYMBOL);
    }

    public Value(Fact f) {
        this.type = RU.FACT;
        this.val = f;
    }

    public Value(Object o) {
        this.type = RU.JAVA_OBJECT;
        this.val = o;
    }

    public int type() {
        return type;
    }

    boolean isInteger() {
        return type == RU.INTEGER || type == RU.LONG;
    }

    /** Anything but the symbol FALSE is true. */
    boolean isTrue() {
        return !(type == RU.SYMBOL && "FALSE".equals(val));
    }

    /** The number held: Long or Double; numeric strings and symbols are read as numbers. */
    Number num() throws JessException {
        if (val instanceof Long || val instanceof Double)
            return (Number) val;
        if (type == RU.SYMBOL || type == RU.STRING) {
            String s = ((String) val).trim();
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                try {
                    return Double.parseDouble(s);
                } catch (NumberFormatException e2) {
                    // falls through
                }
            }
        }
        throw new JessException("not a number: " + this);
    }

    /** The text of a symbol or string without quotes; a list's elements joined by spaces. */
    String text() {
        if (type == RU.SYMBOL || type == RU.STRING || type == RU.VARIABLE || type == RU.MULTIVARIABLE)
            return (String) val;
        if (type == RU.LIST) {
            ValueVector vv = (ValueVector) val;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < vv.size(); i++)
                sb.append(i == 0 ? "" : " ").append(vv.get(i).text());
            return sb.toString();
        }
        return toString();
    }

    public String stringValue(Context c) throws JessException {
        return text();
    }

    public double floatValue(Context c) throws JessException {
        return num().doubleValue();
    }

    public int intValue(Context c) throws JessException {
        return num().intValue();
    }

    /**
     * A value that is not a list comes back as a one-element list in this stub; Jess throws a
     * JessException instead.
     */
    public ValueVector listValue(Context c) throws JessException {
        return type == RU.LIST ? (ValueVector) val : new ValueVector().add(this);
    }

    @Override
    public String toString() {
        switch (type) {
            case RU.STRING:
                return "\"" + ((String) val).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            case RU.VARIABLE:
                return "?" + val;
            case RU.MULTIVARIABLE:
                return "$?" + val;
            case RU.FACT:
                return "<Fact-" + ((Fact) val).id + ">";
            case RU.JAVA_OBJECT:
                return "<Java-Object:" + (val == null ? "null" : val.getClass().getName()) + ">";
            default:
                return String.valueOf(val);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Value))
            return false;
        Value v = (Value) o;
        if (isInteger() && v.isInteger())
            return val.equals(v.val);
        if (type != v.type)
            return false;
        return type == RU.FACT || type == RU.JAVA_OBJECT ? val == v.val : val.equals(v.val);
    }

    @Override
    public int hashCode() {
        return (isInteger() ? RU.INTEGER : type) * 31 + (val == null ? 0 : val.hashCode());
    }
}
