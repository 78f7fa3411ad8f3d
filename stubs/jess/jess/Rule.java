// Stand-in for the Jess rule engine (not Jess itself; see README): rules and queries, and the matcher.
package jess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A defrule or defquery: conditional elements, matched naively against the facts. */
final class Rule implements Serializable {
    final String name;
    final String module;
    final int salience;
    final List<CE> lhs = new ArrayList<>();
    final List<Object> actions;
    final String[] params;
    /** The templates its patterns read: a change to one of them makes it match again. */
    final Set<String> templates = new LinkedHashSet<>();
    /** A rule's activations as matched at time stamp (null: to match), and the keys that fired. */
    List<Act> acts;
    long stamp;
    final Set<String> fired = new HashSet<>();

    Rule(Rete r, String name, String module, int salience, List<Object> ces, List<Object> actions,
         String[] params) throws JessException {
        this.name = name;
        this.module = module;
        this.salience = salience;
        this.actions = actions;
        this.params = params;
        for (int i = 0; i < ces.size(); i++) {
            String bind = null;
            if (ces.get(i) instanceof Value && ((Value) ces.get(i)).type() == RU.VARIABLE) {
                bind = ((Value) ces.get(i)).text();
                if (i + 2 >= ces.size() || !Funcs.isSym(ces.get(i + 1), "<-"))
                    throw new JessException(name + ": expected <- after ?" + bind);
                i += 2;
            }
            lhs.add(parseCE(r, ces.get(i), bind));
        }
    }

    private CE parseCE(Rete r, Object o, String bind) throws JessException {
        List<?> f = (List<?>) o;
        CE ce = new CE();
        ce.bind = bind;
        String head = Funcs.symbol(f.get(0));
        if (head.equals("test") && f.size() == 2) {
            ce.kind = CE.TEST;
            ce.expr = f.get(1);
        } else if (head.equals("not") && f.size() == 2) {
            ce.kind = CE.NOT;
            ce.inner = parseCE(r, f.get(1), null);
        } else if (head.equals("accumulate") && f.size() == 5) {
            ce.kind = CE.ACC;
            ce.init = f.get(1);
            ce.action = f.get(2);
            ce.expr = f.get(3);
            ce.inner = parseCE(r, f.get(4), null);
            if (ce.inner.kind != CE.PAT)
                throw new JessException(name + ": accumulate needs a pattern");
        } else {
            // Any head other than test, not and accumulate is taken as a template name here, so
            // Jess's and, or, exists, forall and logical elements are not read as such.
            Deftemplate t = r.template(head, module);
            ce.kind = CE.PAT;
            ce.template = t.fullName();
            templates.add(ce.template);
            for (Object so : f.subList(1, f.size())) {
                List<?> sl = (List<?>) so;
                SlotTest st = new SlotTest();
                st.slot = t.index(Funcs.symbol(sl.get(0)));
                st.multi = t.multi[st.slot];
                int[] p = {1};
                while (p[0] < sl.size())
                    st.fields.add(field(sl, p));
                if (!st.multi && st.fields.size() != 1)
                    throw new JessException(name + ": slot " + t.slots[st.slot] + " takes one test");
                ce.tests.add(st);
            }
        }
        return ce;
    }

    // field := term ((& | '|') term)*; & binds tighter than |, but a leading ?x& binds the whole rest
    private Con field(List<?> it, int[] p) throws JessException {
        Con t = term(it, p);
        Con c;
        if ((t.op == Con.VAR || t.op == Con.MVAR) && is(it, p, "&")) {
            p[0]++;
            c = new Con(Con.AND, t, or(it, p, term(it, p)));
        } else {
            c = or(it, p, t);
        }
        c.multi = t.op == Con.MVAR;
        return c;
    }

    private Con or(List<?> it, int[] p, Con first) throws JessException {
        Con c = and(it, p, first);
        while (is(it, p, "|")) {
            p[0]++;
            c = new Con(Con.OR, c, and(it, p, term(it, p)));
        }
        return c;
    }

    private Con and(List<?> it, int[] p, Con first) throws JessException {
        Con c = first;
        while (is(it, p, "&")) {
            p[0]++;
            c = new Con(Con.AND, c, term(it, p));
        }
        return c;
    }

    private Con term(List<?> it, int[] p) throws JessException {
        if (p[0] >= it.size())
            throw new JessException(name + ": constraint ends too early in " + it);
        Object o = it.get(p[0]++);
        Con c = new Con(Con.LIT, null, null);
        // Only the ~ and : prefixes are read here; Jess's return-value constraint =(...) has no
        // case of its own.
        if (Funcs.isSym(o, "~")) {
            c = new Con(Con.NOT, term(it, p), null);
        } else if (Funcs.isSym(o, ":")) {
            c.op = Con.PRED;
            c.expr = it.get(p[0]++);
        } else if (o instanceof Value) {
            Value v = (Value) o;
            c.op = v.type() == RU.VARIABLE ? Con.VAR : v.type() == RU.MULTIVARIABLE ? Con.MVAR : Con.LIT;
            c.lit = v;
        } else {
            throw new JessException(name + ": bad constraint " + o);
        }
        return c;
    }

    private static boolean is(List<?> it, int[] p, String sym) {
        return p[0] < it.size() && Funcs.isSym(it.get(p[0]), sym);
    }

    /** Matches the rule again; forgets the fired activations that no longer match. */
    void rematch(Rete r, long now) throws JessException {
        acts = matches(r, new HashMap<>());
        stamp = now;
        Set<String> keys = new HashSet<>();
        for (Act a : acts)
            keys.add(a.key);
        fired.retainAll(keys);
    }

    /** Every match of the whole left-hand side, starting from the bindings b. */
    List<Act> matches(Rete r, HashMap<String, Value> b) throws JessException {
        List<Act> out = new ArrayList<>();
        match(r, 0, b, "", new long[0], out);
        return out;
    }

    private void match(Rete r, int i, HashMap<String, Value> b, String key, long[] tags, List<Act> out)
            throws JessException {
        if (i == lhs.size()) {
            long[] t = tags.clone();
            Arrays.sort(t);
            out.add(new Act(this, b, key, t));
            return;
        }
        CE ce = lhs.get(i);
        switch (ce.kind) {
            case CE.PAT:
                for (Fact f : r.factsOf(ce.template)) {
                    List<HashMap<String, Value>> ms = ce.match(r, module, f, b);
                    long[] t = Arrays.copyOf(tags, tags.length + 1);
                    t[tags.length] = f.time;
                    for (int k = 0; k < ms.size(); k++)
                        match(r, i + 1, ms.get(k), key + f.id + ":" + f.time + (k > 0 ? "#" + k : "") + " ", t, out);
                }
                break;
            case CE.NOT:
                if (!ce.inner.exists(r, module, b))
                    match(r, i + 1, b, key, tags, out);
                break;
            case CE.TEST:
                if (Funcs.eval(ce.expr, Context.sharing(r, module, b)).isTrue())
                    match(r, i + 1, b, key, tags, out);
                break;
            default: {
                Context cx = new Context(r, module, new HashMap<>(b));
                Funcs.eval(ce.init, cx);
                for (Fact f : r.factsOf(ce.inner.template))
                    for (HashMap<String, Value> nb : ce.inner.match(r, module, f, b)) {
                        cx.vars.putAll(nb);
                        Funcs.eval(ce.action, cx);
                    }
                Value res = Funcs.eval(ce.expr, cx);
                HashMap<String, Value> nb = new HashMap<>(b);
                if (ce.bind != null)
                    nb.put(ce.bind, res);
                match(r, i + 1, nb, key + "[" + res + "] ", tags, out);
            }
        }
    }

    /** A conditional element: a pattern, (test e), (not ce) or (accumulate init action result pattern). */
    static final class CE implements Serializable {
        static final int PAT = 0, NOT = 1, TEST = 2, ACC = 3;
        int kind;
        String bind;
        String template;
        final List<SlotTest> tests = new ArrayList<>();
        Object expr, init, action;
        CE inner;

        /** Every way fact f matches this pattern: the bindings b extended. */
        List<HashMap<String, Value>> match(Rete r, String module, Fact f, HashMap<String, Value> b)
                throws JessException {
            List<HashMap<String, Value>> out = new ArrayList<>();
            slots(Context.sharing(r, module, b), f, 0, out);
            return out;
        }

        // tests slots i.. with the bindings of cx; each way to match gets bindings of its own
        private void slots(Context cx, Fact f, int i, List<HashMap<String, Value>> out) throws JessException {
            if (i == tests.size()) {
                if (bind != null)
                    cx.put(bind, new Value(f));
                out.add(cx.vars);
            } else if (!tests.get(i).multi) {
                if (tests.get(i).fields.get(0).test(f.vals[tests.get(i).slot], cx))
                    slots(cx, f, i + 1, out);
            } else {
                seq(cx, f, i, 0, 0, out);
            }
        }

        // matches the fields of multislot test ti from field i against its list from element j;
        // a $? field takes any sublist, so each way to match goes on with bindings of its own
        private void seq(Context cx, Fact f, int ti, int i, int j, List<HashMap<String, Value>> out)
                throws JessException {
            List<Con> fs = tests.get(ti).fields;
            ValueVector list = (ValueVector) f.vals[tests.get(ti).slot].val;
            if (i == fs.size()) {
                if (j == list.size())
                    slots(cx, f, ti + 1, out);
                return;
            }
            Con c = fs.get(i);
            if (!c.multi) {
                if (j < list.size() && c.test(list.get(j), cx))
                    seq(cx, f, ti, i + 1, j + 1, out);
                return;
            }
            for (int k = i == fs.size() - 1 ? list.size() : j; k <= list.size(); k++) {
                Context nc = Context.sharing(cx.engine, cx.module, cx.vars);
                if (c.test(new Value(list.sub(j, k), RU.LIST), nc))
                    seq(nc, f, ti, i + 1, k, out);
            }
        }

        boolean exists(Rete r, String module, HashMap<String, Value> b) throws JessException {
            if (kind == TEST)
                return Funcs.eval(expr, Context.sharing(r, module, b)).isTrue();
            if (kind == NOT)
                return !inner.exists(r, module, b);
            for (Fact f : r.factsOf(template))
                if (!match(r, module, f, b).isEmpty())
                    return true;
            return false;
        }

    }

    /** The tests of one slot: one field for a slot, a sequence of fields for a multislot. */
    static final class SlotTest implements Serializable {
        int slot;
        boolean multi;
        final List<Con> fields = new ArrayList<>();
    }

    /** A constraint: a literal, ?x, $?x, :(expr), ~c, c&c or c|c. */
    static final class Con implements Serializable {
        static final int LIT = 0, VAR = 1, MVAR = 2, PRED = 3, NOT = 4, AND = 5, OR = 6;
        int op;
        Value lit;
        Object expr;
        final Con a, b;
        boolean multi;

        Con(int op, Con a, Con b) {
            this.op = op;
            this.a = a;
            this.b = b;
        }

        boolean test(Value v, Context cx) throws JessException {
            switch (op) {
                case LIT:
                    return lit.equals(v);
                case VAR:
                case MVAR: {
                    String n = lit.text();
                    if (n.isEmpty())
                        return true;
                    Value bound = Context.isGlobal(n) ? cx.get(n) : cx.vars.get(n);
                    if (bound == null)
                        cx.put(n, v);
                    return bound == null || bound.equals(v);
                }
                case PRED:
                    return Funcs.eval(expr, cx).isTrue();
                case NOT:
                    return !a.test(v, cx);
                case AND:
                    return a.test(v, cx) && b.test(v, cx);
                default:
                    return a.test(v, cx) || b.test(v, cx);
            }
        }
    }

    /** An activation: the rule, its bindings, its identity for refraction and its time tags. */
    static final class Act implements Serializable {
        final Rule rule;
        final HashMap<String, Value> b;
        final String key;
        final long[] tags;

        Act(Rule rule, HashMap<String, Value> b, String key, long[] tags) {
            this.rule = rule;
            this.b = b;
            this.key = key;
            this.tags = tags;
        }

        /** Higher salience first, then the most recent facts. */
        boolean before(Act o) {
            if (rule.salience != o.rule.salience)
                return rule.salience > o.rule.salience;
            for (int i = tags.length - 1, j = o.tags.length - 1; i >= 0 && j >= 0; i--, j--)
                if (tags[i] != o.tags[j])
                    return tags[i] > o.tags[j];
            return tags.length > o.tags.length;
        }
    }
}
