// Stand-in for the early JSR-223 API (javax.script.http.HttpScriptContext): a script context
// bound to one servlet request and its response.
package javax.script.http;

import javax.script.ScriptContext;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HttpScriptContext extends ScriptContext {

    void initialize(Servlet servlet, HttpServletRequest req, HttpServletResponse res)
        throws ServletException;

    Servlet getServlet();

    HttpServletRequest getRequest();

    HttpServletResponse getResponse();
}
