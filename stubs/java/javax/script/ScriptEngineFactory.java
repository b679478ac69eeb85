// Stand-in for the early JSR-223 API (javax.script.ScriptEngineFactory): engine info plus the
// creation of an engine.
package javax.script;

public interface ScriptEngineFactory extends ScriptEngineInfo {

    ScriptEngine getScriptEngine();
}
