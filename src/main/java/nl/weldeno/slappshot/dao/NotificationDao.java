/*
 * Stores in-app notifications as "Notifications" nodes and manages their list: reading newest
 * first, filtering by status, marking them seen or read, and deleting old ones. save keys a node
 * by Screen Id and Screen Type only, so a new notification for the same screen overwrites the
 * earlier node rather than adding one. Deletes look a node up by all of a notification's loaded
 * fields, including Timestamp, so they need Notification objects as returned by getList. Timestamp
 * is stored as millisecond text and drives both the sort order and the age checks.
 */
package nl.weldeno.slappshot.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import nl.weldeno.slappshot.model.app.Notification;
import nl.weldeno.slappshot.model.app.enumeration.NotificationStatus;
import nl.weldeno.slappshot.support.database.DatabaseAdapter;
import nl.weldeno.slappshot.support.database.StandardFunctions;

public class NotificationDao {
    public static final String TAG = "NotificationDao";
    Context mContext;
    private String nodeType = "Notifications";

    public NotificationDao(Context context) { this.mContext = context; }

    //READ
    public List<Notification> getList(){
        List<Notification> notifications = new ArrayList<>();
        ArrayList<HashMap<String, String>> notificationList = StandardFunctions.loadListFromNode(mContext, nodeType);
        Notification notification;
        for (HashMap<String, String> notificationInList : notificationList) {
            notification = Notification.newBuilder()
                                        .withObjectId(notificationInList.get("Screen Id"))
                                        .withObjectType(notificationInList.get("Screen Type"))
                                        .withObjectSection(notificationInList.get("Screen Section"))
                                        .withMessageTitle(notificationInList.get("Message Title"))
                                        .withMessageDescription(notificationInList.get("Message Description"))
                                        .withTimestamp(notificationInList.get("Timestamp"))
                                        .withStatus(notificationInList.get("Status"))
                                        .build();

            notifications.add(notification);
        }

        // Order by date descending.
        Collections.sort(notifications, new Comparator<Notification>() {
            @Override
            public int compare(Notification s1, Notification s2) {
                if (s1.getTimestamp() > s2.getTimestamp()) {
                    return -1;
                }
                if (s1.getTimestamp() < s2.getTimestamp()) {
                    return 1;
                }
                return 0;
            }
        });

        return notifications;
    }

    /**
     * Matches by status code text; a null status argument throws here.
     */
    public List<Notification> getListByStatus(NotificationStatus status){
        List<Notification> notificationsList = new ArrayList<>();
        List<Notification> notifications = getList();
        for (Notification notification : notifications) {
            if (status.getStatusCode().equals(notification.getStatus().getStatusCode())){
                notificationsList.add(notification);
            }
        }
        return notificationsList;
    }

    public void deleteAll() {
        List<Notification> notifications = getList();
        for (Notification notification : notifications) {
            deleteNotification(notification);
        }
    }

    // Write
    public void save(Notification notification) {
        // full = true, so the Timestamp is always reset to now.
        save(notification, true);
    }

    /**
     * With full false the stored timestamp is kept when present. Null fields are not written,
     * except Status, which falls back to UNSEEN, so saving a notification without status over an
     * existing node resets it to unseen.
     */
    public void save(Notification notification, Boolean full){
        String nodeId = getNodeIdOfNotificationKeyElements(notification);
        if ("".equals(nodeId) ) {
            nodeId = StandardFunctions.createNodeByType(mContext, nodeType);
            // Screen Id and Screen Type are written only when the node is new, since they are the
            // key it is found by.
            if (notification.getObjectId() != null) { StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Screen Id", notification.getObjectId()); }
            if (notification.getObjectType() != null) { StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Screen Type", notification.getObjectType().getName());  }
        }

        if (notification.getObjectSection() != null) { StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Screen Section", notification.getObjectSection()); }
        if (notification.getMessageTitle() != null) { StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Message Title", notification.getMessageTitle()); }
        if (notification.getMessageDescription() != null) { StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Message Description", notification.getMessageDescription()); }
        if (notification.getStatus() != null) { StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Status", notification.getStatus().getStatusCode()); }
        else { // Default will be unseen
                StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Status", NotificationStatus.UNSEEN.getStatusCode());}

        // A false full with a null timestamp still takes the else branch and stamps the current
        // time.
        if (!full && notification.getTimestamp() != null) {
                StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Timestamp", notification.getTimestamp().toString());
        } else { // Refresh timestamp (to see on top)
                Long timestamp = System.currentTimeMillis();
                StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Timestamp", timestamp.toString());
        }

    }

    /**
     * Saves with full false so timestamps, and with them the list order, stay as they were.
     */
    public void changeAllUnseenStatusToSeenInListing(){
        List<Notification> notifications = getListByStatus(NotificationStatus.UNSEEN);
        for (Notification notification : notifications) {
            notification.setStatus(NotificationStatus.SEEN_IN_LISTING);
            save(notification,false);
        }
    }

    public void invalidateOldNotifications(int daysOld){
        List<Notification> notifications = getList();

        for (Notification notification : notifications) {
            // 24L makes the product long; 30 days is 2,592,000,000 ms, more than an int holds. The
            // cutoff is recomputed per item, so it moves slightly during the loop.
            Long fromTimestamp = (System.currentTimeMillis() - daysOld * 24L * 60 * 60 * 1000);
            // Old items not yet READ are marked READ and saved with their timestamp kept.
            if (notification.getTimestamp() < fromTimestamp && notification.getStatus() != NotificationStatus.READ) {
                //When notification is too old and not read
                notification.setStatus(NotificationStatus.READ);
                save(notification,false);
            }
       }
    }

    /**
     * currentNumbers starts at the count of recent items, and old items are visited newest first,
     * each kept while the count is below the maximum. Example: max 10 and 12 items of which 4 are
     * old gives 8; the first two old items are kept (8, 9) and the next two deleted (10, 11).
     * Recent items are never deleted, even when they alone exceed the maximum.
     */
    public void deleteTooMuchItemsIfTooOld(Integer maxNumberOfNotifications, Integer daysTooOld){
        Integer currentNumbers = 0;

        List<Notification> notificationsTooOld = getListOfTooOldItems(daysTooOld);

        currentNumbers = getList().size() - notificationsTooOld.size();

        for (Notification notification : notificationsTooOld) {
            if (currentNumbers >= maxNumberOfNotifications){ deleteNotification(notification); }
            currentNumbers++;
        }
    }

    /**
     * An item is old only when strictly older than now minus daysTooOld days; the result keeps
     * getList's newest-first order.
     */
    public List<Notification> getListOfTooOldItems(Integer daysTooOld){
        List<Notification> oldNotifications = new ArrayList<>();
        Long fromTimestamp = (System.currentTimeMillis() - daysTooOld * 24L * 60 * 60 * 1000);
        List<Notification> notifications = getList();

        for (Notification notification : notifications) {
            if (notification.getTimestamp() < fromTimestamp ) {
                oldNotifications.add(notification);
            }
        }
        return oldNotifications;
    }

    /**
     * Deletes through DatabaseAdapter directly, opening and closing it for each notification.
     */
    private void deleteNotification(Notification notification){
        String nodeId = getNodeIdOfNotification(notification);
        DatabaseAdapter dbAdapter = new DatabaseAdapter(mContext);
        dbAdapter.open();
        dbAdapter.deleteObjectByNodeId(nodeId);
        dbAdapter.close();
    }

    /**
     * Matches on every non-null field including Timestamp but not Status, so a status change in
     * memory does not stop the node from being found.
     */
    private String getNodeIdOfNotification(Notification notification){
        HashMap<String, String> matchAttributes = new HashMap<>();
        String nodeId = "";
        if (notification != null) {
            if (notification.getObjectId() != null) { matchAttributes.put("Screen Id", notification.getObjectId()); }
            if (notification.getObjectType() != null) { matchAttributes.put("Screen Type", notification.getObjectType().getName());}
            if (notification.getObjectSection() != null) { matchAttributes.put("Screen Section", notification.getObjectSection()); }
            if (notification.getMessageTitle() != null) { matchAttributes.put("Message Title", notification.getMessageTitle()); }
            if (notification.getMessageDescription() != null) { matchAttributes.put("Message Description", notification.getMessageDescription()); }
            if (notification.getTimestamp() != null) { matchAttributes.put("Timestamp", String.valueOf(notification.getTimestamp())); }
            nodeId = StandardFunctions.getNodeByAttributeValuesAndNodeType(mContext, matchAttributes, nodeType);
        }
        return nodeId;
    }

    /**
     * Only Screen Id and Screen Type are matched, so differing titles, descriptions, statuses or
     * timestamps never lead to a separate node.
     */
    private String getNodeIdOfNotificationKeyElements(Notification notification){
        HashMap<String, String> matchAttributes = new HashMap<>();
        String nodeId = "";
        if (notification != null) {
            if (notification.getObjectId() != null) { matchAttributes.put("Screen Id", notification.getObjectId());}
            if (notification.getObjectType() != null) { matchAttributes.put("Screen Type", notification.getObjectType().getName()); }
            nodeId = StandardFunctions.getNodeByAttributeValuesAndNodeType(mContext, matchAttributes, nodeType);
        }
        return nodeId;
    }

}
