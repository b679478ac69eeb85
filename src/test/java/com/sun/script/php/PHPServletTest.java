/*
 * Tests PHPServlet end to end in an embedded Jetty server serving a page from a temporary
 * directory. It also tests the PHPBridge helpers that read a POST body and turn PHP status lines
 * into response calls, using hand-made request and response proxies that need no server.
 */
package com.sun.script.php;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

public class PHPServletTest {

    @Test
    public void servesPhpPageWithQueryAndAnswers404ForMissingPage() throws Exception {
        // The page echoes a query parameter, the request URI and 6*7, so one response shows that
        // GET data, server variables and evaluation all work.
        Path root = Files.createTempDirectory("php-pages");
        Files.write(root.resolve("hello.php"), ("<?php echo 'Hello ', $_GET['name'], ' at ',"
            + " $_SERVER['REQUEST_URI'], ' ', 6*7; ?>").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port. The real port is read from the connector after
        // start.
        Server server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        context.setResourceBase(root.toString());
        context.addServlet(PHPServlet.class, "*.php");
        server.setHandler(context);
        server.start();
        try {
            String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            HttpURLConnection c = (HttpURLConnection) new URL(base + "/hello.php?name=Ann").openConnection();
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                // REQUEST_URI holds only the path here, "/hello.php", without the query string.
                assertEquals("Hello Ann at /hello.php 42", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            c = (HttpURLConnection) new URL(base + "/missing.php").openConnection();
            // A page missing from the resource base answers 404.
            assertEquals(404, c.getResponseCode());
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void postBodyIsReadWholeAndOnlyErrorStatusLinesSendAnErrorPage() throws Exception {
        byte[] body = "name=Ann&city=Paris&lang=en".getBytes(StandardCharsets.UTF_8);
        // The body arrives as a network delivers it, a few bytes a read.
        ServletInputStream in = new ServletInputStream() {
            int pos;

            public int read() {
                return pos < body.length ? body[pos++] : -1;
            }

            public int read(byte[] b, int off, int len) {
                // At most four bytes a read, so the 27-byte body takes seven reads (six of 4
                // bytes, then 3).
                int n = Math.min(Math.min(len, 4), body.length - pos);
                // With no bytes left, -1 marks the end of the stream.
                if (n <= 0) {
                    return -1;
                }
                System.arraycopy(body, pos, b, off, n);
                pos += n;
                return n;
            }

            public boolean isFinished() {
                return pos == body.length;
            }

            public boolean isReady() {
                return true;
            }

            public void setReadListener(ReadListener listener) {
            }
        };
        // Every method of this request returns the stream, so only getInputStream gives a
        // meaningful answer.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletRequest.class}, (p, m, a) -> in);
        byte[] read = new byte[body.length];
        // readPostHelper must keep reading across short reads until all 27 bytes are in.
        assertEquals(body.length, PHPBridge.readPostHelper(req, read, body.length));
        assertArrayEquals(body, read);

        List<String> calls = new ArrayList<>();
        // The response records each method name with its arguments and returns null.
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletResponse.class}, (p, m, a) -> {
                calls.add(m.getName() + Arrays.toString(a));
                return null;
            });
        // A 301 line becomes setStatus, a 200 line makes no call, and a 404 line becomes sendError
        // with its reason phrase.
        PHPBridge.headerHelper(res, "HTTP/1.1 301 Moved Permanently", true);
        PHPBridge.headerHelper(res, "HTTP/1.1 200 OK", true);
        PHPBridge.headerHelper(res, "HTTP/1.1 404 Not Found", true);
        // The recorded calls show that only 404, an error status, sends an error page.
        assertEquals(Arrays.asList("setStatus[301]", "sendError[404, Not Found]"), calls);
    }
}
