package scan.utils;

import java.util.ArrayList;
import java.util.List;

import jess.Fact;
import jess.QueryResult;
import jess.Rete;
import jess.ValueVector;

// Reads the facts of an engine that match a pattern such as "MODULE::TEMPLATE (slot constraint)",
// through a defquery made for the pattern
public class QueryBuilder {
    private final Rete r;

    public QueryBuilder(Rete r) {
        this.r = r;
    }

    public List<Fact> makeQuery(String template) {
        List<Fact> facts = new ArrayList<>();
        try {
            r.eval("(defquery MAIN::query ?f <- (" + template + "))");
            QueryResult q = r.runQueryStar("MAIN::query", new ValueVector());
            while(q.next()) {
                facts.add((Fact) q.getObject("f"));
            }
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return facts;
    }
}
