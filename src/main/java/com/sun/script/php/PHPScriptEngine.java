/*
 * Runs PHP scripts for the javax.script API by passing the reader, the context's writer, the
 * servlet objects of an HttpScriptContext and a namespace to PHPBridge.execute. The engine-scope
 * namespace lives in a static ThreadLocal, so every engine used on one thread shares that thread's
 * SimpleNamespace, while the global scope belongs to each engine instance. call hands a
 * PhpZvalProxy's native pointer to PHPBridge.invokeMethod, and resetRequest clears the native
 * request state and then drops proxy values from the thread's namespace.
 */
package com.sun.script.php;

import com.sun.script.util.InterfaceImplementor;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.script.GenericScriptEngine;
import javax.script.Invocable;
import javax.script.Namespace;
import javax.script.ScriptContext;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;
import javax.script.SimpleNamespace;
import javax.script.http.HttpScriptContext;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// PHP engine running scripts through the native PHPBridge;
// the engine scope is kept per thread.

public class PHPScriptEngine extends GenericScriptEngine 
    implements Invocable {
    
    /**
     * Shared by all engines; initialValue runs once per thread, at its first get, and creates that
     * thread's namespace.
     */
    private static ThreadLocal localScopes;

    private ScriptEngineFactory factory;

    private Namespace globalScope;

    private InterfaceImplementor implementor =  new InterfaceImplementor(this);

    static {
	// Initializing PHPBridge here loads the native library before any engine is built.
	PHPBridge.init();
 
        localScopes = new ThreadLocal() {
                public synchronized Object initialValue() {
                    return new SimpleNamespace();
                }
            };
    }

    public PHPScriptEngine() {
	// Two engines created on the same thread start with the same engine-scope namespace.
	super((Namespace)localScopes.get());
    }

    public Object eval(Reader reader, ScriptContext context) 
        throws ScriptException {

	HttpServletResponse response = null;
	HttpServletRequest request = null;
	Servlet servlet = null;
	// Stays true, and request, response and servlet stay null, unless the context is an
	// HttpScriptContext; it becomes the checkHttpHeaders argument of execute.
	boolean maintainState = true;
	HttpScriptContext hctxt;

	if (context instanceof HttpScriptContext) {
	    maintainState = false;
	    hctxt = (HttpScriptContext)context;
	    request = hctxt.getRequest();
	    response = hctxt.getResponse();
	    servlet = hctxt.getServlet();
	}

	put("context",context);
	try {
	    Namespace n = getRuntimeNamespace(context);
	    PHPBridge.execute(reader, context.getWriter(), request,
			      response, servlet, n, maintainState);
	    // Flushing makes the script's output reach the context's destination; this only happens
	    // when execute succeeds.
	    context.getWriter().flush();
	} catch (Exception e) {
	    // Exceptions are wrapped, and other Throwables such as Errors are wrapped in an Exception
	    // first.
	    throw new ScriptException(e);
	} catch (Throwable t) {
	    throw new ScriptException(new Exception(t));
	}
	// No script result is returned; output goes only to the writer.
	return null;
    }

    public Object eval(String script, ScriptContext context) 
        throws ScriptException {
	// Wrapping the string lets both eval forms share one execution path.
	StringReader reader = new StringReader(script);
	return eval(reader, context);
    }

    /**
     * Prefers the context's engine scope and falls back to this thread's namespace when the
     * context has none.
     */
    private Namespace getRuntimeNamespace(ScriptContext context) {
	Namespace ret;
 
        ret = context.getNamespace(ScriptContext.ENGINE_SCOPE);
	
	// fall back to the engine's own engine scope
	if (ret == null) {
	    ret = getNamespace(ScriptContext.ENGINE_SCOPE);
	}
        return ret;
    }

    // Default namespace is backed by a hash map
    public Namespace createNamespace() {
        return new SimpleNamespace();
    }

    public void setNamespace(Namespace n, int scope) {

	if (scope == ScriptContext.GLOBAL_SCOPE) {
	    // set the global namespace programatically
	    globalScope = n;
	} else if (scope == ScriptContext.ENGINE_SCOPE) {
	    // Only when the engine's context still holds this thread's namespace, compared by
	    // identity, is the context switched to n. Replacing the ThreadLocal then changes the
	    // engine scope for every engine on this thread.
	    ScriptContext ctxt = getContext();
	    if (ctxt.getNamespace(scope) == localScopes.get()) {
		context.setNamespace(n, scope);
	    }
	    localScopes.set(n);
	} else {
	    throw new IllegalArgumentException("Invalid scope value.");
	}
    }

    public Namespace getNamespace(int scope) {
	Namespace ret;
	if (scope == ScriptContext.GLOBAL_SCOPE) {
	    // Stays null until setNamespace is called with GLOBAL_SCOPE.
	    ret = globalScope;
	} else if (scope == ScriptContext.ENGINE_SCOPE) {
	    ret = (Namespace)localScopes.get();
	} else {
	    throw new IllegalArgumentException("Invalid scope value.");
	}
	return ret;
    }

    /**
     * Synchronized so that concurrent first calls build a single factory for this engine.
     */
    synchronized public ScriptEngineFactory getFactory() {
	if (factory == null) {
	    factory = new PHPScriptEngineFactory();
	}
	return factory;
    }

    public Object call(String name, Object[] args) 
	throws ScriptException, NoSuchMethodException {
	return call(name, null, args);
    }

    public Object call(String name, Object thiz, Object[] args)
	throws ScriptException, NoSuchMethodException {

	Object o = null;
	try {
	    long zvalPtr;
	    if (thiz == null) {
 		// Pointer 0 asks the native side for a global function rather than a method.
 		zvalPtr = 0;
	    } else {
		if (!(thiz instanceof PhpZvalProxy)) {
		    // Thrown inside the try, so callers receive it wrapped in a ScriptException.
		    throw new NoSuchMethodException();
		}
 		zvalPtr = ((PhpZvalProxy)thiz).getZvalPtr();
	    }
	    // Output of the call goes to System.out, not to a context writer.
	    o = PHPBridge.invokeMethod(new PrintWriter(System.out), zvalPtr,
                                       name, args);
	} catch (Exception e) {
	    throw new ScriptException(e);
	} catch (Throwable t) {
	    throw new ScriptException(new Exception(t));
	}
	return o;
    }

    public Object getInterface(Class clasz) {
	Object o = null;
	try {
	    // A ScriptException from the implementor yields null instead of an error.
	    o = implementor.getInterface(null, clasz);
	} catch (ScriptException e) {
	    // do nothing - just return null
	}
	return o;
    }

    public void resetRequest() throws Exception {
	try {
	    PHPBridge.resetRequest();

            // Clear the PhpZvalProxy objects from the namespace.
	    Namespace n = getNamespace(ScriptContext.ENGINE_SCOPE);
	    Set set = n.keySet();
            // Keys are collected first and removed afterwards, so the key set is not changed while
            // it is being iterated. Keys that are not Strings are left in place.
            Vector vecKeysToRemove = new Vector(100);
	    Iterator it = set.iterator();
	    while(it.hasNext()) {
		Object obj = it.next();
		if (obj instanceof String) {
		    String key = (String)obj;
		    Object objVal = n.get(key);
		    if (objVal instanceof PhpZvalProxy) {
                        vecKeysToRemove.add(key);
		    }
		}
	    }
            Enumeration e = vecKeysToRemove.elements();
            while(e.hasMoreElements()) {
                n.remove(e.nextElement());
            }
	} catch (Exception e) {
	    throw e;
	} catch (Throwable t) {
	    throw new Exception(t);
	}
    }
}
