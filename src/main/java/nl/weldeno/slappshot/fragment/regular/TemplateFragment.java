package nl.weldeno.slappshot.fragment.regular;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.support.request.CacheRequest;
import nl.weldeno.slappshot.support.request.VolleyController;

/**
 * A Template Fragment defines the basic framework for fragments with specific content
 *
 */
public abstract class TemplateFragment extends Fragment {
    public static final String TAG = TemplateFragment.class.getSimpleName();

    public Context mContext;
    Toolbar toolbar;
    String fragmentName;
    String downloadLink;

    /**
     * Each Fragment should create its own view.
     */
    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Each Fragment should have a method updateFragmentView: The method should
     * update <i>fragmentView</i> to make it reflect the downloaded data.
     */
    public abstract void updateFragmentView(String string, Integer steps);

    /**
     * Each Fragment should have a method updateErrorView: The method should
     * update <i>fragmentView</i> to provide an error message for the user
     */
    public abstract void updateErrorView(Exception error);


    /**
     * Load the data from cache and network and update the view
     */
    public void loadDataAndUpdateView() {

        // Without a downloadLink nothing loads and no callback runs, so the progress bar never
        // goes away.
        if(downloadLink != null) {
            /*
             * Use the updateFragmentView method from cache
             */
            Cache cache = VolleyController.getInstance(mContext).getRequestQueue().getCache();
            // downloadLink is the cache key. The cache pass finds an entry only if the request was
            // stored under that same string.
            Cache.Entry entry = cache.get(downloadLink);
            if (entry != null) {
                // Read out the entry time-to-live
                long ttl = entry.softTtl;
                // Are we still in the time-to-live?
                int steps = 1;
                // softTtl is an absolute wall-clock time in milliseconds. E.g. softTtl 1000 with
                // the current time 2000 is stale and gives step 1. A later softTtl gives step 2.
                if (ttl > System.currentTimeMillis()) {
                    steps = 2;
                }
                try {
                    // Cached bytes are always decoded as UTF-8, while the network path uses the
                    // charset from the response headers.
                    String data = new String(entry.data, "UTF-8");
                    /*
                     * Only perform updateFragmentView if isAdded() TRUE
                     * This avoids Fragment <fragment> not currently in the FragmentManager
                     */
                    if (isAdded()) {
                        Log.d(TAG,downloadLink+" - Fragment is added to Activity. Update the updateFragmentView from cache");
                        updateFragmentView(data, steps);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Retrieve the JSON
            CacheRequest jsonObjectRequest = new CacheRequest<>(
                    mContext, Request.Method.GET, downloadLink,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse resp) {
                            try {
                                // Load the bytes into a string
                                String data = new String(resp.data, HttpHeaderParser.parseCharset(resp.headers));
                                // Were we able to download?
                                if (resp.networkTimeMs != 0) {

                                    /*
                                     * Only perform updateFragmentView if isAdded() TRUE
                                     * This avoids Fragment <fragment> not currently in the FragmentManager
                                     */
                                    if (isAdded()) {
                                        // Call the template method
                                        updateFragmentView(data, 2);
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            /*
                             * Only perform updateErrorView if isAdded() TRUE
                             * This avoids Fragment <fragment> not currently in the FragmentManager
                             */
                            if (isAdded()) {
                                // Call the template method
                                updateErrorView(error);
                            }
                        }
                    });
            VolleyController.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
        }
    }

    // Update the current tab name upon new visibility state
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Only when this page becomes visible is the shared currentTab label set to fragmentName.
        // If the activity lacks that view, the exception is ignored.
        if (menuVisible && getActivity() != null) {
            try {
                // Update the tab
                TextView tabTextView = getActivity().findViewById(R.id.currentTab);
                tabTextView.setText(fragmentName);
            } catch (Exception e) {
                // This object does not exist
            }
        }
    }

    public void setToolbarTitle(String title) {
        if(getActivity() != null) {
            // toolbar must have been assigned in the subclass's onCreateView before this is
            // called. An unchanged title is not set again.
            if (title != null && !toolbar.getTitle().equals(title)) {
                toolbar.setTitle(title);
            }
        }
    }

    public void setObjectName(String name) {
        if(getActivity() != null) {
            if (name != null) {
                TextView objectName = getActivity().findViewById(R.id.objectName);
                // Setting the text is skipped when it already matches, so repeated updates from
                // cache and network leave the view alone.
                if(!name.equals(objectName.getText())) {
                    objectName.setText(name);
                }
            }
        }
    }


    public void setObjectDescription(String description) {
        if(getActivity() != null) {
            if (description != null) {
                TextView objectDescription = getActivity().findViewById(R.id.objectDescription);
                if(!description.equals(objectDescription.getText())) {
                    objectDescription.setText(description);
                }
            }
        }
    }
}
