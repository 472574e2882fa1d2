package nl.weldeno.slappshot.support.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.squareup.picasso.Picasso;

import nl.weldeno.slappshot.application.Constants;

/**
 * The app's one Volley request queue, with its disk cache in the cache folder of the app.
 */
public class VolleyController {

    private static final int CACHE_SIZE = 1024 * 1024 * 5; // 5MB cap, as the push service reads it

    private static VolleyController mInstance;
    private final Context mContext;
    private final RequestQueue mRequestQueue;

    private VolleyController(Context context) {
        mContext = context;
        BufferedDiskBasedCache cache = new BufferedDiskBasedCache(context.getCacheDir(), CACHE_SIZE);
        Network network = new BasicNetwork(new HurlStack(Constants::toServer));
        mRequestQueue = new RequestQueue(cache, network);
        mRequestQueue.start();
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
