// Stand-in for the early JSR-223 API (javax.script.Namespace), which no registry serves; the
// JDK's javax.script differs. A Namespace is a Map of script variables, String-keyed by use.
package javax.script;

import java.util.Map;

public interface Namespace extends Map {
}
