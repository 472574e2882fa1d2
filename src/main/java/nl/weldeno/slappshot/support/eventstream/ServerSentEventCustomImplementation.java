package nl.weldeno.slappshot.support.eventstream;

import nl.weldeno.slappshot.model.api.nefub.v2.SseMessageResponseV2;

import okhttp3.Request;
import okhttp3.Response;

/**
 * One open stream of server-sent events, made by OkSseCustomImplementation. It reconnects until
 * it is closed or its listener declines a retry.
 */
public interface ServerSentEventCustomImplementation {

    /** Stops the stream; the listener then gets onClosed. */
    void close();

    /** Called on the stream's own thread, not on the UI thread. */
    interface Listener {

        void onOpen(ServerSentEventCustomImplementation sse, Response response);

        void onMessage(ServerSentEventCustomImplementation sse, SseMessageResponseV2 message);

        void onComment(ServerSentEventCustomImplementation sse, String comment);

        /** The server asks for another reconnection time; true takes it over. */
        boolean onRetryTime(ServerSentEventCustomImplementation sse, long milliseconds);

        /** The connection failed or ended; true reconnects after the retry time. */
        boolean onRetryError(ServerSentEventCustomImplementation sse, Throwable throwable, Response response);

        void onClosed(ServerSentEventCustomImplementation sse);

        /** The request to reconnect with. */
        Request onPreRetry(ServerSentEventCustomImplementation sse, Request originalRequest);
    }
}
