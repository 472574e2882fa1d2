/*
 * Opens server-sent event streams, each running a connect, read and wait loop on its own daemon
 * thread until it is closed or its listener declines a retry. Lines are parsed into data, event,
 * id and retry fields; a blank line dispatches the collected data to the listener as one message.
 * The listener controls the loop through the return values of onRetryError, onRetryTime and
 * onPreRetry.
 */
package nl.weldeno.slappshot.support.eventstream;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.EOFException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.model.api.nefub.v2.SseMessageResponseV2;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;

/**
 * Server-sent events over OkHttp. Each stream reads on its own thread; every message's data (a
 * JSON object, completed with the event's id and name) is handed over as an SseMessageResponseV2.
 * After an error or the end of the stream it waits the retry time and reconnects with the request
 * that the listener gives.
 */
public class OkSseCustomImplementation {

    /**
     * Used until the server sends a valid retry field that the listener accepts.
     */
    private static final long DEFAULT_RETRY_MILLISECONDS = 3000;

    /**
     * A read timeout of 0 disables timing out, so a quiet stream stays open.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    public ServerSentEventCustomImplementation newServerSentEvent(Request request, ServerSentEventCustomImplementation.Listener listener) {
        EventStream eventStream = new EventStream(request, listener);
        // The thread starts before the handle is returned, so callbacks may begin before the
        // caller holds the handle.
        eventStream.mThread.start();
        return eventStream;
    }

    private class EventStream implements ServerSentEventCustomImplementation {

        private final Request mOriginalRequest;
        private final Listener mListener;
        private final Thread mThread = new Thread(this::run, "sse");
        /**
         * Volatile because close runs on another thread while the loop reads these fields.
         */
        private volatile boolean mClosed;
        private volatile Call mCall;
        /**
         * mRetryMilliseconds and mLastId are touched only on the stream thread; the last id
         * persists across reconnects.
         */
        private long mRetryMilliseconds = DEFAULT_RETRY_MILLISECONDS;
        private String mLastId;

        EventStream(Request request, Listener listener) {
            mOriginalRequest = request;
            mListener = listener;
            // As a daemon thread, it does not keep the JVM running on its own.
            mThread.setDaemon(true);
        }

        @Override
        public void close() {
            // The flag is set first; cancelling the call makes a blocked execute or read throw,
            // and interrupting wakes the sleep between retries.
            mClosed = true;
            Call call = mCall;
            if (call != null) {
                call.cancel();
            }
            mThread.interrupt();
        }

        private void run() {
            Request request = mOriginalRequest;
            while (!mClosed && request != null) {
                Response response = null;
                try {
                    // Every connection, including retries, sends its URL through
                    // Constants.toServer.
                    mCall = mClient.newCall(request.newBuilder().url(Constants.toServer(request.url().toString())).build());
                    response = mCall.execute();
                    if (!response.isSuccessful()) {
                        // A non-2xx reply takes the same retry path as a network error, with the
                        // response passed to onRetryError.
                        throw new IOException("HTTP " + response.code());
                    }
                    mListener.onOpen(this, response);
                    read(response.body().source());
                    // read returns both when the server ends the stream and when the stream is
                    // closed, so a normal end also asks onRetryError.
                    throw new EOFException("Stream ended");
                } catch (IOException e) {
                    // Leaving here still runs the finally block, so the response is closed before
                    // onClosed is called.
                    if (mClosed || !mListener.onRetryError(this, e, response)) {
                        break;
                    }
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
                try {
                    Thread.sleep(mRetryMilliseconds);
                } catch (InterruptedException e) {
                    // An interrupt from close ends the loop without reconnecting.
                    break;
                }
                // The listener can rewrite the request; returning null ends the loop.
                request = mClosed ? null : mListener.onPreRetry(this, mOriginalRequest);
            }
            // Called once, on every path out of the loop.
            mListener.onClosed(this);
        }

        /** Reads the event stream format line by line until the stream ends. */
        private void read(BufferedSource source) throws IOException {
            StringBuilder data = new StringBuilder();
            String event = null;
            String line;
            while (!mClosed && (line = source.readUtf8Line()) != null) {
                if (line.isEmpty()) {
                    if (data.length() > 0) {
                        // Drops the newline added after the last data line, so "data: a", "data:
                        // b" and a blank line produce "a\nb".
                        data.setLength(data.length() - 1);
                        mListener.onMessage(this, message(mLastId, event, data.toString()));
                    }
                    data.setLength(0);
                    // The event name resets after each message, but the id does not.
                    event = null;
                    continue;
                }
                if (line.startsWith(":")) {
                    mListener.onComment(this, line.substring(1).trim());
                    continue;
                }
                int colon = line.indexOf(':');
                // For "data:x:y", field is "data" and value is "x:y"; a bare "data" line with no
                // colon gives an empty value.
                String field = colon < 0 ? line : line.substring(0, colon);
                String value = colon < 0 ? "" : line.substring(colon + 1);
                // Only one leading space is removed, so "data:  a" keeps " a".
                if (value.startsWith(" ")) {
                    value = value.substring(1);
                }
                switch (field) {
                    case "data":
                        data.append(value).append('\n');
                        break;
                    case "event":
                        event = value;
                        break;
                    case "id":
                        mLastId = value;
                        break;
                    case "retry":
                        try {
                            long milliseconds = Long.parseLong(value);
                            // The new time takes effect only if the listener accepts it.
                            if (mListener.onRetryTime(this, milliseconds)) {
                                mRetryMilliseconds = milliseconds;
                            }
                        } catch (NumberFormatException ignored) {
                            // not a number: ignored, as the format says
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        private SseMessageResponseV2 message(String id, String event, String data) {
            JsonObject json;
            try {
                json = JsonParser.parseString(data).getAsJsonObject();
            } catch (RuntimeException e) {
                json = new JsonObject();
                json.addProperty("element", data);
            }
            // An id or event already in the JSON takes precedence over the stream's id and event
            // fields.
            if (!json.has("id") && id != null) {
                json.addProperty("id", id);
            }
            if (!json.has("event") && event != null) {
                json.addProperty("event", event);
            }
            return new Gson().fromJson(json, SseMessageResponseV2.class);
        }
    }
}
