// Stand-in for the Jess rule engine (not Jess itself; see README): type codes and Java conversions.
package jess;

public final class RU {
    public static final int SYMBOL = 1;
    public static final int ATOM = SYMBOL;
    public static final int STRING = 2;
    public static final int INTEGER = 4;
    static final int VARIABLE = 8;
    public static final int FACT = 16;
    public static final int FLOAT = 32;
    public static final int LIST = 512;
    public static final int JAVA_OBJECT = 2048;
    static final int MULTIVARIABLE = 8192;
    public static final int SLOT = 16384;
    public static final int MULTISLOT = 32768;
    public static final int LONG = 65536;

    private RU() {
    }

    public static Value objectToValue(Class<?> c, Object o) throws JessException {
        if (o == null)
            return Value.NIL;
        if (o instanceof Value)
            return (Value) o;
        if (o instanceof Integer || o instanceof Short || o instanceof Byte)
            return new Value(((Number) o).intValue());
        if (o instanceof Long)
            return new Value((long) (Long) o, LONG);
        if (o instanceof Double || o instanceof Float)
            return new Value(((Number) o).doubleValue());
        if (o instanceof String)
            return new Value((String) o, STRING);
        if (o instanceof Boolean)
            return (Boolean) o ? Value.TRUE : Value.FALSE;
        if (o instanceof Fact)
            return new Value((Fact) o);
        if (o instanceof ValueVector)
            return new Value((ValueVector) o, LIST);
        if (o instanceof Object[]) {
            ValueVector vv = new ValueVector();
            for (Object e : (Object[]) o)
                vv.add(objectToValue(Object.class, e));
            return new Value(vv, LIST);
        }
        return new Value(o);
    }

    public static Object valueToObject(Class<?> c, Value v, Context ctx) throws JessException {
        int t = v.type();
        boolean nil = v.equals(Value.NIL);
        if (c == Value.class)
            return v;
        if (c == Object.class) {
            switch (t) {
                case INTEGER: return v.num().intValue();
                case LONG: return v.num().longValue();
                case FLOAT: return v.num().doubleValue();
                case SYMBOL: case STRING: return nil ? null : v.text();
                case LIST: return listToArray(v);
                default: return v.val;
            }
        }
        if (c == String.class)
            return nil ? null : v.text();
        if (c == int.class || c == Integer.class)
            return v.num().intValue();
        if (c == long.class || c == Long.class)
            return v.num().longValue();
        if (c == double.class || c == Double.class)
            return v.num().doubleValue();
        if (c == float.class || c == Float.class)
            return v.num().floatValue();
        if (c == boolean.class || c == Boolean.class)
            return v.isTrue();
        if (c == Object[].class && t == LIST)
            return listToArray(v);
        if (c == ValueVector.class && t == LIST)
            return v.val;
        if (c.isInstance(v.val))
            return v.val;
        // An integer aimed at a byte or short parameter reaches this throw in this stub, while
        // Jess converts it.
        throw new JessException("cannot convert " + v + " to " + c.getName());
    }

    private static Object[] listToArray(Value v) throws JessException {
        ValueVector vv = (ValueVector) v.val;
        Object[] a = new Object[vv.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = valueToObject(Object.class, vv.get(i), null);
        return a;
    }
}
