package com.sun.script.php;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

public class PHPServletTest {

    @Test
    public void servesPhpPageWithQueryAndAnswers404ForMissingPage() throws Exception {
        Path root = Files.createTempDirectory("php-pages");
        Files.write(root.resolve("hello.php"), ("<?php echo 'Hello ', $_GET['name'], ' at ',"
            + " $_SERVER['REQUEST_URI'], ' ', 6*7; ?>").getBytes(StandardCharsets.UTF_8));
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
                assertEquals("Hello Ann at /hello.php 42", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            c = (HttpURLConnection) new URL(base + "/missing.php").openConnection();
            assertEquals(404, c.getResponseCode());
        } finally {
            server.stop();
        }
    }
}
