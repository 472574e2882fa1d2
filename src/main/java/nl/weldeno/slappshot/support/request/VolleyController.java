/*
 * getInstance keeps one VolleyController for the application context, whose started queue reads
 * and writes the disk cache and sends requests through Stack, which passes every URL through
 * Constants.toServer. When the server property is set, the constructor also installs a Picasso
 * instance that rewrites image URLs the same way, so lists load their images from the same server.
 */
package nl.weldeno.slappshot.support.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.application.Constants;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * The app's one Volley request queue, with its disk cache in the cache folder of the app.
 */
public class VolleyController {

    public static final int CACHE_SIZE = 1024 * 1024 * 5; // 5MB cap, as the push service reads it

    private static VolleyController mInstance;
    private final Context mContext;
    private final RequestQueue mRequestQueue;

    private VolleyController(Context context) {
        mContext = context;
        // The cache is capped at 5 * 1024 * 1024 = 5,242,880 bytes in the app's cache folder.
        BufferedDiskBasedCache cache = new BufferedDiskBasedCache(context.getCacheDir(), CACHE_SIZE);
        Network network = new BasicNetwork(new Stack());
        mRequestQueue = new RequestQueue(cache, network);
        // Without start no dispatcher runs and added requests would never be sent.
        mRequestQueue.start();
        // Only with the server property set are image URLs rewritten; otherwise Picasso.get()
        // builds its default instance.
        if (System.getProperty(Constants.SERVER_PROPERTY) != null) {
            try {
                Picasso.setSingletonInstance(new Picasso.Builder(context)
                        .requestTransformer(request -> request.buildUpon()
                                .setUri(Uri.parse(Constants.toServer(request.uri.toString()))).build())
                        .build());
            } catch (IllegalStateException alreadySet) {
                // Picasso was used before the first request: it keeps its own instance
            }
        }
    }

    /**
     * HurlStack with the server setting. The JVM's HttpURLConnection, unlike Android's, refuses PATCH:
     * those requests go through OkHttp (which Android's HttpURLConnection is built on).
     */
    private static final class Stack extends HurlStack {
        private final OkHttpClient mClient = new OkHttpClient();

        Stack() {
            // The HurlStack URL rewriter maps each request URL through Constants.toServer before
            // connecting.
            super(Constants::toServer);
        }

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            // Every other method takes the normal HurlStack path.
            if (request.getMethod() != Request.Method.PATCH) {
                return super.executeRequest(request, additionalHeaders);
            }
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(Constants.toServer(request.getUrl()));
            // The request's own headers go in first, then additionalHeaders overwrite any with the
            // same name.
            Map<String, String> headers = new HashMap<>(request.getHeaders());
            headers.putAll(additionalHeaders);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            // A request without a body sends an empty one, as OkHttp's patch needs a body.
            builder.patch(RequestBody.create(body != null ? body : new byte[0], MediaType.parse(request.getBodyContentType())));
            okhttp3.Response response = mClient.newCall(builder.build()).execute();
            List<Header> responseHeaders = new ArrayList<>();
            for (kotlin.Pair<? extends String, ? extends String> header : response.headers()) {
                responseHeaders.add(new Header(header.getFirst(), header.getSecond()));
            }
            ResponseBody responseBody = response.body();
            // The OkHttp response is handed to Volley as an HttpResponse with its code, headers,
            // length and body stream.
            return new HttpResponse(response.code(), responseHeaders, (int) responseBody.contentLength(), responseBody.byteStream());
        }
    }

    public static synchronized VolleyController getInstance(Context context) {
        // one instance per application (a host that runs the app anew gets a new one)
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new VolleyController(context.getApplicationContext());
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
