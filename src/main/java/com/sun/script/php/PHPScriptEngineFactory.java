/*
 * Describes the PHP engine with its name, the extension "php", no MIME types and fixed parameter
 * values, and creates PHPScriptEngine instances. It also builds PHP source text: method calls,
 * echo statements and whole programs wrapped in PHP tags.
 */
package com.sun.script.php;

import com.sun.script.util.ScriptEngineInfoBase;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

public class PHPScriptEngineFactory extends ScriptEngineInfoBase 
    implements ScriptEngineFactory {
    
    public  String[] getExtensions() {
	return new String[] {"php"};
    }

    public String[] getMimeTypes() {
	return new String[0];
    }

    public  String[] getNames() {
	return new String[]{"php"};
    }

    /**
     * Any key other than the six listed throws IllegalArgumentException.
     */
    public Object getParameter(String key) {
	String s;
	if (key.equals("javax.script.name")) {
	    s = "php";
	} else if (key.equals("javax.script.engine")) {
	    s = "PHP";
	} else if (key.equals("javax.script.engine_version")) {
	    s = "1.0";
	} else if (key.equals("javax.script.language")) {
	    s = "PHP";
	} else if (key.equals("javax.script.language_version")) {
	    s = "5.01";
	} else if (key.equals("THREADING")) {
	    // Engines keep state (eval puts "context" in it) in a namespace per thread, so each
	    // thread's values stay apart.
	    s = "THREAD-ISOLATED";
	} else {
	    throw new IllegalArgumentException("Invalid key");
	}
	return s;
    }

    /**
     * If the native library cannot be linked, the stack trace is printed and null is returned
     * instead of an engine.
     */
    public ScriptEngine getScriptEngine() {
	PHPScriptEngine engine;
	try {
	    engine = new PHPScriptEngine();
	} catch (UnsatisfiedLinkError e) {
	    // do nothing - just return null
	    e.printStackTrace();
	    engine = null;
	}
	return engine;
    }
 
    public String getMethodCallSyntax(String obj, String method, 
        String[] args) {

	// Arguments are inserted verbatim: obj "a", method "f", args {"1","2"} give "$a->f(1,2)", and
	// no args give "$a->f()".
	String ret = "$" + obj + "->" + method + "(";
	int len = args.length;

	if (len == 0) {
	    ret = ret + ")";
	} else {
	    for(int i = 0; i < len; i++) {
	        ret = ret + args[i];
		if (i == len - 1) {
		    ret = ret + ")";
		} else {
		    ret = ret + ",";
		}
	    }
	}
	return ret;
    }

    public String getOutputStatement(String toDisplay) {
	return "echo(" + toDisplay + ")";
    }

    /**
     * {"echo 1","echo 2"} gives "<?php echo 1;echo 2;?>", and an empty array gives "<?php ?>".
     */
    public String getProgram(String[] statements) {
	int len = statements.length;
	// The statements are wrapped in the PHP open and close tags.
	String ret = "<?php ";

	for(int i = 0; i < len; i++) {
	    ret += statements[i] + ";";
	}

	return ret + "?>";
    }
}
