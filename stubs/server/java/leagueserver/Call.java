/*
 * Stand-in for the league server, for runs and tests on this machine only: one request and its
 * answer (query parameters, body, JSON/bytes replies).
 */
package leagueserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Call {

    /** Thrown by a handler to answer with an error status. */
    public static final class Failure extends RuntimeException {
        final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpExchange mExchange;
    private final Map<String, String> mQuery = new LinkedHashMap<>();
    private String mBody;
    private boolean mSent;

    Call(HttpExchange exchange) {
        mExchange = exchange;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                mQuery.putIfAbsent(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public HttpExchange exchange() {
        return mExchange;
    }

    public String method() {
        return mExchange.getRequestMethod();
    }

    public String path() {
        return mExchange.getRequestURI().getPath();
    }

    /** The first value of a query parameter, or null. */
    public String query(String name) {
        return mQuery.get(name);
    }

    /** The query parameter, or a 400 answer when it is missing or empty. */
    public String required(String name) {
        String value = mQuery.get(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, "Missing parameter " + name);
        }
        return value;
    }

    public Map<String, String> queryMap() {
        return mQuery;
    }

    public String body() throws IOException {
        if (mBody == null) {
            mBody = new String(mExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        return mBody;
    }

    /** The body as a JSON object, or a 400 answer. */
    public JsonObject bodyJson() throws IOException {
        try {
            return JsonParser.parseString(body()).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(400, "Body is not a JSON object");
        }
    }

    public void requireMethod(String method) {
        if (!method.equalsIgnoreCase(method())) {
            throw new Failure(405, "Use " + method);
        }
    }

    public void json(JsonElement json) throws IOException {
        json(200, json);
    }

    public void json(int status, JsonElement json) throws IOException {
        bytes(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void html(String html) throws IOException {
        bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public void bytes(int status, String contentType, byte[] data) throws IOException {
        mSent = true;
        mExchange.getResponseHeaders().set("Content-Type", contentType);
        mExchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = mExchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** Answers {"error":{"Code":status,"Message":message}} unless an answer was already sent. */
    void error(int status, String message) {
        if (mSent) return;
        JsonObject error = new JsonObject();
        error.addProperty("Code", status);
        error.addProperty("Message", message);
        JsonObject root = new JsonObject();
        root.add("error", error);
        try {
            json(status, root);
        } catch (IOException ignored) {
            // the client went away
        }
    }
}
