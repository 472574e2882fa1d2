/*
 * Shows the recently visited objects from RecentVisitedDao and opens the matching object screen
 * when a row is tapped. updateView reads the list on the calling thread on each resume and after a
 * delete. It turns each entry into a map of strings for a SimpleAdapter and keeps the scroll
 * position across the rebuild. recentVisitedList holds the last list read; performDeleteAction
 * asks for confirmation only when that list is non-empty, and a confirmed delete clears the store
 * and rebuilds the view.
 */
package nl.weldeno.slappshot.activity.other;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.support.BaseNavigationDrawerActivity;
import nl.weldeno.slappshot.dao.RecentVisitedDao;
import nl.weldeno.slappshot.model.app.RecentVisited;

public class RecentVisitedActivity extends BaseNavigationDrawerActivity {

    final Context mContext = this;
    public static final String TAG = "RecentVisitedActivity";

    /**
     * Filled by updateView; null until the first onResume.
     */
    List<RecentVisited> recentVisitedList;
    SimpleAdapter adapter;
    ListView listView;

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so visits made on other screens show up as soon as the user
        // returns.
        updateView();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_with_drawer_and_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the title
        toolbar.setTitle(R.string.recent_visited);

        // Inflates the layout
        final ViewStub stub = findViewById(R.id.content_stub);
        stub.setLayoutResource(R.layout.content_recent_visited);
        stub.inflate();

        // Builds list
        // ListView related code:
        listView = findViewById(R.id.list);
        // Rows hold hidden id, type and section views; the tap reads them back from the row to
        // build the intent.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TextView objectIdTextView = v.findViewById(R.id.objectId);
                TextView nameTextView = v.findViewById(R.id.list_complex_title);
                TextView objectTypeTextView = v.findViewById(R.id.objectType);
                TextView objectSectionTextView = v.findViewById(R.id.objectSection);
                String objectId = objectIdTextView.getText().toString();
                String objectName = nameTextView.getText().toString();
                String objectType = objectTypeTextView.getText().toString();
                String objectSection = objectSectionTextView.getText().toString();

                // Gets and starts the object.
                Class activityClass = null;
                if (objectType != null) {
                    try {
                        // The class name is built from the type text, for example "Team" gives
                        // nl.weldeno.slappshot.activity.object.TeamActivity; a type with no such
                        // class falls back to DashboardActivity.
                        activityClass = Class.forName("nl.weldeno.slappshot.activity.object." + objectType + "Activity");
                    } catch (final ClassNotFoundException e) {
                        e.printStackTrace();
                        activityClass = DashboardActivity.class;
                    }
                }
                // objectId and section are always passed, and objectName is passed for every type
                // except "Game".
                final Intent intent = new Intent(mContext, activityClass);
                intent.putExtra("objectId", objectId);
                if (!"Game".equals(objectType)) {
                    intent.putExtra("objectName", objectName);
                }
                intent.putExtra("section", objectSection);
                mContext.startActivity(intent);
            }
        });
    }

    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */

    public void updateView() {

        // Load from database...
        RecentVisitedDao recentVisitedDao = new RecentVisitedDao(mContext);
        // Read synchronously, so the rest of this method can use the list directly.
        recentVisitedList = recentVisitedDao.getList();

        // Remember the scroll position
        final int index = listView.getFirstVisiblePosition();
        final View v = listView.getChildAt(0);
        // The first visible row and its top offset, restored at the end once the new adapter is
        // set.
        final int top = (v == null) ? 0 : v.getTop();

        // Prepare the converting from list to listRaw
        List<Map<String, String>> listRaw = new LinkedList<>();

        // Fill the listRaw
        for (RecentVisited r : recentVisitedList) {
            // Keys pair by position with the view ids of the adapter below; for example,
            // "ObjectName" fills list_complex_title and "Description" fills list_complex_caption
            // in the reused favorites row layout.
            Map<String, String> logRawMap = new HashMap<>();
            logRawMap.put("ObjectId", r.getObjectId());
            logRawMap.put("ObjectType", r.getObjectType().getName());
            // The icon resource id is stored as a string; SimpleAdapter parses such a string as a
            // resource id when it binds it to an ImageView.
            logRawMap.put("ObjectTypeIcon", String.valueOf(FavoritesActivity.getObjectTypeIcon(r.getObjectType())));
            logRawMap.put("ObjectName", r.getObjectName());
            logRawMap.put("ObjectSection", r.getObjectSection());
            // The caption is a relative time text that getTimeAgo builds with this context.
            logRawMap.put("Description", r.getTimeAgo(mContext));
            listRaw.add(logRawMap);
        }

        // Create adapter
        adapter = new SimpleAdapter( mContext, listRaw, R.layout.list_item_favorites_dashboard,
                new String[]{
                        "ObjectId",
                        "ObjectType",
                        "ObjectTypeIcon",
                        "ObjectName",
                        "ObjectSection",
                        "Description"},
                new int[]{
                        R.id.objectId,
                        R.id.objectType,
                        R.id.objectTypeIcon,
                        R.id.list_complex_title,
                        R.id.objectSection,
                        R.id.list_complex_caption});

        // Set adapter
        listView.setAdapter(adapter);

        // Adds or removes the empty TextView
        final TextView textViewEmpty = findViewById(R.id.empty);
        // The empty text appears only when the store returned no entries.
        if (recentVisitedList.size() == 0) {
            textViewEmpty.setVisibility(View.VISIBLE);
        } else {
            textViewEmpty.setVisibility(View.GONE);
        }

        // Restoring after setAdapter matters, because a new adapter starts the list at the top.
        listView.setSelectionFromTop(index, top);
    }

    /**************************************************************************************
     *  Delete
     **************************************************************************************/

    public void performDeleteAction() {

        // Creating popmessage
        final Dialog dialog = new Dialog(mContext, R.style.Dialog);

        // Inflating from programm code
        dialog.setContentView(R.layout.dialog_delete_player);
        dialog.setTitle(R.string.deleteHistory);

        // Filling -> "Are you sure...?"
        final TextView logDialogText = dialog.findViewById(R.id.text);
        logDialogText.setText(R.string.deleteHistoryAreYouSure);

        // Declaring buttons
        Button dialogButtonCancel = dialog.findViewById(R.id.dialogButtonCancel);
        Button dialogButtonOK = dialog.findViewById(R.id.dialogButtonOK);

        // When 'NO!' is clicked:
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // When 'YES!' is clicked:
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Delete!
                final RecentVisitedDao recentVisitedDao = new RecentVisitedDao(mContext);
                // Clears the whole store, then rebuilds synchronously, so recentVisitedList is
                // already empty before the dialog closes.
                recentVisitedDao.deleteAll();

                // Update list
                updateView();

                // Dismiss dialog box
                dialog.dismiss();
            }
        });
        // No confirmation appears when there is nothing to delete. recentVisitedList must already
        // have been filled by onResume.
        if (!recentVisitedList.isEmpty()) {
            dialog.show();
        }
    }

    /**************************************************************************************
     *  TOOLBAR ACTIONS
     **************************************************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification_actions, menu);
        // Reuses the notifications menu resource, whose action_delete item starts the delete flow
        // below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete) {
            performDeleteAction();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
