// Stand-in for the Jess rule engine (not Jess itself; see README): the variables of an evaluation.
package jess;

import java.util.HashMap;

public class Context {
    final Rete engine;
    final String module;
    HashMap<String, Value> vars;
    /** False while vars is shared with others: the first change copies it. */
    private boolean owned = true;

    Context(Rete engine, String module, HashMap<String, Value> vars) {
        this.engine = engine;
        this.module = module;
        this.vars = vars;
    }

    static Context sharing(Rete engine, String module, HashMap<String, Value> vars) {
        Context c = new Context(engine, module, vars);
        c.owned = false;
        return c;
    }

    static boolean isGlobal(String name) {
        return name.length() > 1 && name.startsWith("*") && name.endsWith("*");
    }

    Value get(String name) throws JessException {
        Value v = isGlobal(name) ? engine.globals.get(name) : vars.get(name);
        if (v == null)
            throw new JessException("unbound variable ?" + name);
        return v;
    }

    void set(String name, Value v) {
        if (isGlobal(name))
            engine.globals.put(name, v);
        else
            put(name, v);
    }

    void put(String name, Value v) {
        if (!owned) {
            vars = new HashMap<>(vars);
            owned = true;
        }
        vars.put(name, v);
    }
}
