// Stand-in for the Jess rule engine (not Jess itself; see README): a fact of the working memory.
package jess;

import java.io.Serializable;

/** A fact; modify changes it in place. It holds no engine, so it can be kept in results. */
public class Fact implements Serializable {
    private final Deftemplate template;
    final Value[] vals;
    int id;
    /** Time tag: set on assert and on every modify, so a modified fact matches anew. */
    long time;

    Fact(Deftemplate template, Value[] vals) {
        this.template = template;
        this.vals = vals;
    }

    public Value getSlotValue(String slot) throws JessException {
        return vals[template.index(slot)];
    }

    public String getModule() {
        return template.getModule();
    }

    public Deftemplate getDeftemplate() {
        return template;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(template.fullName());
        for (int i = 0; i < vals.length; i++)
            sb.append(" (").append(template.slots[i]).append(vals[i].type() == RU.LIST
                && ((ValueVector) vals[i].val).size() == 0 ? "" : " ").append(vals[i]).append(")");
        return sb.append(")").toString();
    }
}
