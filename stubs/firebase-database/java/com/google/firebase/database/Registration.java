// Part of a small stand-in for Firebase Realtime Database (com.google.firebase.database), which no
// package registry here serves: only the members the app uses, written from the app's callers.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One attached listener: a thread that reads the location (once), or follows it through the
 * server's event stream ("put" / "patch" of {"path", "data"}) and keeps its value, and tells the
 * listener on the main thread: the value when it changes, or the children added, changed, removed.
 * A lost connection is opened again after a second, as the real client reconnects.
 */
final class Registration implements Runnable {

    private final DatabaseReference mReference;
    private final ValueEventListener mValueListener;
    private final ChildEventListener mChildListener;
    private final boolean mOnce;
    private volatile boolean mStopped;
    private volatile HttpURLConnection mConnection;
    private JsonElement mValue;
    private boolean mDelivered;

    Registration(DatabaseReference reference, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
        mReference = reference;
        mValueListener = valueListener;
        mChildListener = childListener;
        mOnce = once;
    }

    boolean isFor(String path, Object listener) {
        return mReference.path().equals(path) && (listener == mValueListener || listener == mChildListener);
    }

    void start() {
        Thread thread = new Thread(this, "database " + mReference.path());
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        mStopped = true;
        HttpURLConnection connection = mConnection;
        // closing waits for the reading thread: done beside the caller
        if (connection != null) new Thread(connection::disconnect).start();
    }

    @Override
    public void run() {
        while (!mStopped) {
            try {
                if (mOnce) {
                    HttpURLConnection connection = open(false);
                    String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                    update(JsonParser.parseString(body));
                    mReference.finished(this);
                    return;
                }
                follow(open(true));
            } catch (IOException | RuntimeException lost) {
                // not reachable or closed: try again unless stopped
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private HttpURLConnection open(boolean stream) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mReference.url()).openConnection();
        connection.setConnectTimeout(10000);
        if (stream) {
            connection.setRequestProperty("Accept", "text/event-stream");
            connection.setReadTimeout(60000);
        }
        mConnection = connection;
        if (mStopped) connection.disconnect();
        // A status other than 200, such as a refused read, is thrown here and retried a second
        // later in run, so in this stub it never reaches onCancelled. Firebase instead cancels the
        // listener with a permission error.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        return connection;
    }

    private void follow(HttpURLConnection connection) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        String event = null;
        StringBuilder data = new StringBuilder();
        for (String line; (line = in.readLine()) != null && !mStopped; ) {
            if (line.startsWith("event:")) {
                event = line.substring("event:".length()).trim();
            } else if (line.startsWith("data:")) {
                data.append(line.substring("data:".length()).trim());
            } else if (line.isEmpty() && event != null) {
                received(event, data.toString());
                event = null;
                data.setLength(0);
            }
        }
    }

    private void received(String event, String data) {
        if ("put".equals(event) || "patch".equals(event)) {
            JsonObject body = JsonParser.parseString(data).getAsJsonObject();
            JsonElement value = mValue == null ? JsonNull.INSTANCE : mValue.deepCopy();
            update(apply(value, body.get("path").getAsString(), body.get("data"), "patch".equals(event)));
        } else if ("cancel".equals(event) || "auth_revoked".equals(event)) {
            mStopped = true;
            DatabaseError error = new DatabaseError(data);
            post(() -> {
                if (mValueListener != null) mValueListener.onCancelled(error);
                else mChildListener.onCancelled(error);
            });
        }
    }

    /** The value after a put (or patch: children merged) of data at path below the root. */
    private static JsonElement apply(JsonElement root, String path, JsonElement data, boolean patch) {
        String[] keys = path.replaceAll("^/+|/+$", "").isEmpty() ? new String[0] : path.replaceAll("^/+|/+$", "").split("/+");
        if (keys.length == 0 && !patch) return data;
        if (!root.isJsonObject()) root = new JsonObject();
        JsonObject node = root.getAsJsonObject();
        int last = patch ? keys.length : keys.length - 1;
        for (int i = 0; i < last; i++) {
            if (!(node.get(keys[i]) instanceof JsonObject)) node.add(keys[i], new JsonObject());
            node = node.getAsJsonObject(keys[i]);
        }
        if (patch) {
            for (Map.Entry<String, JsonElement> child : data.getAsJsonObject().entrySet()) set(node, child.getKey(), child.getValue());
        } else {
            set(node, keys[keys.length - 1], data);
        }
        return root;
    }

    private static void set(JsonObject node, String key, JsonElement value) {
        if (value == null || value.isJsonNull()) node.remove(key);
        else node.add(key, value);
    }

    private void update(JsonElement value) {
        JsonElement old = mValue;
        mValue = value;
        String key = mReference.key();
        if (mValueListener != null) {
            if (mDelivered && value.equals(old)) return;
            mDelivered = true;
            DataSnapshot snapshot = new DataSnapshot(key, value);
            post(() -> mValueListener.onDataChange(snapshot));
            return;
        }
        JsonObject before = old instanceof JsonObject ? (JsonObject) old : new JsonObject();
        JsonObject after = value instanceof JsonObject ? (JsonObject) value : new JsonObject();
        String previous = null;
        for (Map.Entry<String, JsonElement> child : Values.children(after)) {
            DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
            String previousKey = previous;
            if (!before.has(child.getKey())) {
                post(() -> mChildListener.onChildAdded(snapshot, previousKey));
            } else if (!before.get(child.getKey()).equals(child.getValue())) {
                post(() -> mChildListener.onChildChanged(snapshot, previousKey));
            }
            previous = child.getKey();
        }
        for (Map.Entry<String, JsonElement> child : before.entrySet()) {
            if (!after.has(child.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                post(() -> mChildListener.onChildRemoved(snapshot));
            }
        }
    }

    /** Runs on the main thread, unless the listener was removed by then. */
    private void post(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mStopped) delivery.run();
        });
    }
}
