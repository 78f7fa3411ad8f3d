// Stand-in for the Jess rule engine (not Jess itself; see README): a list of values.
package jess;

import java.io.Serializable;
import java.util.ArrayList;

public class ValueVector implements Serializable {
    private final ArrayList<Value> items = new ArrayList<>();

    public ValueVector() {
    }

    public int size() {
        return items.size();
    }

    public Value get(int i) {
        return items.get(i);
    }

    public ValueVector add(Value v) {
        items.add(v);
        return this;
    }

    /** Adds v, or the elements of v when it is a list. */
    ValueVector addFlat(Value v) {
        if (v.type() == RU.LIST)
            items.addAll(((ValueVector) v.val).items);
        else
            items.add(v);
        return this;
    }

    ValueVector sub(int from, int to) {
        ValueVector r = new ValueVector();
        r.items.addAll(items.subList(from, to));
        return r;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++)
            sb.append(i == 0 ? "" : " ").append(items.get(i));
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueVector && items.equals(((ValueVector) o).items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }
}
