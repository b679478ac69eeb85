package com.sun.script.invocation;

/**
 * Invocation support; holds the debug output of this package, which is off unless the system
 * property com.sun.script.invocation.debug is true.
 */
public class Invoker {

    /**
     * Read once when the class loads, so setting the property afterwards changes nothing. The
     * field is not final, so code in this package can still switch it.
     */
    static boolean debug = Boolean.getBoolean("com.sun.script.invocation.debug");

    public static void dbgPrint(String msg) {
        if (debug) {
            System.err.println(msg);
        }
    }
}
