package com.talvefen.ree;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP helpers over HttpURLConnection. A GET that fails on the way (no connection, a broken
 * read, a server error) is tried again a few times and then given up with MaxRetriesException; a
 * malformed address or an answer refusing the request (4xx) throws IOException at once.
 */
public class HttpHelper {
    /**
     * There are three tries with a 500 ms pause after each failure, the last one included. A GET
     * that never connects therefore sleeps at least 1.5 s on top of the timeouts.
     */
    private static final int MAX_TRIES = 3;
    private static final int RETRY_DELAY = 500;
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public static class MaxRetriesException extends Exception {
        public MaxRetriesException(String url, Throwable cause) {
            super("Gave up after " + MAX_TRIES + " tries: " + url, cause);
        }
    }

    /**
     * Returns the body of a GET of the url.
     */
    public static String GetResponse(String url) throws IOException, MaxRetriesException {
        IOException last = null;
        for (int i = 0; i < MAX_TRIES; i++) {
            try {
                return request(url, null);
            } catch (MalformedURLException | ClientException e) {
                throw e;
            } catch (IOException e) {
                last = e;
            }
            try {
                Thread.sleep(RETRY_DELAY);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new MaxRetriesException(url, last);
    }

    /**
     * The same GET, for the calls of engine 0.
     */
    public static String GetResponseAlpha(String url, Context context) throws IOException, MaxRetriesException {
        // context is not used.
        return GetResponse(url);
    }

    /**
     * Posts the pairs as an url-encoded form and returns the body. It is sent once: a post is not
     * repeated, so the server never stores it twice.
     */
    public static String Post(String url, Map<String, String> pairs) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        return request(url, form.toString().getBytes("UTF-8"));
    }

    private static String request(String url, byte[] form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body goes out with a fixed Content-Length and no buffering, so exactly
                // form.length bytes must be written.
                connection.setFixedLengthStreamingMode(form.length);
                OutputStream out = connection.getOutputStream();
                out.write(form);
                out.close();
            }
            int code = connection.getResponseCode();
            // Codes below 400 are read as a body. HttpURLConnection follows same-protocol
            // redirects itself.
            if (code >= 400 && code < 500) {
                throw new ClientException(code, url);
            }
            if (code >= 500) {
                throw new IOException("HTTP " + code + ": " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server names.
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including after a status exception is thrown.
            connection.disconnect();
        }
    }

    /**
     * The server refused the request; asking again gives the same answer.
     */
    private static class ClientException extends IOException {
        ClientException(int code, String url) {
            super("HTTP " + code + ": " + url);
        }
    }
}
