/*
 * Serves PHP scripts through HttpScriptServlet: each request gets a GenericHttpScriptContext and a
 * new PHPScriptEngine. The native runtime is initialized when the class loads and is terminated in
 * destroy, and init may pause first as set by the com.sun.php.pause property.
 */
package com.sun.script.php;

import javax.script.ScriptEngine;
import javax.script.http.GenericHttpScriptContext;
import javax.script.http.HttpScriptContext;
import javax.script.http.HttpScriptServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PHPServlet extends HttpScriptServlet {

    static {
	PHPBridge.init();
    }

    private ServletConfig config;

    /**
     * Keeps the config itself so that getServletConfig can return it.
     */
    public void init(ServletConfig config) throws ServletException {
	PHPBridge.pause();
	this.config = config;
    }

    public void destroy() {
	PHPBridge.term();
    }

    public String getServletInfo() {
	return "PHPServlet";
    }

    public HttpScriptContext getContext(HttpServletRequest req,
					HttpServletResponse res)
	throws ServletException {
	HttpScriptContext ctxt = new GenericHttpScriptContext();
	ctxt.initialize(this, req, res);
	return ctxt;
    }

    public ServletConfig getServletConfig() {
	return config;
    }

    public ScriptEngine getEngine(HttpServletRequest req) {
	// Each engine is new, but engines on the same thread share that thread's engine-scope
	// namespace.
	return new PHPScriptEngine();
    }

    public void releaseEngine(ScriptEngine engine) {
	// A new engine is created per request; nothing to release.
    }
}
