// Stand-in for the Jess rule engine (not Jess itself; see README): the schema of a kind of fact.
package jess;

import java.io.Serializable;

public class Deftemplate implements Serializable {
    private final String module;
    private final String name;
    final String[] slots;
    final boolean[] multi;
    final Value[] defaults;

    Deftemplate(String module, String name, String[] slots, boolean[] multi, Value[] defaults) {
        this.module = module;
        this.name = name;
        this.slots = slots;
        this.multi = multi;
        this.defaults = defaults;
    }

    public String getModule() {
        return module;
    }

    public String getBaseName() {
        return name;
    }

    String fullName() {
        return module + "::" + name;
    }

    public String[] getSlotNames() {
        return slots.clone();
    }

    public int getSlotType(String slot) throws JessException {
        return multi[index(slot)] ? RU.MULTISLOT : RU.SLOT;
    }

    int index(String slot) throws JessException {
        for (int i = 0; i < slots.length; i++)
            if (slots[i].equals(slot))
                return i;
        throw new JessException("no slot " + slot + " in template " + fullName());
    }

    @Override
    public String toString() {
        return fullName();
    }
}
