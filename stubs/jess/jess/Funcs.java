// Stand-in for the Jess rule engine (not Jess itself; see README): evaluation and the built-in functions.
package jess;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringJoiner;

final class Funcs {
    private Funcs() {
    }

    /** Thrown by (return): leaves the deffunction or the rule's actions. */
    static final class Return extends RuntimeException {
        final Value value;

        Return(Value value) {
            super(null, null, false, false);
            this.value = value;
        }
    }

    static final class Deffunction implements Serializable {
        final String name;
        final List<String> params = new ArrayList<>();
        final List<Object> body;

        Deffunction(List<Object> f) throws JessException {
            name = symbol(f.get(1));
            for (Object p : (List<?>) f.get(2))
                params.add(varName(p));
            int i = f.size() > 3 && f.get(3) instanceof Value && ((Value) f.get(3)).type() == RU.STRING ? 4 : 3;
            body = new ArrayList<>(f.subList(i, f.size()));
        }

        Value call(Rete r, List<Value> args) throws JessException {
            if (args.size() != params.size())
                throw new JessException(name + ": expected " + params.size() + " arguments, got " + args.size());
            Context c = new Context(r, "MAIN", new HashMap<>());
            for (int i = 0; i < args.size(); i++)
                c.vars.put(params.get(i), args.get(i));
            try {
                return block(body, 0, body.size(), c);
            } catch (Return ret) {
                return ret.value;
            }
        }
    }

    static boolean isSym(Object o, String s) {
        return o instanceof Value && ((Value) o).type() == RU.SYMBOL && ((Value) o).val.equals(s);
    }

    static String symbol(Object o) throws JessException {
        if (!(o instanceof Value) || ((Value) o).type() != RU.SYMBOL)
            throw new JessException("expected a name, got " + o);
        return ((Value) o).text();
    }

    static String varName(Object o) throws JessException {
        if (!(o instanceof Value) || ((Value) o).type() != RU.VARIABLE && ((Value) o).type() != RU.MULTIVARIABLE)
            throw new JessException("expected a variable, got " + o);
        return ((Value) o).text();
    }

    @SuppressWarnings("unchecked")
    static Value eval(Object node, Context c) throws JessException {
        if (node instanceof Value) {
            Value v = (Value) node;
            return v.type() == RU.VARIABLE || v.type() == RU.MULTIVARIABLE ? c.get(v.text()) : v;
        }
        List<Object> f = (List<Object>) node;
        if (f.isEmpty())
            throw new JessException("empty function call ()");
        Object h = f.get(0);
        if (h instanceof Value && ((Value) h).type() == RU.VARIABLE)
            return callMethod(eval(h, c), f, c);
        String name = symbol(h);
        try {
            return call(name, f, c);
        } catch (IndexOutOfBoundsException | ClassCastException e) {
            throw new JessException(name + ": too few or malformed arguments in " + show(f));
        }
    }

    /** A form as source text, for messages. */
    static String show(Object o) {
        if (!(o instanceof List))
            return String.valueOf(o);
        StringJoiner j = new StringJoiner(" ", "(", ")");
        for (Object e : (List<?>) o)
            j.add(show(e));
        return j.toString();
    }

    static Value block(List<Object> f, int from, int to, Context c) throws JessException {
        Value last = Value.NIL;
        for (int i = from; i < to; i++)
            last = eval(f.get(i), c);
        return last;
    }

    private static Value call(String name, List<Object> f, Context c) throws JessException {
        Rete r = c.engine;
        switch (name) {
            case "bind": {
                Value v = eval(f.get(2), c);
                c.set(varName(f.get(1)), v);
                return v;
            }
            case "if":
                for (int i = 1; ; ) {
                    if (i + 1 >= f.size() || !isSym(f.get(i + 1), "then"))
                        throw new JessException("if: expected then");
                    boolean cond = eval(f.get(i), c).isTrue();
                    int k = i + 2;
                    while (k < f.size() && !isSym(f.get(k), "elif") && !isSym(f.get(k), "else"))
                        k++;
                    if (cond)
                        return block(f, i + 2, k, c);
                    if (k >= f.size())
                        return Value.FALSE;
                    if (isSym(f.get(k), "else"))
                        return block(f, k + 1, f.size(), c);
                    i = k + 1;
                }
            case "while": {
                int from = f.size() > 2 && isSym(f.get(2), "do") ? 3 : 2;
                while (eval(f.get(1), c).isTrue())
                    block(f, from, f.size(), c);
                return Value.FALSE;
            }
            case "foreach": {
                String v = varName(f.get(1));
                ValueVector vv = eval(f.get(2), c).listValue(c);
                for (int i = 0; i < vv.size(); i++) {
                    c.set(v, vv.get(i));
                    block(f, 3, f.size(), c);
                }
                return Value.NIL;
            }
            case "return":
                throw new Return(f.size() > 1 ? eval(f.get(1), c) : Value.NIL);
            case "and": case "or": // stop at the first argument that decides
                for (Object o : f.subList(1, f.size()))
                    if (eval(o, c).isTrue() == name.equals("or"))
                        return bool(name.equals("or"));
                return bool(name.equals("and"));
            case "assert": {
                Value last = Value.FALSE;
                for (Object o : f.subList(1, f.size())) {
                    @SuppressWarnings("unchecked")
                    Fact fact = makeFact((List<Object>) o, c);
                    last = r.assertFact(fact) == fact ? new Value(fact) : Value.FALSE;
                }
                return last;
            }
            case "modify":
            case "duplicate": {
                Fact fact = factOf(eval(f.get(1), c));
                Value[] vals = fact.vals.clone();
                setSlots(fact.getDeftemplate(), vals, f, 2, c);
                if (name.equals("modify")) {
                    r.modify(fact, vals);
                    return new Value(fact);
                }
                Fact copy = new Fact(fact.getDeftemplate(), vals);
                return r.assertFact(copy) == copy ? new Value(copy) : Value.FALSE;
            }
            default:
        }
        List<Value> a = new ArrayList<>(f.size());
        for (Object o : f.subList(1, f.size()))
            a.add(eval(o, c));
        Deffunction df = r.functions.get(name);
        if (df != null)
            return df.call(r, a);
        Userfunction uf = r.userfunctions.get(name);
        if (uf != null) {
            ValueVector vv = new ValueVector().add(new Value(name, RU.SYMBOL));
            for (Value v : a)
                vv.add(v);
            Value res = uf.call(vv, c);
            return res == null ? Value.NIL : res;
        }
        return builtin(name, a, c);
    }

    /** A fact from (TEMPLATE (slot expr...)...), its slot values evaluated in c. */
    static Fact makeFact(List<Object> f, Context c) throws JessException {
        Deftemplate t = c.engine.template(symbol(f.get(0)), c.module);
        Value[] vals = t.defaults.clone();
        setSlots(t, vals, f, 1, c);
        return new Fact(t, vals);
    }

    private static void setSlots(Deftemplate t, Value[] vals, List<Object> f, int from, Context c)
            throws JessException {
        for (Object o : f.subList(from, f.size())) {
            int i = slot(t, o);
            List<?> s = (List<?>) o;
            if (t.multi[i]) {
                ValueVector vv = new ValueVector();
                for (Object e : s.subList(1, s.size()))
                    vv.addFlat(eval(e, c));
                vals[i] = new Value(vv, RU.LIST);
            } else {
                vals[i] = eval(s.get(1), c);
            }
        }
    }

    /** The index of the slot that (slot value...) sets; a single slot takes one value. */
    static int slot(Deftemplate t, Object o) throws JessException {
        List<?> s = o instanceof List ? (List<?>) o : List.of(o);
        int i = t.index(symbol(s.get(0)));
        if (!t.multi[i] && s.size() != 2)
            throw new JessException("slot " + t.slots[i] + " of " + t.fullName() + " takes one value: " + o);
        return i;
    }

    private static Fact factOf(Value v) throws JessException {
        if (v.type() != RU.FACT)
            throw new JessException("not a fact: " + v);
        return (Fact) v.val;
    }

    private static Value callMethod(Value target, List<Object> f, Context c) throws JessException {
        Object o = target.val;
        if (target.type() != RU.JAVA_OBJECT && target.type() != RU.FACT || o == null || f.size() < 2)
            throw new JessException("not a Java object call: " + target);
        String m = symbol(f.get(1));
        int n = f.size() - 2;
        for (Method me : o.getClass().getMethods()) {
            if (!me.getName().equals(m) || me.getParameterCount() != n)
                continue;
            Object[] args = new Object[n];
            for (int i = 0; i < n; i++)
                args[i] = RU.valueToObject(me.getParameterTypes()[i], eval(f.get(i + 2), c), c);
            try {
                Object res = me.invoke(o, args);
                return me.getReturnType() == void.class ? Value.NIL : RU.objectToValue(me.getReturnType(), res);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof JessException)
                    throw (JessException) e.getCause();
                throw new JessException(m + ": " + e.getCause(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new JessException(m + ": " + e, e);
            }
        }
        throw new JessException("no method " + m + " with " + n + " arguments in " + o.getClass().getName());
    }

    private static double d(List<Value> a, int i) throws JessException {
        return a.get(i).num().doubleValue();
    }

    private static Value bool(boolean b) {
        return b ? Value.TRUE : Value.FALSE;
    }

    /** + - * give an INTEGER when all arguments are integers, / a FLOAT. */
    private static Value arith(String op, List<Value> a) throws JessException {
        boolean ints = !op.equals("/");
        for (Value v : a)
            ints &= v.num() instanceof Long;
        long l = a.get(0).num().longValue();
        double x = d(a, 0);
        if (a.size() == 1 && op.equals("-")) {
            l = -l;
            x = -x;
        }
        for (int i = 1; i < a.size(); i++) {
            long m = a.get(i).num().longValue();
            double y = d(a, i);
            switch (op) {
                case "+": l += m; x += y; break;
                case "-": l -= m; x -= y; break;
                case "*": l *= m; x *= y; break;
                default: x /= y;
            }
        }
        return ints ? new Value(l, RU.INTEGER) : new Value(x);
    }

    /** Each argument against the one before it; for <> against the first. */
    private static Value compare(String op, List<Value> a) throws JessException {
        for (int i = 1; i < a.size(); i++) {
            double x = d(a, op.equals("<>") ? 0 : i - 1), y = d(a, i);
            boolean ok = op.equals("<") ? x < y : op.equals(">") ? x > y : op.equals("<=") ? x <= y
                : op.equals(">=") ? x >= y : op.equals("=") ? x == y : x != y;
            if (!ok)
                return Value.FALSE;
        }
        return Value.TRUE;
    }

    private static Value builtin(String name, List<Value> a, Context c) throws JessException {
        Rete r = c.engine;
        switch (name) {
            case "+": case "-": case "*": case "/": return arith(name, a);
            case "<": case ">": case "<=": case ">=": case "=": case "<>": return compare(name, a);
            case "eq": case "neq": {
                boolean eq = true, neq = true;
                for (Value v : a.subList(1, a.size())) {
                    eq &= a.get(0).equals(v);
                    neq &= !a.get(0).equals(v);
                }
                return bool(name.equals("eq") ? eq : neq);
            }
            case "not": return bool(!a.get(0).isTrue());
            case "**": return new Value(Math.pow(d(a, 0), d(a, 1)));
            case "exp": return new Value(Math.exp(d(a, 0)));
            case "log": return new Value(Math.log(d(a, 0)));
            case "sqrt": return new Value(Math.sqrt(d(a, 0)));
            case "float": return new Value(d(a, 0));
            case "round": return new Value(Math.round(d(a, 0)), RU.INTEGER);
            case "integer": return new Value(a.get(0).num().longValue(), RU.INTEGER);
            case "div": return new Value(a.get(0).num().longValue() / a.get(1).num().longValue(), RU.INTEGER);
            case "mod": {
                Number x = a.get(0).num(), y = a.get(1).num();
                return x instanceof Long && y instanceof Long ? new Value(x.longValue() % y.longValue(), RU.INTEGER)
                    : new Value(x.doubleValue() % y.doubleValue());
            }
            case "abs": {
                Number n = a.get(0).num();
                return n instanceof Long ? new Value(Math.abs(n.longValue()), RU.INTEGER) : new Value(Math.abs(n.doubleValue()));
            }
            case "min": case "max": {
                int best = 0;
                for (int i = 1; i < a.size(); i++)
                    if (name.equals("min") ? d(a, i) < d(a, best) : d(a, i) > d(a, best))
                        best = i;
                Number n = a.get(best).num();
                return n instanceof Long ? new Value(n.longValue(), RU.INTEGER) : new Value(n.doubleValue());
            }
            case "create$": {
                ValueVector vv = new ValueVector();
                for (Value v : a)
                    vv.addFlat(v);
                return new Value(vv, RU.LIST);
            }
            case "nth$": {
                int i = a.get(0).num().intValue();
                ValueVector vv = a.get(1).listValue(c);
                return i >= 1 && i <= vv.size() ? vv.get(i - 1) : Value.NIL;
            }
            case "length$": return new Value(a.get(0).listValue(c).size());
            case "member$": {
                ValueVector vv = a.get(1).listValue(c);
                for (int i = 0; i < vv.size(); i++)
                    if (vv.get(i).equals(a.get(0)))
                        return new Value(i + 1);
                return Value.FALSE;
            }
            case "replace$": {
                ValueVector vv = a.get(0).listValue(c);
                int from = a.get(1).num().intValue(), to = a.get(2).num().intValue();
                if (from < 1 || to < from - 1 || to > vv.size())
                    throw new JessException("replace$: bad range " + from + " " + to);
                ValueVector res = vv.sub(0, from - 1);
                for (Value v : a.subList(3, a.size()))
                    res.addFlat(v);
                return new Value(res.addFlat(new Value(vv.sub(to, vv.size()), RU.LIST)), RU.LIST);
            }
            case "str-cat": case "sym-cat": {
                StringBuilder sb = new StringBuilder();
                for (Value v : a)
                    sb.append(v.text());
                return new Value(sb.toString(), name.equals("str-cat") ? RU.STRING : RU.SYMBOL);
            }
            case "str-compare": return new Value(Integer.signum(a.get(0).text().compareTo(a.get(1).text())));
            // Each argument must be a fact object here; Jess's retract also accepts integer fact
            // ids, which this stub rejects with a not-a-fact error.
            case "retract":
                for (Value v : a)
                    r.retract(factOf(v));
                return Value.TRUE;
            // The first argument, the router, is evaluated but ignored, and all text goes to
            // System.out, whereas Jess writes to the named router, with t meaning standard output.
            case "printout": {
                StringBuilder sb = new StringBuilder();
                for (Value v : a.subList(1, a.size()))
                    sb.append(v.equals(new Value("crlf", RU.SYMBOL)) ? System.lineSeparator() : v.text());
                System.out.print(sb);
                System.out.flush();
                return Value.NIL;
            }
            case "run-query*": case "count-query-results": {
                ValueVector args = new ValueVector();
                for (Value v : a.subList(1, a.size()))
                    args.add(v);
                QueryResult q = r.runQueryStar(a.get(0).text(), args);
                return name.equals("run-query*") ? new Value(q) : new Value(q.size());
            }
            default:
                throw new JessException("unknown function: " + name);
        }
    }
}
