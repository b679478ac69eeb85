// Stand-in for the early JSR-223 API (javax.script.ScriptEngineInfo): what an engine and its
// language are.
package javax.script;

public interface ScriptEngineInfo {

    String getName();

    String getEngineName();

    String getEngineVersion();

    String getLanguageName();

    String getLanguageVersion();

    String[] getExtensions();

    String[] getMimeTypes();

    String[] getNames();

    Object getParameter(String key);

    String getMethodCallSyntax(String obj, String method, String[] args);

    String getOutputStatement(String toDisplay);

    String getProgram(String[] statements);
}
