/*
 * Loads JSON through VolleyController's request queue with CacheRequest and checks where each
 * answer comes from. The first load comes from the network, a repeat load comes from the cache
 * with zero network time, and a failing load reaches the error listener with status 404. It also
 * checks that a BufferedDiskBasedCache opened on the app's cache folder lists the loaded URL.
 */
package nl.weldeno.slappshot.support.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.weldeno.slappshot.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class CacheRequestTest extends AppTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    private List<NetworkResponse> load(String url, List<VolleyError> errors) {
        // Copy-on-write lists can be read by the polling test while the listeners add to them.
        List<NetworkResponse> responses = new CopyOnWriteArrayList<>();
        VolleyController.getInstance(context).addToRequestQueue(
                new CacheRequest<NetworkResponse>(context, Request.Method.GET, url, responses::add, errors::add));
        return responses;
    }

    @Test
    public void leagueJsonComesFromTheServerThenFromTheCache() throws Exception {
        String url = "https://nefub.nl/API/season.php?id=0";
        List<VolleyError> errors = new CopyOnWriteArrayList<>();
        List<NetworkResponse> first = load(url, errors);
        waitFor(() -> !first.isEmpty());
        // A positive network time shows that this first answer came over the network.
        assertTrue(first.get(0).networkTimeMs > 0);
        assertNotNull(new JSONObject(new String(first.get(0).data, "UTF-8")).getString("Name"));

        // the entry is stored under the URL, fresh: the next load is answered by the cache alone
        assertNotNull(VolleyController.getInstance(context).getRequestQueue().getCache().get(url));
        List<NetworkResponse> second = load(url, errors);
        waitFor(() -> !second.isEmpty());
        // Volley builds a cache hit's NetworkResponse with a network time of 0, so 0 here means no
        // network round trip took place.
        assertEquals(0, second.get(0).networkTimeMs);
        assertTrue(errors.isEmpty());

        // the push service lists the cached URLs from the same folder
        BufferedDiskBasedCache disk = new BufferedDiskBasedCache(context.getCacheDir(), 1024 * 1024 * 5);
        assertTrue(Arrays.asList(disk.getCachedURLs()).contains(url));
    }

    @Test
    public void failedRequestReachesTheErrorListener() {
        List<VolleyError> errors = new CopyOnWriteArrayList<>();
        // This id gets a 404 from the server, as the last assertion requires.
        List<NetworkResponse> responses = load("https://nefub.nl/API/game.php?id=999999", errors);
        waitFor(() -> !errors.isEmpty());
        // No success callback may fire for the failed request.
        assertTrue(responses.isEmpty());
        assertEquals(404, errors.get(0).networkResponse.statusCode);
    }
}
