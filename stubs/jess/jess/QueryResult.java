// Stand-in for the Jess rule engine (not Jess itself; see README): the rows a query found.
package jess;

import java.util.HashMap;
import java.util.List;

public class QueryResult {
    private final List<HashMap<String, Value>> rows;
    private int pos = -1;

    QueryResult(List<HashMap<String, Value>> rows) {
        this.rows = rows;
    }

    public boolean next() {
        return ++pos < rows.size();
    }

    /** The value of a variable of the query (name without the leading ?) in the current row. */
    public Value get(String variable) throws JessException {
        if (pos < 0 || pos >= rows.size())
            throw new JessException("query result: no current row");
        Value v = rows.get(pos).get(variable.startsWith("?") ? variable.substring(1) : variable);
        if (v == null)
            throw new JessException("query result: no variable " + variable);
        return v;
    }

    public Object getObject(String variable) throws JessException {
        return RU.valueToObject(Object.class, get(variable), null);
    }

    int size() {
        return rows.size();
    }
}
