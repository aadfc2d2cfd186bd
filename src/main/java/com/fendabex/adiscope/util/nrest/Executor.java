/*
 * Sends one POST whose path and form body were already resolved, then turns the status and text
 * into a Response. Text from a 2xx reply is converted to the body type, while any other code keeps
 * the raw text as the error body. Each run configures the connection from the owning NRest in a
 * fixed order: default headers first, then the interceptor, then the form is written.
 */
package com.fendabex.adiscope.util.nrest;

import android.os.Handler;
import android.os.Looper;

import com.fendabex.adiscope.core.common.AdiscopeLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One request of a service. It reads the base URL and headers of its NRest when it runs, so it can
 * be run again; {@link #executeAsync} runs it on a background thread and answers on the main thread.
 */
public class Executor<T> {
    private static final int TIMEOUT_MILLIS = 15000;

    private final NRest rest;
    private final String path;
    private final String form;
    private final Class<?> bodyType;

    Executor(NRest rest, String path, String form, Class<?> bodyType) {
        this.rest = rest;
        this.path = path;
        this.form = form;
        this.bodyType = bodyType;
    }

    @SuppressWarnings("unchecked")
    public Response<T> execute() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(rest.getBaseUrl() + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setDoOutput(true);
            for (Map.Entry<String, String> header : rest.getDefaultHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // The interceptor runs after the default headers, so it can overwrite them. It also
            // runs before the output stream opens, because HttpURLConnection rejects request
            // properties once it has connected.
            if (rest.getConnectionInterceptor() != null) {
                rest.getConnectionInterceptor().intercept(conn);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            boolean successful = Response.isSuccessful(code);
            // The body is read from the input stream for 2xx codes and from the error stream
            // otherwise. The error stream can be null when the reply has no body, and read then
            // yields "".
            String text = read(successful ? conn.getInputStream() : conn.getErrorStream());
            if (rest.isShowDebugLog()) {
                AdiscopeLog.debug("POST " + path + " -> " + code);
            }
            if (!successful) {
                return new Response<>(code, null, text);
            }
            // Both a Void body type and an empty reply give a null body without calling the
            // converter. Any other type goes through the converter set on NRest.
            T body = bodyType == Void.class || text.isEmpty() ? null : (T) rest.getBodyConverter().convert(bodyType, text);
            return new Response<>(code, body, null);
        } finally {
            // Runs whether the write, the read or the conversion threw.
            conn.disconnect();
        }
    }

    /**
     * Each call starts its own thread. Any exception from execute, including one thrown by the
     * converter, reaches onFailure, and both callbacks are posted to the main looper, so a test
     * must idle that looper before it sees them.
     */
    public void executeAsync(Callback<T> callback) {
        new Thread(() -> {
            Handler main = new Handler(Looper.getMainLooper());
            try {
                Response<T> response = execute();
                main.post(() -> callback.onResponse(this, response));
            } catch (Exception e) {
                main.post(() -> callback.onFailure(this, e));
            }
        }, "nrest").start();
    }

    /**
     * Closes the stream it is given, and returns "" for null so that a missing error body reads as
     * empty text.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
