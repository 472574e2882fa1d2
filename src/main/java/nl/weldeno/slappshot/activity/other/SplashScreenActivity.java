/*
 * Launch screen that does startup housekeeping and then opens the dashboard. onCreate registers
 * the notification channel and, at most once a week, asks a remote version endpoint whether the
 * installed build is outdated. It then starts a background pass over the stored nodes, compares
 * the stored version code with the installed one to set release flags and run one-time data
 * migrations, and asks for push registration when none is stored. A timer thread then reads the
 * release flags, passes them to DashboardActivity as extras and finishes this activity. The
 * attribute group "Release" is the shared state: onCreate and verwerkCall write it, and the timer
 * thread reads it.
 */
package nl.weldeno.slappshot.activity.other;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.dao.NotificationDao;
import nl.weldeno.slappshot.dao.RecentVisitedDao;
import nl.weldeno.slappshot.service.SlappshotFirebaseMessagingService;
import nl.weldeno.slappshot.support.database.StandardFunctions;
import nl.weldeno.slappshot.support.request.CacheRequest;
import nl.weldeno.slappshot.support.request.VolleyController;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    public static final String TAG = "SplashScreenActivity";
    /**
     * Request URL read by loadDataAndUpdateView, so it must be assigned before that method is
     * called.
     */
    String downloadLink;
    String registeredToken;
    /**
     * Set to this activity at the start of onCreate, before any StandardFunctions call uses it;
     * the timer thread later reassigns the same activity.
     */
    Context mContext;
    /**
     * True only when no release check date was stored yet, i.e. on the first launch; it suppresses
     * the "New Release" flag and is read again on the timer thread.
     */
    Boolean firstUse = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        createNotificationChannel();

        // Captured before the slow startup work so the timer thread can measure the minimum
        // display time from this point.
        final Calendar startTime = Calendar.getInstance();

        this.mContext = this;
        Long lastCheckTime;
        String lastCheckTimeString = StandardFunctions.loadAttributeValue(this, "Release", "New Release Check Date");
        // An empty check date means the app has never run; "0" as last check makes the difference
        // below the whole epoch time, so the version request always runs on first launch.
        if ("".equals(lastCheckTimeString)) {
            firstUse = true;
            lastCheckTimeString = "0";
        }
        lastCheckTime = Long.valueOf(lastCheckTimeString);
        Long currentTime = Calendar.getInstance().getTimeInMillis();
        String currentTimeAsString = currentTime + "";
        // The limit is 604,800,000 ms, small enough for int arithmetic not to overflow. The new
        // date is stored before the request is sent, so a request that fails still waits a full
        // week before the next attempt.
        if ((currentTime - lastCheckTime) > (1000 * 60 * 60 * 24 * 7)) { //7 dagen = 1000 mils * 60 seconde * 60 minuten * 24 uur * 7
            StandardFunctions.updateAttributeValue(this.mContext, "Release", "New Release Check Date", currentTimeAsString);
            downloadLink = "https://api.sportsapp.example/version";
            loadDataAndUpdateView();
        }

        // Runs doDatabaseChecks off the main thread while onCreate continues with the version
        // comparison below.
        DatabaseCheckTask databaseCheckTask = new DatabaseCheckTask();
        databaseCheckTask.execute();

        Boolean newReleaseAvailable = false;
        String newReleaseNumberString = StandardFunctions.loadAttributeValue(this.mContext, "Release", "Version");
        int oldReleaseNumber = 0;
        if (newReleaseNumberString.length() > 4) {
            newReleaseNumberString = newReleaseNumberString.substring(newReleaseNumberString.length() - 1);
        }
        // An empty stored version leaves oldReleaseNumber at 0.
        if (!"".equals(newReleaseNumberString)) {
            oldReleaseNumber = Integer.parseInt(newReleaseNumberString);
        }

        int newReleaseNumber = StandardFunctions.getAppVersionCode(this.mContext);

        // Example: stored version 11, installed code 12, not first use; "New Release" becomes
        // "true" and the Play Store flag is reset to "0" until verwerkCall writes a fresh value.
        if (newReleaseNumber > oldReleaseNumber && !firstUse) {
            StandardFunctions.updateAttributeValue(this.mContext, "Release", "New Release", "true");
            StandardFunctions.updateAttributeValue(this.mContext, "Release", "Version", Integer.toString(StandardFunctions.getAppVersionCode(this.mContext)));
            StandardFunctions.updateAttributeValue(this.mContext, "Release", "New Release Available", "0");
            newReleaseAvailable = true;
        } else {
            // The installed code is stored on both branches, so the comparison above fires only
            // once per upgrade.
            StandardFunctions.updateAttributeValue(this.mContext, "Release", "Version", Integer.toString(StandardFunctions.getAppVersionCode(this.mContext)));
        }
        if (newReleaseAvailable) {
            // One-time migration for the step to version 12: Recent Visited and Favorites nodes
            // whose Type is "Day" are renamed to "PlayingDay", e.g. an upgrade from 11 to 12 runs
            // it, from 12 to 13 does not.
            if (oldReleaseNumber < 12 && newReleaseNumber == 12) {
                List<HashMap<String, String>> nodeHashMapList = StandardFunctions.loadAllNodes(this.mContext);
                for (int i = 0; i < nodeHashMapList.size(); i++) {
                    HashMap nodeHashMap = nodeHashMapList.get(i);
                    HashMap nodeAttributeHashMap = StandardFunctions.loadAllAttributesFromNodeRowId(this.mContext, (String) nodeHashMap.get("_id"));
                    if ("Recent Visited".equals(nodeHashMap.get("type")) || "Favorites".equals(nodeHashMap.get("type"))) {
                        if ("Day".equals(nodeAttributeHashMap.get("Type"))) {
                            String nodeIdFromDetailsNodeType = (String) nodeHashMap.get("_id");
                            StandardFunctions.updateAttributeValueByNodeId(this.mContext, nodeIdFromDetailsNodeType, "Type", "PlayingDay");
                        }
                    }
                }
            }
            // For an upgrade from below 18 straight to 19, the "New Release" flag set above is
            // cleared again.
            if (oldReleaseNumber < 18 && newReleaseNumber == 19) { //NewsItems
                StandardFunctions.updateAttributeValue(this.mContext, "Release", "New Release", "false");
            }
        }

        registeredToken = StandardFunctions.getRegistrationId(this.mContext);
        // An empty registration id means none is stored, so background registration is started.
        if (registeredToken.length() == 0) {
            StandardFunctions.registerBackground(this.mContext);
        }


        // Holds the splash for at least 100 ms after startTime, then launches the dashboard; it
        // runs off the main thread so the sleep does not block the UI.
        Thread timer = new Thread() {
            public void run() {
                try {
                    Calendar currentTime = Calendar.getInstance();
                    startTime.add(Calendar.MILLISECOND, 100);
                    Long myStartTime = startTime.getTimeInMillis();
                    Long currentTimeMils = currentTime.getTimeInMillis();
                    // If onCreate already took 100 ms or more, the difference is zero or negative
                    // and there is no sleep.
                    if ((myStartTime - currentTimeMils) > 0) {
                        sleep(myStartTime - currentTimeMils);
                    }
                    mContext = SplashScreenActivity.this;
                    if (firstUse) {
                        Intent homescreenIntent;
                        mContext = SplashScreenActivity.this;
                        homescreenIntent = new Intent(SplashScreenActivity.this, DashboardActivity.class);
                        boolean newVersionInPlayStore;
                        // Boolean.parseBoolean returns false for an empty or missing value, so
                        // "NewVersion" is false unless "true" was stored.
                        newVersionInPlayStore = Boolean.parseBoolean(StandardFunctions.loadAttributeValue(SplashScreenActivity.this.mContext, "Release", "New Release"));
                        String newVersionInPlayStoreCodeString = StandardFunctions.loadAttributeValue(SplashScreenActivity.this.mContext, "Release", "New Release Available");
                        if ("".equals(newVersionInPlayStoreCodeString)) {
                            newVersionInPlayStoreCodeString = "0";
                        }
                        // Empty is mapped to "0" first because Integer.parseInt throws on an empty
                        // string. A value verwerkCall writes after this read only shows on a later
                        // launch.
                        int newVersionInPlayStoreCode = Integer.parseInt(newVersionInPlayStoreCodeString);
                        homescreenIntent.putExtra("NewVersion", newVersionInPlayStore);
                        homescreenIntent.putExtra("NewVersionInPlayStore", newVersionInPlayStoreCode);
                        startActivity(homescreenIntent);
                    } else {
                        mContext = SplashScreenActivity.this;
                        Intent homeScreenIntent;
                        homeScreenIntent = new Intent(mContext, DashboardActivity.class);
                        boolean newVersionInPlayStore;
                        newVersionInPlayStore = Boolean.parseBoolean(StandardFunctions.loadAttributeValue(SplashScreenActivity.this.mContext, "Release", "New Release"));
                        String newVersionInPlayStoreCodeString = StandardFunctions.loadAttributeValue(SplashScreenActivity.this.mContext, "Release", "New Release Available");
                        if ("".equals(newVersionInPlayStoreCodeString)) {
                            newVersionInPlayStoreCodeString = "0";
                        }
                        int newVersionInPlayStoreCode = Integer.parseInt(newVersionInPlayStoreCodeString);
                        homeScreenIntent.putExtra("NewVersion", newVersionInPlayStore);
                        homeScreenIntent.putExtra("NewVersionInPlayStore", newVersionInPlayStoreCode);
                        startActivity(homeScreenIntent);
                    }
                    // Replaces the default transition into the dashboard with a fade.
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the splash also finishes after an interruption and does not
                    // stay on the back stack.
                    finish();
                }
            }
        };
        timer.start();
    }

    /**
     * Sends an asynchronous GET for downloadLink through the shared Volley queue; the response is
     * delivered later to verwerkCall.
     */
    public void loadDataAndUpdateView() {

        CacheRequest<NetworkResponse> jsObjRequest = new CacheRequest<>(mContext, Request.Method.GET, downloadLink, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    // Decodes the body with the charset from the response headers before parsing
                    // it as JSON; decoding or parse errors are printed and nothing is stored.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(jsonString);
                    verwerkCall(jsonObject);
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so a failed request leaves "New Release Available" unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleyController.getInstance(mContext).addToRequestQueue(jsObjRequest);
    }


    /**
     * Turns the remote version info into the "New Release Available" code: "1" when a newer
     * sufficient version exists, "2" when the installed version is below the minimum, "0" when up
     * to date.
     */
    public void verwerkCall(JSONObject jObject) {
        Map<String, String> versionFromJSON = new HashMap<>();
        versionFromJSON = getInfoFromJSON(jObject);

        Integer currentVersionNumber;
        Integer newSufficientVersionNumber;
        Integer lowestVersionNumber;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            currentVersionNumber = pInfo.versionCode;
            newSufficientVersionNumber = Integer.parseInt(versionFromJSON.get("sufficientVersionNumber"));
            lowestVersionNumber = Integer.parseInt(versionFromJSON.get("minimalVersionNumber"));

        } catch (Exception e) {
            currentVersionNumber = 5;
            newSufficientVersionNumber = 0;
            lowestVersionNumber = 0;
        }
        if (currentVersionNumber < newSufficientVersionNumber) {
            StandardFunctions.updateAttributeValue(mContext, "Release", "New Release Available", "1");
        }
        // Written after "1", so it wins when both hold: current 15, sufficient 17, minimal 16
        // stores "2".
        if (currentVersionNumber < lowestVersionNumber) {
            StandardFunctions.updateAttributeValue(mContext, "Release", "New Release Available", "2");
        }
        // Reset to "0" only when all three numbers are positive, e.g. current 17, sufficient 17,
        // minimal 16.
        if (currentVersionNumber > 0 && lowestVersionNumber > 0 && newSufficientVersionNumber > 0 && currentVersionNumber >= newSufficientVersionNumber) {
            StandardFunctions.updateAttributeValue(mContext, "Release", "New Release Available", "0");
        }
    }

    /**
     * Flattens Version → "Sufficient Version" / "Minimal Version" → Release Date, Number, Name
     * into six keys. Without "Version" the map is empty; a missing nested key is logged and the
     * entries put before it are kept.
     */
    public Map<String, String> getInfoFromJSON(JSONObject json) {
        Map<String, String> returnMap = new HashMap<String, String>();
        try {
            if (json.has("Version")) {
                JSONObject versionJSONObject = json.getJSONObject("Version");
                JSONObject sufficientVersionJSONObject = versionJSONObject.getJSONObject("Sufficient Version");
                returnMap.put("sufficientVersionReleaseDate", sufficientVersionJSONObject.getString("Release Date"));
                returnMap.put("sufficientVersionNumber", sufficientVersionJSONObject.getString("Number"));
                returnMap.put("sufficientVersionName", sufficientVersionJSONObject.getString("Name"));
                JSONObject minimalVersionJSONObject = versionJSONObject.getJSONObject("Minimal Version");
                returnMap.put("minimalVersionReleaseDate", minimalVersionJSONObject.getString("Release Date"));
                returnMap.put("minimalVersionNumber", minimalVersionJSONObject.getString("Number"));
                returnMap.put("minimalVersionName", minimalVersionJSONObject.getString("Name"));
            }
        } catch (JSONException e) {
            Log.e("log_tag", "Error parsing data getInfoFromJSON (PersoonOverzicht): " + e.toString());
        }
        return returnMap;
    }

    private class DatabaseCheckTask extends AsyncTask<Void, Void, Boolean> {

        public DatabaseCheckTask() {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Always reports true; nothing acts on the result.
            doDatabaseChecks();
            return true;
        }

        protected void onPostExecute(JSONObject objects) {
        }

    }

    /**
     * Housekeeping on the background thread: deletes nodes that have no attributes, renames "Day"
     * types to "PlayingDay" for Recent Visited and Favorites nodes, then trims the recent-visited
     * and notification stores with the limits 20 and 30.
     */
    private void doDatabaseChecks() {
        List<HashMap<String, String>> nodeHashMapList = StandardFunctions.loadAllNodes(this.mContext);
        for (int i = 0; i < nodeHashMapList.size(); i++) {
            HashMap nodeHashMap = nodeHashMapList.get(i);
            HashMap<String, String> nodeAttributeHashMap = StandardFunctions.loadAllAttributesFromNodeRowId(this.mContext, (String) nodeHashMap.get("_id"));
            // A deleted node still reaches the type check below, but its attribute map is empty,
            // so Type is null and no rename happens.
            if (nodeAttributeHashMap.size() < 1) {
                StandardFunctions.deleteNodeAndAttributesByNodeId(this.mContext, (String) nodeHashMap.get("_id"));
            }
            if ("Recent Visited".equals(nodeHashMap.get("type")) || "Favorites".equals(nodeHashMap.get("type"))) {
                if ("Day".equals(nodeAttributeHashMap.get("Type"))) {
                    String nodeIdFromDetailsNodeType = (String) nodeHashMap.get("_id");
                    StandardFunctions.updateAttributeValueByNodeId(this.mContext, nodeIdFromDetailsNodeType, "Type", "PlayingDay");
                }
            }
        }
        RecentVisitedDao recentVisitedDao = new RecentVisitedDao(this.mContext);
        recentVisitedDao.deleteTooMuchItems(20);

        NotificationDao notificationDao = new NotificationDao(this.mContext);
        notificationDao.deleteTooMuchItemsIfTooOld(20, 30);

    }

    /**
     * Uses the channel id from SlappshotFirebaseMessagingService, so notifications posted under
     * that id use this name and description; it runs on every launch.
     */
    public void createNotificationChannel() {
        // Create the NotificationChannel
        CharSequence name = getString(R.string.channel_name);
        String description = getString(R.string.channel_description);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(SlappshotFirebaseMessagingService.CHANNEL_ID, name, importance);
        channel.setDescription(description);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);

    }
}
