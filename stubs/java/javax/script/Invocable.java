// Stand-in for the early JSR-223 API (javax.script.Invocable): calls into script functions.
package javax.script;

public interface Invocable {

    Object call(String name, Object[] args) throws ScriptException, NoSuchMethodException;

    Object call(String name, Object thiz, Object[] args)
        throws ScriptException, NoSuchMethodException;

    Object getInterface(Class clasz);
}
