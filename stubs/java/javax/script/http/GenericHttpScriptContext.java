// Stand-in for the early JSR-223 API (javax.script.http.GenericHttpScriptContext): the plain
// HttpScriptContext. It starts with no namespaces (the engine then uses its own) and writes to
// the response's writer.
package javax.script.http;

import java.io.IOException;
import java.io.Writer;

import javax.script.GenericScriptEngine;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GenericHttpScriptContext extends GenericScriptEngine.Context
    implements HttpScriptContext {

    private Servlet servlet;
    private HttpServletRequest request;
    private HttpServletResponse response;
    private Writer writer;

    public void initialize(Servlet servlet, HttpServletRequest req, HttpServletResponse res)
        throws ServletException {
        this.servlet = servlet;
        this.request = req;
        this.response = res;
    }

    public Servlet getServlet() {
        return servlet;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public Writer getWriter() {
        if (writer == null) {
            try {
                writer = response.getWriter();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return writer;
    }

    public void setWriter(Writer writer) {
        this.writer = writer;
    }
}
