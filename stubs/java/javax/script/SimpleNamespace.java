// Stand-in for the early JSR-223 API (javax.script.SimpleNamespace): a Namespace backed by a
// HashMap.
package javax.script;

import java.util.HashMap;

public class SimpleNamespace extends HashMap implements Namespace {
}
