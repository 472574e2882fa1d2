/*
 * Static helpers over a node/attribute key-value store reached through a content provider, plus
 * device, app-version and push-registration utilities. Nodes are rows with _id, type and naam;
 * attributes belong to a node through node_id and hold key/value pairs. The load methods turn
 * cursors into HashMaps keyed by attribute key. Reads go through the ContentResolver with
 * ContentProviderSupport URIs, while each write opens a DatabaseAdapter, calls it and closes it.
 * Registration fetches a Firebase token and posts it with device details through Volley; on
 * success it stores the token, the app version code and a one-week expiry in SharedPreferences,
 * which getRegistrationId checks later.
 */
package nl.weldeno.slappshot.support.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.weldeno.slappshot.dao.PersonDao;
import nl.weldeno.slappshot.model.api.nefub.v1.PersonResponseV1;
import nl.weldeno.slappshot.support.request.VolleyController;

import org.json.JSONException;
import org.json.JSONObject;

public class StandardFunctions {

    /**
     * SharedPreferences key for the versionCode saved with the token; getRegistrationId compares
     * it to the running version.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * SharedPreferences key for the epoch-millisecond time after which the stored token counts as
     * stale.
     */
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
    /**
     * SharedPreferences key for the registration token itself, written only after the server
     * accepts it.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    static final String TAG = "StandardFunctions";

    /**
     * Returns the id of the person PersonDao reports as configured, or an empty string when there
     * is no such person or it has no id, so callers never receive null.
     */
    public static String retrieveUserId(Context context) {
        PersonDao personDao = new PersonDao(context);
        PersonResponseV1 person = personDao.getConfiguredPerson();
        if (person != null && person.getId() != null) {
            return person.getId();
        }

        return "";
    }

    /**
     * Same lookup as retrieveUserId but for the name, again falling back to an empty string
     * instead of null.
     */
    public static String retrieveUserName(Context context) {
        PersonDao personDao = new PersonDao(context);
        PersonResponseV1 person = personDao.getConfiguredPerson();
        if (person != null && person.getName() != null) {
            return person.getName();
        }

        return "";
    }

    /**
     * Returns one map per node row with a non-null _id, keyed _id, type and naam. Cursor column j
     * matches resultColumns[j] because the projection lists the same three columns in the same
     * order. An empty table gives an empty list.
     */
    public static List<HashMap<String, String>> loadAllNodes(Context mContext) {
        List<HashMap<String, String>> nodeList = new ArrayList<HashMap<String, String>>();
        String[] projection = new String[] {
                "node._id",
                "node.type",
                "node.naam"

        };

        String where = "node._id is not null";

        Cursor cursor = mContext.getContentResolver().query(
                ContentProviderSupport.CONTENT_URI_NODE, projection, where, null, null);

        String[] resultColumns = new String[] { "_id", "type", "naam" };
        HashMap<String, String> map;

        // The loop is bounded by getCount, so when moveToFirst finds no row the body never runs
        // and no getString is attempted.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {

            map = new HashMap<String, String>();

            for (int j = 0; j < resultColumns.length; j++) {
                map.put(resultColumns[j], cursor.getString(j));
            }

            nodeList.add(map);
            cursor.moveToNext();

        }

        cursor.close();

        return nodeList;

    }

    /**
     * Reads all attributes of nodes named node_naam through the joined CONTENT_URI and returns
     * them as key to value. If several nodes share that name, or a key repeats, later rows
     * overwrite earlier ones in the single map.
     */
    public static HashMap<String, String> loadAllAttributesFromNode(
            Context mContext, String node_naam) {

        String[] projection = new String[] {
                "attribute._id",
                "attribute.key",
                "attribute.value",

        };

        String where = "node._id = attribute.node_id and node.naam = ?";

        String[] selectionArgs = { node_naam };

        Cursor cursor = mContext.getContentResolver().query(
                ContentProviderSupport.CONTENT_URI, projection, where,
                selectionArgs, null);
        HashMap<String, String> map = new HashMap<String, String>();

        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            // Column 1 is attribute.key and column 2 is attribute.value, following the projection
            // order; the _id in column 0 is not kept.
            map.put(cursor.getString(1), cursor.getString(2));

            cursor.moveToNext();
        }

        cursor.close();

        return map;

    }

    /**
     * First finds every node named node_naam, then runs one attribute query per node id and adds
     * one map per node, in node cursor order. When no node has the name the result is an empty
     * list.
     */
    public static ArrayList<HashMap<String, String>> loadAllAttributesFromNodes(
            Context mContext, String node_naam) {

        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        String[] nodeProjection = new String[] {
                "node._id",};

        String[] nodeSelectionArgs = { node_naam };

        Cursor nodeCursor = mContext.getContentResolver().query(
                ContentProviderSupport.CONTENT_URI_NODE, nodeProjection,
                "node.naam = ?", nodeSelectionArgs,
                null);

        nodeCursor.moveToFirst();

        String[] attributeProjection = new String[] {
                "attribute._id",
                "attribute.key",
                "attribute.value",

        };

        for (int i = 0; i < nodeCursor.getCount(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();

            // The node id read from the current node row becomes the bound argument for that
            // node's attribute query.
            String[] selectionArgs = { nodeCursor.getString(0)};

            Cursor attributeCursor = mContext.getContentResolver().query(
                    ContentProviderSupport.CONTENT_URI_ATTRIBUTE,
                    attributeProjection, "attribute.node_id = ?",
                    selectionArgs, null);

            attributeCursor.moveToFirst();

            for (int j = 0; j < attributeCursor.getCount(); j++) {
                map.put(attributeCursor.getString(1), attributeCursor.getString(2));

                attributeCursor.moveToNext();
            }
            attributeCursor.close();

            list.add(map);

            // The cursor only advances while rows remain; the loop bound already stops at
            // getCount.
            if ((i + 1) < nodeCursor.getCount()) {
                nodeCursor.moveToNext();
            }

        }

        nodeCursor.close();

        return list;

    }

    /**
     * Returns the attributes of the node with this _id as key to value. The map is filled from the
     * attribute query bound to node_row_id, so an id without attributes yields an empty map.
     */
    public static HashMap<String, String> loadAllAttributesFromNodeRowId(
            Context mContext, String node_row_id) {

        String[] projectionNode = new String[] {
                "node._id",
        };

        String[] selectionArgsNode = { node_row_id };

        Cursor nodeCursor = mContext.getContentResolver().query(
                ContentProviderSupport.CONTENT_URI_NODE, projectionNode,
                "node._id = ?",
                selectionArgsNode, null);
        nodeCursor.moveToFirst();

        String[] projectionAttribute = new String[] {
                "attribute._id",
                "attribute.key",
                "attribute.value",

        };

        String[] selectionArgs = { node_row_id };

        HashMap<String, String> map = new HashMap<String, String>();

        Cursor attributeCursor = mContext.getContentResolver().query(
                ContentProviderSupport.CONTENT_URI_ATTRIBUTE,
                projectionAttribute, "attribute.node_id = ?",
                selectionArgs, null);
        attributeCursor.moveToFirst();

        for (int j = 0; j < attributeCursor.getCount(); j++) {
            map.put(attributeCursor.getString(1), attributeCursor.getString(2));

            attributeCursor.moveToNext();
        }

        attributeCursor.close();

        nodeCursor.close();

        return map;

    }

    /**
     * Works like loadAllAttributesFromNodes but selects nodes by type rather than by naam,
     * returning one key-to-value map per node of that type.
     */
    public static ArrayList<HashMap<String, String>> loadListFromNode(
            Context mContext, String node_type) {

        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        String[] nodeProjection = new String[] { "distinct node._id", };

        String[] nodeSelectionArgs = { node_type };

        Cursor nodeCursor = mContext.getContentResolver().query(
                ContentProviderSupport.CONTENT_URI_NODE, nodeProjection,
                "node.type = ?", nodeSelectionArgs,
                null);

        nodeCursor.moveToFirst();

        String[] attributeProjection = new String[] {
                "attribute._id",
                "attribute.key",
                "attribute.value",
                "attribute.node_id"

        };

        for (int i = 0; i < nodeCursor.getCount(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();

            String[] selectionArgs = { nodeCursor.getString(0)};

            Cursor attributeCursor = mContext.getContentResolver().query(
                    ContentProviderSupport.CONTENT_URI_ATTRIBUTE,
                    attributeProjection, "attribute.node_id = ? ",
                    selectionArgs, null);

            attributeCursor.moveToFirst();

            for (int j = 0; j < attributeCursor.getCount(); j++) {
                // attribute.node_id is in the projection as column 3 but only key and value go
                // into the map.
                map.put(attributeCursor.getString(1), attributeCursor.getString(2));

                attributeCursor.moveToNext();
            }

            attributeCursor.close();

            list.add(map);

            if ((i + 1) < nodeCursor.getCount()) {
                nodeCursor.moveToNext();
            }

        }
        nodeCursor.close();

        return list;
    }

    /**
     * Returns the value of the first attribute matching both the node name and the key, or an
     * empty string when none matches.
     */
    public static String loadAttributeValue(Context mContext, String node_naam,
                                            String attribute_key) {

        String[] projection = new String[] {
                "attribute._id",
                "attribute.key",
                "attribute.value",

        };

        String where = "node._id = attribute.node_id and node.naam = ? and attribute.key = ?";

        String[] selectionArgs = { node_naam, attribute_key };

        Cursor cursor = mContext.getContentResolver().query(
                ContentProviderSupport.CONTENT_URI, projection, where,
                selectionArgs, null);

        String return_value = "";
        if (cursor.moveToFirst()) {
            return_value = cursor.getString(2);

        }
        cursor.close();

        return return_value;
    }

    /**
     * Upserts one attribute on a node found by name. An existing attribute is updated; a node
     * without the key gets a new attribute; a missing node is created first with a null type and
     * then gets the attribute. Returns the attribute row id only in the update case, and an empty
     * string after either insert.
     */
    public static String updateAttributeValue(Context mContext,
                                              String node_naam, String attribute_key, String attribute_value) {

        String[] projection = new String[] {
                "attribute._id",
                "attribute.key",
                "attribute.value",

        };

        String where = "node._id = attribute.node_id and node.naam = ? and attribute.key = ?";

        String[] selectionArgs = { node_naam, attribute_key };

        Cursor cursor = mContext.getContentResolver().query(
                ContentProviderSupport.CONTENT_URI, projection, where,
                selectionArgs, null);

        String node_row_id = "";
        String attribute_row_id = "";

        String action_type = "";

        // No matching attribute row means an insert; the node lookup below decides whether the
        // node must be created too.
        if (cursor.getCount() == 0) {

            String[] node_projection = new String[] { "node._id", };

            String[] nodeSelectionArgs = { node_naam };

            Cursor nodeCursor = mContext.getContentResolver().query(
                    ContentProviderSupport.CONTENT_URI_NODE, node_projection,
                    "node.naam = ?",
                    nodeSelectionArgs, null);

            // "insert node" is the fallback handled by the final else branch below.
            if (nodeCursor.getCount() == 0) {
                action_type = "insert node";
            } else {
                action_type = "insert";
            }

            if (nodeCursor.moveToFirst()) {
                node_row_id = nodeCursor.getString(0);

            }
            nodeCursor.close();

        } else {
            if (cursor.moveToFirst()) {
                attribute_row_id = cursor.getString(0);
            }
            action_type = "update";

        }

        cursor.close();

        // The adapter is opened only after the provider cursors have been read and closed.
        DatabaseAdapter dbadapter = new DatabaseAdapter(mContext);
        dbadapter.open();
        if ("update".equals(action_type)) {
            dbadapter.updateAttribute(attribute_row_id, attribute_value);

        } else if ("insert".equals(action_type)) {
            dbadapter.createAttribute(node_row_id,
                    attribute_key, attribute_value);

        } else {
            // createObject(null, node_naam) makes a node with no type; its returned id links the
            // new attribute.
            node_row_id = dbadapter.createObject(null, node_naam);

            dbadapter.createAttribute(node_row_id,
                    attribute_key, attribute_value);
        }

        dbadapter.close();

        return attribute_row_id;

    }

    /**
     * Finds ids of nodes of node_type whose attributes match every non-null entry of query. Each
     * entry adds an alias aN joined to n1 with its key and value; for example {color: red, size:
     * null} gives i = 1 and " and a1.node_id = n1._id and a1.key = 'color' and a1.value= 'red' ".
     * Null-valued entries are skipped and not counted. Keys and values are written into the SQL
     * text through sqlEscapeString, while only node_type is bound as an argument. Returns an empty
     * array when nothing matches.
     */
    public static String[] getNodesByAttributeValuesAndNodeType(
            Context mContext, HashMap<String, String> query, String node_type) {

        String[] projection = new String[] {
                "n1._id",
                "n1.type",
                "n1.naam",

        };

        String qry = "";
        int i = 0;
        for (String key : query.keySet()) {

            if (!(query.get(key) == null)) {
                // i counts only the included entries, so aliases stay numbered a1..ai without gaps
                // whatever order keySet yields.
                i++;
                qry += " and a" + i + ".node_id = n1._id and a" + i + ".key = "
                        + DatabaseUtils.sqlEscapeString(key) + " and a" + i
                        + ".value= "
                        + DatabaseUtils.sqlEscapeString(query.get(key)) + " ";
            }

        }

        String where = "n1.type = ? " + qry;

        String[] selectionArgs = { node_type };

        // The path carries the alias count i after /attribute/, matching the aliases a1..ai named
        // in the where clause.
        Uri myURI = Uri.parse(ContentProviderSupport.CONTENT_URI_FREE_QUERY
                + "/node/1/attribute/" + i);

        Cursor cursor = mContext.getContentResolver().query(myURI, projection,
                where, selectionArgs, null);

        String[] rtValue = new String[cursor.getCount()];

        if (cursor.moveToFirst()) {

            for (int m = 0; m < cursor.getCount(); m++) {
                rtValue[m] = cursor.getString(0);

                cursor.moveToNext();
            }

        }
        cursor.close();

        return rtValue;
    }

    /**
     * Runs the same query as getNodesByAttributeValuesAndNodeType but returns only the first node
     * id, or an empty string when there is no match or that id is null.
     */
    public static String getNodeByAttributeValuesAndNodeType(Context mContext,HashMap<String, String> query, String node_type) {

        String[] projection = new String[] {
                "n1._id",
                "n1.type",
                "n1.naam",

        };

        String qry = "";
        int i = 0;
        for (String key : query.keySet()) {

            if (!(query.get(key) == null)) {
                i++;
                qry += " and a" + i + ".node_id = n1._id and a" + i + ".key = "
                        + DatabaseUtils.sqlEscapeString(key) + " and a" + i
                        + ".value= "
                        + DatabaseUtils.sqlEscapeString(query.get(key)) + " ";
            }

        }


        String where = "n1.type = ? " + qry;

        String[] selectionArgs = { node_type };

        Uri myURI = Uri.parse(ContentProviderSupport.CONTENT_URI_FREE_QUERY
                + "/node/1/attribute/" + i);

        Cursor cursor = mContext.getContentResolver().query(myURI, projection,
                where, selectionArgs, null);

        String[] rtValue = new String[cursor.getCount()];

        if (cursor.moveToFirst()) {

            for (int m = 0; m < cursor.getCount(); m++) {
                rtValue[m] = cursor.getString(0);

                cursor.moveToNext();
            }

        }
        cursor.close();

        String returnvalue = "";

        if (rtValue.length > 0) {
            if (rtValue[0]!=null){
                returnvalue = rtValue[0];
            }
        }

        return returnvalue;
    }

    /**
     * Returns the id of an existing node with this name, or creates one with a null type when none
     * exists, so repeated calls with the same name reuse one node.
     */
    public static String createNodeByName(Context mContext, String node_naam) {

        String node_row_id = "";

        String[] projection = new String[] {
                "node._id",
                "node.type",
                "node.naam",
        };

        String[] selectionArgs = { node_naam };

        Cursor cursor = mContext.getContentResolver().query(
                ContentProviderSupport.CONTENT_URI_NODE, projection,
                "node.naam = ?", selectionArgs,
                null);
        if (cursor.moveToFirst()) {
            node_row_id = cursor.getString(0);

        } else {

            DatabaseAdapter dbadapter = new DatabaseAdapter(mContext);
            dbadapter.open();
            node_row_id = dbadapter.createObject(null, node_naam);

            dbadapter.close();

        }
        cursor.close();

        return node_row_id;
    }

    /**
     * Always creates a fresh node with this type and a null name; nothing is looked up first.
     */
    public static String createNodeByType(Context mContext, String node_type) {

        String node_row_id = "";

        DatabaseAdapter dbadapter = new DatabaseAdapter(mContext);
        dbadapter.open();
        node_row_id = dbadapter.createObject(node_type, null);

        dbadapter.close();

        return node_row_id;
    }

    /**
     * Returns what the adapter reports for deleting the node and its attributes, and false when
     * any exception is thrown, including while opening the adapter.
     */
    public static Boolean deleteNodeAndAttributesByNodeId(Context mContext,
                                                          String node_id) {

        Boolean returnvalue = true;
        try {

            DatabaseAdapter dbadapter = new DatabaseAdapter(mContext);
            dbadapter.open();
            returnvalue = dbadapter.deleteObjectByNodeId(node_id);

            dbadapter.close();
        } catch (Exception e) {

            returnvalue = false;

        }

        return returnvalue;
    }

    /**
     * For each node id, updates the attribute with attribute_key or inserts it when missing. A
     * node id that does not exist gets nothing written. The returned array holds the attribute row
     * id for updated entries and null for inserted or skipped ones. The node_row_id array passed
     * in is changed in place: entries for missing nodes are set to an empty string.
     */
    public static String[] updateAttributeValueByNodeIds(Context mContext,
                                                         String[] node_row_id, String attribute_key, String attribute_value) {

        String[] attribute_row_id = new String[node_row_id.length];

        String[] projection = new String[] {
                "attribute._id",
                "attribute.key",
                "attribute.value",

        };


        for (int i = 0; i < node_row_id.length; i++) {

            String action_type;

            String[] selectionArgs = { node_row_id[i], attribute_key };

            // This query is against the attribute table alone, filtered by node_id and key without
            // a join.
            Cursor cursor = mContext.getContentResolver().query(
                    ContentProviderSupport.CONTENT_URI_ATTRIBUTE, projection,
                    "attribute.node_id = ? and attribute.key = ?", selectionArgs, null);

            if (cursor.getCount() == 0) {

                String[] node_projection = new String[] { "node._id", };

                String[] nodeSelectionArgs = { node_row_id[i] };

                Cursor nodeCursor = mContext.getContentResolver().query(
                        ContentProviderSupport.CONTENT_URI_NODE,
                        node_projection,
                        "node._id = ?",
                        nodeSelectionArgs, null);

                if (nodeCursor.getCount() == 0) {
                    action_type = "insert node";
                    node_row_id[i] = "";
                } else {
                    action_type = "insert";
                }

                // For an existing node this rewrites the entry with the same id read back from the
                // cursor.
                if (nodeCursor.moveToFirst()) {
                    node_row_id[i] = nodeCursor.getString(0);
                }
                nodeCursor.close();

            } else {
                if (cursor.moveToFirst()) {
                    attribute_row_id[i] = cursor.getString(0);
                }
                action_type = "update";

            }

            cursor.close();

            // A new adapter is opened and closed for every id in the array.
            DatabaseAdapter dbadapter = new DatabaseAdapter(mContext);
            dbadapter.open();

            // "insert node" matches neither branch, so a missing node leads to no write.
            if ("update".equals(action_type)) {
                dbadapter.updateAttribute(
                        attribute_row_id[i], attribute_value);

            }
            else if ("insert".equals(action_type)) {
                dbadapter.createAttribute(
                        node_row_id[i], attribute_key, attribute_value);

            }
            dbadapter.close();

        }

        return attribute_row_id;

    }

    /**
     * Wraps one id in an array; the result is the attribute row id after an update, or null after
     * an insert or when the node is missing.
     */
    public static String updateAttributeValueByNodeId(Context mContext, String node_row_id, String attribute_key, String attribute_value) {

        String[] node_row_ids = new String[1];
        node_row_ids[0] = node_row_id;

        return updateAttributeValueByNodeIds(mContext, node_row_ids, attribute_key, attribute_value)[0];

    }

    /**
     * Returns the string form of the UUID supplied by DeviceUuidFactory for this context.
     */
    public static String getDeviceId(Context mContext) {

        final DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(mContext);
        return deviceUuidFactory.getDeviceUuid().toString();

    }

    /**
     * Android release string of the device, sent with the registration.
     */
    public static String getDeviceVersion() {

        return Build.VERSION.RELEASE;

    }

    /**
     * Build.VERSION.SDK is the API level in String form.
     */
    public static String getDeviceSdk() {

        return Build.VERSION.SDK;

    }

    /**
     * Same result as retrieveUserId.
     */
    public static String getPersonId(Context context) {

        return retrieveUserId(context);

    }

    /**
     * Returns the versionName of this package, or an empty string when the package manager cannot
     * find it.
     */
    public static String getAppVersionName(Context context) {
        String version = "";

        try {
            PackageInfo pi;
            pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return version;

    }

    /**
     * Returns the versionCode, or 0 when the package cannot be found, unlike getAppVersion which
     * throws.
     */
    public static int getAppVersionCode(Context context) {
        int versionNumber = 0;

        try {
            PackageInfo pi;
            pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionNumber = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return versionNumber;

    }

    /**
     * Requests the Firebase token asynchronously and returns at once. On failure it only logs and
     * stops, with no retry; on success it hands the token to postRegistration.
     */
    public static void registerBackground(final Context mCtx) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        postRegistration(token, mCtx);
                        Log.d(TAG, "Token na creatie ontvangen");
                    }
                });

    }

    /**
     * Builds a JSON body with the token, app version name, device id, device version, SDK level
     * and person id, and queues a POST through VolleyController. A JSONException leaves the body
     * with the fields set before it, and the request is still queued.
     */
    private static void postRegistration(final String key, final Context mContext) {

        JSONObject jsonBody = new JSONObject();

        Log.d(TAG, "Token ontvangen voor opmaak bericht");

        try {
            jsonBody.put("Registration Key", key);
            jsonBody.put("App Version", getAppVersionName(mContext));
            jsonBody.put("Device ID", getDeviceId(mContext));
            jsonBody.put("Device Version", getDeviceVersion());
            jsonBody.put("Device SDK", getDeviceSdk());
            jsonBody.put("Person ID", retrieveUserId(mContext));
        } catch (JSONException e) {

        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                "https://api.registration-service.example/registration", jsonBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The token is stored only after a successful response, so a failed post
                        // leaves nothing stored and getRegistrationId keeps returning an empty
                        // string.
                        setRegistrationId(mContext, key);

                        Log.d("Response", response.toString());
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are logged only when they carry a non-empty message; nothing is
                        // stored on failure.
                        if (error != null && error.getMessage() != null
                                && !"".equals(error.getMessage())) {

                            Log.d("Error.Response", error.getMessage());

                        }

                    }
                }
        );

        // Access the RequestQueue through the singleton class.
        VolleyController.getInstance(mContext)
                .addToRequestQueue(jsObjRequest);
    }

    /**
     * Saves the token with the current versionCode and an expiry one week ahead: 7 * 24 * 3600000
     * = 604,800,000 ms, which fits in an int before being added to the long current time.
     */
    private static void setRegistrationId(Context context,
                                          String registrationId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.v(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, registrationId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        long expirationTime = System.currentTimeMillis() + 7 * 24 * 3600000; // expire
        // every
        // week
        Log.v(TAG,
                "Setting registration expiry time to "
                        + new Timestamp(expirationTime));
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Returns the stored token, or an empty string when none is saved, when it was saved under
     * another versionCode, or when its expiry has passed.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Log.v(TAG, "Registration not found.");
            return "";
        }
        // an app update or an expired registration invalidates the stored id
        int registeredVersion = prefs
                .getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
            Log.v(TAG, "App version changed or registration expired.");
            return "";
        }
        return registrationId;
    }

    private static boolean isRegistrationExpired(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // checks if the information is stale
        long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        // When no expiry was saved the default -1 is below any current time, so the registration
        // counts as expired.
        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * The file name is the simple class name of the Context passed in, so an Activity and the
     * Application read different files; storing and reading must use the same kind of Context to
     * see the same values.
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(context.getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns the running versionCode and turns a missing package into a RuntimeException, which
     * reaches callers of setRegistrationId and getRegistrationId.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
