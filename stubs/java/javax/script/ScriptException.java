// Stand-in for the early JSR-223 API (javax.script.ScriptException): the error of a script.
package javax.script;

public class ScriptException extends Exception {

    public ScriptException(String message) {
        super(message);
    }

    public ScriptException(Exception e) {
        super(e);
    }
}
