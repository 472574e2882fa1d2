package nl.weldeno.slappshot.support.request;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A request that hands over the raw response and keeps it in the cache under its URL, whatever the server's
 * cache headers say: fresh for a few minutes (soft TTL), kept for a day (TTL) to show while offline.
 */
public class CacheRequest<T> extends Request<NetworkResponse> {

    private static final long CACHE_HIT_BUT_REFRESHED = 3 * 60 * 1000;
    private static final long CACHE_EXPIRED = 24 * 60 * 60 * 1000;

    private final Response.Listener<NetworkResponse> mListener;

    public CacheRequest(Context context, int method, String url, Response.Listener<NetworkResponse> listener,
                        Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null) {
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
        }
        long now = System.currentTimeMillis();
        entry.softTtl = now + CACHE_HIT_BUT_REFRESHED;
        entry.ttl = now + CACHE_EXPIRED;
        return Response.success(response, entry);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
