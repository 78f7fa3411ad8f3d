// Stand-in for the Jess rule engine (not Jess itself; see README): a function written in Java.
package jess;

public interface Userfunction {
    /** The name the rule language calls it by. */
    String getName();

    /** vv.get(0) is the function's name, the evaluated arguments follow; null counts as nil. */
    Value call(ValueVector vv, Context c) throws JessException;
}
