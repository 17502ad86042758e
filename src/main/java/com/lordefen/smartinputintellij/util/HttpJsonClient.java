/*
 * Sends JSON over HttpURLConnection with 5-second connect and read timeouts and decodes replies
 * with fastjson. fetchJson does a GET and lets failures escape as IOException. postJson posts the
 * body as UTF-8 JSON and, instead of throwing, returns an unsuccessful instance of the requested
 * Result type. Both methods set up the connection through open, read it through read, which
 * accepts only HTTP 200, and disconnect in a finally block.
 */
package com.lordefen.smartinputintellij.util;

import com.alibaba.fastjson.JSON;
import com.lordefen.smartinputintellij.model.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * JSON over HTTP: GET for the remote config, POST for the service requests.
 */
public class HttpJsonClient {
    /**
     * The connect and read limits apply separately, and the read limit covers each wait for data,
     * so a whole exchange can take longer than 5000 ms.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    /**
     * Returns null for an empty body; a failed request throws.
     */
    public static <T> T fetchJson(String url, Class<T> type) throws IOException {
        HttpURLConnection conn = open(url, "GET");
        try {
            return JSON.parseObject(read(conn), type);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * A request that fails answers with an unsuccessful result carrying the error.
     */
    public static <T extends Result> T postJson(String url, Object body, Class<T> type) {
        try {
            HttpURLConnection conn = open(url, "POST");
            try {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body must be fully written before read asks for the response code, because
                // the connection sends the request at that point.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
                }
                T result = JSON.parseObject(read(conn), type);
                if (result != null) {
                    return result;
                }
                return failed(type, "empty response");
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            // Catches any Exception, including a bad status or a JSON parse error, and passes its
            // toString as the message.
            return failed(type, e.toString());
        }
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        // Any status other than 200, even 201 or 204, becomes an IOException naming the code and
        // URL; postJson turns it into a failed result.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode() + " " + conn.getURL());
        }
        try (InputStream in = conn.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    private static <T extends Result> T failed(Class<T> type, String message) {
        try {
            // Requires an accessible no-argument constructor on type. Without one, the
            // IllegalStateException escapes postJson, because the catch block that called failed
            // does not cover it.
            T result = type.getDeclaredConstructor().newInstance();
            result.setSuccess(false);
            result.setMessage(message);
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
