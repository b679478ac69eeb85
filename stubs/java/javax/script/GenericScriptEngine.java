// Stand-in for the early JSR-223 API (javax.script.GenericScriptEngine): an engine base that
// holds a default context, whose engine scope is the namespace given to the constructor and
// whose writer is System.out; eval(String) goes to eval(Reader, ScriptContext).
package javax.script;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.Writer;

public abstract class GenericScriptEngine implements ScriptEngine {

    protected ScriptContext context;

    public GenericScriptEngine(Namespace n) {
        context = new Context();
        context.setNamespace(n, ScriptContext.ENGINE_SCOPE);
    }

    public Object eval(String script) throws ScriptException {
        return eval(new StringReader(script), context);
    }

    public void put(String key, Object value) {
        getNamespace(ScriptContext.ENGINE_SCOPE).put(key, value);
    }

    public ScriptContext getContext() {
        return context;
    }

    /** The plain context: one namespace for each scope and a writer. */
    public static class Context implements ScriptContext {
        private Namespace engineScope, globalScope;
        private Writer writer;

        public Namespace getNamespace(int scope) {
            if (scope == ENGINE_SCOPE) {
                return engineScope;
            } else if (scope == GLOBAL_SCOPE) {
                return globalScope;
            }
            throw new IllegalArgumentException("Invalid scope value.");
        }

        public void setNamespace(Namespace n, int scope) {
            if (scope == ENGINE_SCOPE) {
                engineScope = n;
            } else if (scope == GLOBAL_SCOPE) {
                globalScope = n;
            } else {
                throw new IllegalArgumentException("Invalid scope value.");
            }
        }

        public Writer getWriter() {
            if (writer == null) {
                writer = new PrintWriter(System.out, true);
            }
            return writer;
        }

        public void setWriter(Writer writer) {
            this.writer = writer;
        }
    }
}
