// Stand-in for the Jess rule engine (not Jess itself; see README): the engine, a naive forward chainer.
package jess;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The engine: constructs, facts indexed by template, and on each step of run() the activations of
 * the rules of the module in focus (rematched only when a template they read has changed).
 */
public class Rete implements Serializable {
    private LinkedHashSet<String> modules = new LinkedHashSet<>(List.of("MAIN"));
    private LinkedHashMap<String, Deftemplate> templates = new LinkedHashMap<>();
    private LinkedHashMap<String, List<List<Object>>> deffacts = new LinkedHashMap<>();
    HashMap<String, Funcs.Deffunction> functions = new HashMap<>();
    HashMap<String, Value> globals = new HashMap<>();
    private HashMap<String, List<Rule>> rules = new HashMap<>();
    private HashMap<String, Rule> queries = new HashMap<>();
    private HashMap<String, ArrayList<Fact>> facts = new HashMap<>();
    private HashMap<String, Long> changed = new HashMap<>();
    private ArrayDeque<String> focus = new ArrayDeque<>();
    private int nextId = 1;
    private long tick;
    transient HashMap<String, Userfunction> userfunctions = new HashMap<>();
    private transient Context global = new Context(this, "MAIN", new HashMap<>());

    public Rete() {
    }

    /** Evaluates every form of the text; returns the value of the last one. */
    public Value eval(String text) throws JessException {
        Value last = Value.NIL;
        for (Object f : Parser.parseAll(text))
            last = evalTop(f);
        return last;
    }

    public void batch(String file) throws JessException {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            throw new JessException("batch: cannot read file " + file + " (" + e + ")", e);
        }
        try {
            eval(text);
        } catch (JessException e) {
            throw new JessException(file + ": " + e.getMessage(), e);
        }
    }

    /** Removes all facts and asserts the deffacts; keeps globals and constructs. */
    public void reset() throws JessException {
        // By default Jess also sets each defglobal back to its initial value on reset; this stub
        // leaves every global as it is.
        facts.clear();
        changed.clear();
        for (List<Rule> l : rules.values())
            for (Rule rule : l) {
                rule.acts = null;
                rule.fired.clear();
            }
        focus.clear();
        nextId = 1;
        tick = 0;
        for (List<List<Object>> forms : deffacts.values())
            for (List<Object> f : forms)
                assertFact(Funcs.makeFact(f, global));
    }

    /** Fires the best activation of the module in focus until it has none, then pops the module. */
    public int run() throws JessException {
        int fired = 0;
        while (true) {
            Rule.Act act = next(focus.isEmpty() ? "MAIN" : focus.peek());
            if (act == null) {
                if (focus.poll() == null)
                    return fired;
                continue;
            }
            fired++;
            act.rule.fired.add(act.key);
            try {
                // A (return) among the actions only ends them here; in Jess a return from a rule's
                // actions also pops the current module off the focus stack, which this stub does
                // not do.
                Funcs.block(act.rule.actions, 0, act.rule.actions.size(),
                    new Context(this, act.rule.module, new HashMap<>(act.b)));
            } catch (Funcs.Return r) {
                // ends the actions
            } catch (JessException e) {
                throw new JessException("rule " + act.rule.name + ": " + e.getMessage(), e);
            }
        }
    }

    /** The activation to fire next among the module's rules; a rule is rematched if its templates changed. */
    private Rule.Act next(String module) throws JessException {
        Rule.Act best = null;
        for (Rule rule : rules.getOrDefault(module, List.of())) {
            boolean stale = rule.acts == null;
            for (String t : rule.templates)
                stale = stale || changed.getOrDefault(t, 0L) > rule.stamp;
            if (stale)
                rule.rematch(this, tick);
            for (Rule.Act a : rule.acts)
                if (!rule.fired.contains(a.key) && (best == null || a.before(best)))
                    best = a;
        }
        return best;
    }

    public void setFocus(String module) throws JessException {
        if (!modules.contains(module))
            throw new JessException("setFocus: unknown module " + module);
        if (!module.equals(focus.peek()))
            focus.push(module);
    }

    public Fact assertString(String fact) throws JessException {
        return assertString(fact, global);
    }

    /** Asserts one fact (TEMPLATE (slot value)...); returns it, or the equal fact that exists. */
    @SuppressWarnings("unchecked")
    public Fact assertString(String fact, Context c) throws JessException {
        List<Object> forms = Parser.parseAll(fact);
        if (forms.size() != 1 || !(forms.get(0) instanceof List))
            throw new JessException("assertString: expected one fact: " + fact);
        return assertFact(Funcs.makeFact((List<Object>) forms.get(0), c == null ? global : c));
    }

    public void retract(Fact f) throws JessException {
        String t = f.getDeftemplate().fullName();
        if (factsOf(t).remove(f))
            touch(t);
    }

    public Iterator<Deftemplate> listDeftemplates() {
        return Collections.unmodifiableCollection(templates.values()).iterator();
    }

    public Context getGlobalContext() {
        return global;
    }

    public QueryResult runQueryStar(String name, ValueVector args) throws JessException {
        Rule q = queries.get(name.contains("::") ? name : "MAIN::" + name);
        if (q == null)
            throw new JessException("unknown query " + name);
        if (args.size() != q.params.length)
            throw new JessException("query " + name + " takes " + q.params.length + " arguments");
        HashMap<String, Value> b = new HashMap<>();
        for (int i = 0; i < q.params.length; i++)
            b.put(q.params[i], args.get(i));
        List<HashMap<String, Value>> rows = new ArrayList<>();
        for (Rule.Act a : q.matches(this, b))
            rows.add(a.b);
        return new QueryResult(rows);
    }

    public void addUserfunction(Userfunction uf) {
        userfunctions.put(uf.getName(), uf);
    }

    /** Writes the whole engine but its Userfunctions. */
    public void bsave(OutputStream os) throws JessException {
        try {
            ObjectOutputStream out = new ObjectOutputStream(os);
            out.writeObject(this);
            out.flush();
        } catch (IOException e) {
            throw new JessException("bsave: " + e, e);
        }
    }

    /** Takes the state of a saved engine; keeps this engine's Userfunctions. */
    public void bload(InputStream is) throws JessException {
        try {
            Rete saved = (Rete) new ObjectInputStream(is).readObject();
            for (Field fl : Rete.class.getDeclaredFields())
                if ((fl.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0)
                    fl.set(this, fl.get(saved));
        } catch (IOException | ClassNotFoundException | ClassCastException | IllegalAccessException e) {
            throw new JessException("bload: " + e, e);
        }
    }

    // ---- constructs ----

    @SuppressWarnings("unchecked")
    private Value evalTop(Object f) throws JessException {
        List<Object> l = f instanceof List ? (List<Object>) f : List.of();
        String head = !l.isEmpty() && l.get(0) instanceof Value ? ((Value) l.get(0)).text() : "";
        try {
            switch (head) {
                case "defmodule": modules.add(Funcs.symbol(l.get(1))); break;
                case "deftemplate": deftemplate(l); break;
                case "deffacts": deffacts(l); break;
                case "deffunction": functions.put(Funcs.symbol(l.get(1)), new Funcs.Deffunction(l)); break;
                case "defrule": case "defquery": defrule(l, head.equals("defquery")); break;
                case "defglobal":
                    for (int i = 1; i + 2 < l.size(); i += 3)
                        if (Funcs.isSym(l.get(i + 1), "="))
                            globals.put(Funcs.varName(l.get(i)), Funcs.eval(l.get(i + 2), global));
                        else
                            throw new JessException("defglobal: expected =");
                    break;
                default:
                    return Funcs.eval(f, global);
            }
            return Value.TRUE;
        } catch (Funcs.Return r) {
            return r.value;
        } catch (IndexOutOfBoundsException | ClassCastException e) {
            throw new JessException(head + ": malformed " + Funcs.show(f));
        }
    }

    /** MODULE::name, MAIN when the name has no module; the module must exist. */
    private String qualify(Object name) throws JessException {
        String n = Funcs.symbol(name);
        n = n.contains("::") ? n : "MAIN::" + n;
        if (!modules.contains(moduleOf(n)))
            throw new JessException("unknown module " + moduleOf(n));
        return n;
    }

    private static String moduleOf(String qualified) {
        return qualified.substring(0, qualified.indexOf("::"));
    }

    private static int skipDoc(List<Object> l, int i) {
        return i < l.size() && l.get(i) instanceof Value && ((Value) l.get(i)).type() == RU.STRING ? i + 1 : i;
    }

    private void deftemplate(List<Object> l) throws JessException {
        String name = qualify(l.get(1));
        List<Object> slots = l.subList(skipDoc(l, 2), l.size());
        int n = slots.size();
        String[] names = new String[n];
        boolean[] multi = new boolean[n];
        Value[] defaults = new Value[n];
        for (int i = 0; i < n; i++) {
            List<?> s = (List<?>) slots.get(i);
            String kind = Funcs.symbol(s.get(0)).toLowerCase();
            if (!kind.equals("slot") && !kind.equals("multislot"))
                throw new JessException("deftemplate " + name + ": bad slot " + s);
            names[i] = Funcs.symbol(s.get(1));
            multi[i] = kind.equals("multislot");
            defaults[i] = multi[i] ? new Value(new ValueVector(), RU.LIST) : Value.NIL;
            for (Object q : s.subList(2, s.size()))
                if (Funcs.isSym(((List<?>) q).get(0), "default")) {
                    Value d = Funcs.eval(((List<?>) q).get(1), global);
                    defaults[i] = multi[i] ? new Value(new ValueVector().addFlat(d), RU.LIST) : d;
                }
        }
        templates.put(name, new Deftemplate(moduleOf(name), name.substring(name.indexOf("::") + 2), names, multi, defaults));
    }

    /** Keeps the facts to assert on reset, their templates and slots checked now. */
    @SuppressWarnings("unchecked")
    private void deffacts(List<Object> l) throws JessException {
        String name = qualify(l.get(1));
        List<List<Object>> forms = new ArrayList<>();
        for (Object o : l.subList(skipDoc(l, 2), l.size())) {
            List<Object> f = new ArrayList<>((List<Object>) o);
            Deftemplate t = template(Funcs.symbol(f.get(0)), moduleOf(name));
            f.set(0, new Value(t.fullName(), RU.SYMBOL));
            for (Object so : f.subList(1, f.size()))
                Funcs.slot(t, so);
            forms.add(f);
        }
        deffacts.put(name, forms);
    }

    private void defrule(List<Object> l, boolean query) throws JessException {
        String name = qualify(l.get(1));
        int i = skipDoc(l, 2), salience = 0;
        List<String> params = new ArrayList<>();
        if (i < l.size() && l.get(i) instanceof List && Funcs.isSym(((List<?>) l.get(i)).get(0), "declare")) {
            List<?> declare = (List<?>) l.get(i++);
            for (Object d : declare.subList(1, declare.size())) {
                List<?> dl = (List<?>) d;
                if (Funcs.isSym(dl.get(0), "salience"))
                    salience = Funcs.eval(dl.get(1), global).intValue(global);
                else if (Funcs.isSym(dl.get(0), "variables"))
                    for (Object v : dl.subList(1, dl.size()))
                        params.add(Funcs.varName(v));
            }
        }
        int arrow = i;
        while (arrow < l.size() && !Funcs.isSym(l.get(arrow), "=>"))
            arrow++;
        if (arrow == l.size() && !query)
            throw new JessException("defrule " + name + ": no =>");
        Rule r = new Rule(this, name, moduleOf(name), salience, l.subList(i, arrow),
            new ArrayList<>(l.subList(Math.min(arrow + 1, l.size()), l.size())), params.toArray(new String[0]));
        if (query) {
            queries.put(name, r);
        } else {
            List<Rule> list = rules.computeIfAbsent(r.module, k -> new ArrayList<>());
            list.removeIf(x -> x.name.equals(name));
            list.add(r);
        }
    }

    // ---- working memory ----

    /** A template by name; an unqualified name is looked up in module, then in MAIN. */
    Deftemplate template(String name, String module) throws JessException {
        Deftemplate t = templates.get(name.contains("::") ? name : module + "::" + name);
        t = t == null && !name.contains("::") ? templates.get("MAIN::" + name) : t;
        if (t == null)
            throw new JessException("unknown template " + name);
        return t;
    }

    List<Fact> factsOf(String template) {
        return facts.getOrDefault(template, new ArrayList<>());
    }

    /** Adds f, or returns the equal fact that exists. */
    Fact assertFact(Fact f) {
        String t = f.getDeftemplate().fullName();
        ArrayList<Fact> l = facts.computeIfAbsent(t, k -> new ArrayList<>());
        for (Fact g : l)
            if (Arrays.equals(g.vals, f.vals))
                return g;
        f.id = nextId++;
        f.time = ++tick;
        l.add(f);
        touch(t);
        return f;
    }

    /** Changes f in place; a real change gives it a new time tag, so rules match it anew. */
    void modify(Fact f, Value[] vals) throws JessException {
        String t = f.getDeftemplate().fullName();
        if (!factsOf(t).contains(f))
            throw new JessException("modify: fact " + f.id + " is not in working memory");
        if (!Arrays.equals(f.vals, vals)) {
            System.arraycopy(vals, 0, f.vals, 0, vals.length);
            f.time = ++tick;
            touch(t);
        }
    }

    private void touch(String template) {
        changed.put(template, ++tick);
    }
}
