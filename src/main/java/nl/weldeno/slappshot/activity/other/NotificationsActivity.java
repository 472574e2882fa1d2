/*
 * Lists stored notifications and lets the user open the object each one refers to, or delete them
 * all. Each resume and each processNotification call runs LoadFromDatabaseTask, which prunes old
 * entries and reads the list off the UI thread. It then hands the list to updateView, which
 * rebuilds the adapter, keeps the scroll position and cancels the app's status-bar notifications.
 * The static mThis points to the resumed instance and is cleared on pause. notificationList holds
 * the last loaded list, and performDeleteAction checks it before asking for confirmation.
 */
package nl.weldeno.slappshot.activity.other;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.support.BaseNavigationDrawerActivity;
import nl.weldeno.slappshot.dao.NotificationDao;
import nl.weldeno.slappshot.model.app.Notification;
import nl.weldeno.slappshot.support.adapter.NotificationsAdapter;

public class NotificationsActivity extends BaseNavigationDrawerActivity {


    final Context mContext = this;
    public static final String TAG = "NotificationsActivity";

    /**
     * Last list loaded by LoadFromDatabaseTask; null until the first load finishes.
     */
    List<Notification> notificationList;

    /**
     * Non-null only between onResume and onPause, which gives static callers the resumed instance
     * to call processNotification on.
     */
    public static NotificationsActivity mThis;
    NotificationsAdapter adapter;
    ListView listView;

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads from the database, so entries stored while the screen was hidden
        // appear when it returns.
        mThis = this;
        loadInfoAndUpdateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that nothing reaches this instance through mThis while it is not resumed.
        mThis = null;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_with_drawer_and_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the title
        toolbar.setTitle(R.string.notifications);

        // Inflates the layout
        final ViewStub stub = findViewById(R.id.content_stub);
        stub.setLayoutResource(R.layout.content_notifications);
        stub.inflate();

        // Rows carry hidden id, type and section views filled by the adapter. The click handler
        // reads these back instead of indexing notificationList, because rows dropped in
        // updateView mean adapter positions need not match that list.
        listView = findViewById(R.id.list);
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
                        // For example, type "Team" resolves to
                        // nl.weldeno.slappshot.activity.object.TeamActivity. A type with no
                        // matching class opens DashboardActivity.
                        activityClass = Class.forName("nl.weldeno.slappshot.activity.object." + objectType + "Activity");
                    } catch (final ClassNotFoundException e) {
                        e.printStackTrace();
                        activityClass = DashboardActivity.class;
                    }
                }
                // Every target receives objectId and section; objectName is left out only for the
                // "Game" type.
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

    @Override
    public void onDestroy() {
        // Before destroying, we delete all the NEW labels.
        final NotificationDao notificationDao = new NotificationDao(mContext);
        // Runs on destroy, not on pause, so entries keep their unseen status while the user leaves
        // this screen and comes back to it.
        notificationDao.changeAllUnseenStatusToSeenInListing();

        super.onDestroy();
    }

    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */

    public void processNotification() {
        // Posts the reload to the UI thread so callers on any thread can use it; an AsyncTask must
        // be started from the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                loadInfoAndUpdateView();
            }
        });
    }

    public void loadInfoAndUpdateView() {
        // Load from the database
        // Update the view
        LoadFromDatabaseTask loadFromDatabaseTask = new LoadFromDatabaseTask();
        // A new task is created on every call because an AsyncTask instance can be executed only
        // once.
        loadFromDatabaseTask.execute(mContext);
    }

    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */

    private class LoadFromDatabaseTask extends AsyncTask<Context, Void, List<Notification>> {

        @Override
        protected List<Notification> doInBackground(Context... params) {
            final NotificationDao notificationDao = new NotificationDao(mContext);
            // Calls invalidateOldNotifications with 3 before reading, so the list returned already
            // reflects that pruning.
            notificationDao.invalidateOldNotifications(3);
            // Also stored in the field so that performDeleteAction can check the latest result.
            notificationList = notificationDao.getList();
            return notificationList;
        }

        @Override
        protected void onPostExecute(List<Notification> result) {
            updateView(result);
        }

    }

    /**
     * The parameter shadows the field of the same name; here it is the list handed over by
     * onPostExecute.
     */
    public void updateView(List<Notification> notificationList) {

        // Progress block
        LinearLayout layoutProgress = findViewById(R.id.progressBlock);

        // Remember the scroll position
        final int index = listView.getFirstVisiblePosition();
        // Saves the first visible position and its pixel offset. For example, row 5 scrolled 12 px
        // past the top gives index 5 and top -12, which setSelectionFromTop restores after the
        // adapter is swapped.
        final View firstRow = listView.getChildAt(0);
        final int top = (firstRow == null) ? 0 : firstRow.getTop();

        // Prepare the converting from notificationList to notificationListRaw
        LinkedList<Map<String, ?>> notificationListRaw = new LinkedList<Map<String, ?>>();

        // Fill the notificationListRaw
        for (Notification notification : notificationList) {
            // Each notification becomes a map of strings whose keys match the key array of the
            // adapter below.
            Map<String, String> notificationRawMap = new HashMap<String, String>();
            notificationRawMap.put("ObjectId", notification.getObjectId());
            notificationRawMap.put("ObjectType", notification.getObjectType().getName());
            notificationRawMap.put("ObjectSection", notification.getObjectSection());
            notificationRawMap.put("MessageTitle", notification.getMessageTitle());
            notificationRawMap.put("MessageDescription", notification.getMessageDescription());
            notificationRawMap.put("Timestamp", notification.getFormattedDateTime());
            if (notificationList != null && notificationList.indexOf(notification) < 0) {
                notificationRawMap.put("Alert", "TRUE");
            } else {
                notificationRawMap.put("Alert", "FALSE");
            }
            // The status code is stored as the "Status" value, which the adapter binds to
            // R.id.status.
            notificationRawMap.put("Status", notification.getStatus().getStatusCode());

            // Entries without an object id or a title are left out of the rows shown, though they
            // still count in notificationList.
            if (notification.getObjectId() != null && notification.getMessageTitle() != null) {
                notificationListRaw.add(notificationRawMap);
            }
        }

        // The key array and the view id array pair by position: "MessageTitle" fills
        // list_complex_title and "MessageDescription" fills list_complex_caption. Reordering one
        // array without the other puts values in the wrong views.
        adapter = new NotificationsAdapter(
                this,
                notificationListRaw,
                R.layout.list_item_notifications,
                new String[]{
                        "ObjectId",
                        "ObjectType",
                        "ObjectSection",
                        "MessageTitle",
                        "Timestamp",
                        "MessageDescription",
                        "Status",
                        "Alert"},
                new int[]{
                        R.id.objectId,
                        R.id.objectType,
                        R.id.objectSection,
                        R.id.list_complex_title,
                        R.id.timestamp,
                        R.id.list_complex_caption,
                        R.id.status,
                        R.id.alert});

        listView.setAdapter(adapter);
        // Restored after setAdapter, because installing a new adapter starts the list at the top
        // again.
        listView.setSelectionFromTop(index, top);

        // Removes the progress block.
        layoutProgress.setVisibility(View.GONE);

        // Adds or removes the empty TextView
        final TextView textViewEmpty = findViewById(R.id.empty);
        // The empty text appears only when the loaded list has no entries at all.
        if (notificationList != null && notificationList.size() == 0) {
            textViewEmpty.setVisibility(View.VISIBLE);
        } else {
            textViewEmpty.setVisibility(View.GONE);
        }

        // Clearing lopende notificaties
        NotificationManager nMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted in the status bar, once the
        // list has been shown.
        nMgr.cancelAll();
    }

    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */

    /**************************************************************************************
     *  Delete
     **************************************************************************************/

    public void performDeleteAction() {

        // Creating popmessage
        final Dialog dialog = new Dialog(mContext, R.style.Dialog);

        // Inflating from programm code
        dialog.setContentView(R.layout.dialog_delete_player);
        // Reuses the delete-player dialog layout; only the title and the text are set for
        // notifications.
        dialog.setTitle(R.string.deleteHistory);

        // Filling -> "Are you sure...?"
        final TextView dialogText = dialog.findViewById(R.id.text);
        dialogText.setText(R.string.deleteNotificationsAreYouSure);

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
                final NotificationDao notificationDao = new NotificationDao(mContext);
                // Deletes everything in the notification store, then reloads through the async
                // task so that the list and notificationList show the empty state.
                notificationDao.deleteAll();

                // Update list
                loadInfoAndUpdateView();

                // Dismiss dialog box
                dialog.dismiss();
            }
        });
        // Asks for confirmation only when the last load returned entries; before the first load
        // there is nothing to delete.
        if (notificationList != null && notificationList.size() > 0) {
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
        // Returning true makes the menu, with its delete action, appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_delete opens the confirmation dialog; all other items fall through to the base
        // drawer activity.
        if (id == R.id.action_delete) {
            performDeleteAction();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
