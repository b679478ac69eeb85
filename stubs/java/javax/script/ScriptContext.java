// Stand-in for the early JSR-223 API (javax.script.ScriptContext): namespaces by scope and the
// writer that scripts print to.
package javax.script;

import java.io.Writer;

public interface ScriptContext {

    int ENGINE_SCOPE = 100;

    int GLOBAL_SCOPE = 200;

    Namespace getNamespace(int scope);

    void setNamespace(Namespace n, int scope);

    Writer getWriter();

    void setWriter(Writer writer);
}
