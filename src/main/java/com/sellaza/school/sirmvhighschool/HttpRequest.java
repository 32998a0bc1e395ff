/*
 * Sends one form-encoded request over HttpURLConnection and returns the reply body as UTF-8 text.
 * The constructor opens the connection, prepare sets the method, withData builds the body and
 * sendAndReadString writes it, reads the whole answer and disconnects, so the calls go in that
 * order on one instance.
 */
package com.sellaza.school.sirmvhighschool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A plain HTTP request: the data is sent as a form-encoded body and the answer read as text.
 * A failure (no connection, an error status) throws.
 */
public class HttpRequest {
    /**
     * prepare passes method.name() as the HTTP verb, so each constant must be spelled as the verb
     * it sends.
     */
    public enum Method { POST }

    private final HttpURLConnection connection;
    private String data = "";

    public HttpRequest(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
    }

    public HttpRequest prepare(Method method) throws IOException {
        connection.setRequestMethod(method.name());
        return this;
    }

    public HttpRequest withData(HashMap<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // '&' goes only between pairs; e.g. {a=1, b=x y} gives a=1&b=x+y, in the HashMap's
            // iteration order.
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        data = body.toString();
        return this;
    }

    public String sendAndReadString() throws IOException {
        // Without a withData call the body is the empty string.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data.getBytes("UTF-8"));
        }
        // getInputStream throws IOException for an error status such as 404, which is how that
        // failure reaches the caller; the finally disconnects in every case.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) text.write(buffer, 0, n);
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
