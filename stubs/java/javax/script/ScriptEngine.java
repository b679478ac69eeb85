// Stand-in for the early JSR-223 API (javax.script.ScriptEngine).
package javax.script;

import java.io.Reader;

public interface ScriptEngine {

    Object eval(String script) throws ScriptException;

    Object eval(String script, ScriptContext context) throws ScriptException;

    Object eval(Reader reader, ScriptContext context) throws ScriptException;

    void put(String key, Object value);

    ScriptContext getContext();

    Namespace createNamespace();

    Namespace getNamespace(int scope);

    void setNamespace(Namespace n, int scope);

    ScriptEngineFactory getFactory();
}
