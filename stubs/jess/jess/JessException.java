// Stand-in for the Jess rule engine (not Jess itself; see README): the error of the engine.
package jess;

public class JessException extends Exception {
    public JessException(String message) {
        super(message);
    }

    JessException(String message, Throwable cause) {
        super(message, cause);
    }
}
