// Stand-in for the early JSR-223 API (javax.script.http.HttpScriptServlet): a servlet that
// evaluates the requested script file with an engine and context from its subclass, the
// context's writer taking the output; a missing script file answers 404.
package javax.script.http;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class HttpScriptServlet extends HttpServlet {

    public abstract HttpScriptContext getContext(HttpServletRequest req, HttpServletResponse res)
        throws ServletException;

    public abstract ScriptEngine getEngine(HttpServletRequest req);

    public abstract void releaseEngine(ScriptEngine engine);

    public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
        String file = getServletContext().getRealPath(path);
        if (file == null || !new File(file).isFile()) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, path);
            return;
        }
        res.setContentType("text/html");
        HttpScriptContext context = getContext(req, res);
        ScriptEngine engine = getEngine(req);
        try (Reader reader = new FileReader(file)) {
            engine.eval(reader, context);
        } catch (ScriptException e) {
            throw new ServletException(e);
        } finally {
            releaseEngine(engine);
        }
    }
}
