package scan;

import jess.Rete;

import scan.utils.MatlabInterface;
import scan.utils.QueryBuilder;

// One rule engine loaded with the models, and the query builder that reads its facts
public class Resource {
    private final int id;
    private Rete r;
    private QueryBuilder qb;

    public Resource(int id) {
        this.id = id;
        init();
    }

    // Builds a fresh engine and loads the models into it
    public void init() {
        r = new Rete();
        r.addUserfunction(MatlabInterface.getInstance());
        qb = new QueryBuilder(r);
        Jess.getInstance().initializeRete(r, qb);
    }

    // Brings the engine back to the loaded models, as initializeRete leaves it
    public void reset() throws Exception {
        r.reset();
        r.setFocus("DATABASE");
        r.run();
        r.setFocus("DATABASE-CHECK");
        r.run();
    }

    public int getId() { return id; }
    public Rete getRete() { return r; }
    public QueryBuilder getQueryBuilder() { return qb; }
}
