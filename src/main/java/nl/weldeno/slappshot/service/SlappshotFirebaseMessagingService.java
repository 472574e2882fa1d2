package nl.weldeno.slappshot.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.GameActivity;
import nl.weldeno.slappshot.activity.other.DashboardActivity;
import nl.weldeno.slappshot.activity.other.NotificationsActivity;
import nl.weldeno.slappshot.dao.NotificationDao;
import nl.weldeno.slappshot.model.api.slappshot.NotificationPushMessageResponseV1;
import nl.weldeno.slappshot.model.app.Notification;
import nl.weldeno.slappshot.model.app.enumeration.NotificationStatus;
import nl.weldeno.slappshot.support.request.BufferedDiskBasedCache;
import nl.weldeno.slappshot.support.request.VolleyController;

import org.modelmapper.ModelMapper;
import org.modelmapper.config.Configuration;
import org.modelmapper.convention.MatchingStrategies;

/**
 * Receives push messages and turns data messages that carry a "message" JSON payload into stored
 * notifications, screen refreshes, a sound or a system notification.
 */
public class SlappshotFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = SlappshotFirebaseMessagingService.class.getSimpleName();

    Context ctx;
    private NotificationManager mNotificationManager;

    public static final int NOTIFICATION_WITH_MESSAGE = 1;
    public static final int NOTIFICATION_WITH_SOUND_ONLY = 2;
    public static final int NOTIFICATION_NONE = 3;

    public static final String CHANNEL_ID = "1";
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived( RemoteMessage remoteMessage) {
        // There are two types of messages data messages and notification messages. Data messages are handled
        // here in onMessageReceived whether the app is in the foreground or background. Data messages are the type
        // traditionally used with GCM. Notification messages are only received here in onMessageReceived when the app
        // is in the foreground. When the app is in the background an automatically generated notification is displayed.
        // When the user taps on the notification they are returned to the app. Messages containing both notification
        // and data payloads are treated as notification messages. The Firebase console always sends notification
        // messages.

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        ctx = getApplicationContext();

        // Check if message contains a data payload.
        if ( remoteMessage.getData() != null && remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey("message")) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Log.d(TAG, "Message:" + remoteMessage.getData().get("message"));

            String message = remoteMessage.getData().get("message");

            Gson gson = new Gson();
            NotificationPushMessageResponseV1 notificationDto = gson.fromJson(message, NotificationPushMessageResponseV1.class);

            ModelMapper modelMapper = new ModelMapper();
            // Field matching with private access lets ModelMapper copy the DTO's private fields by
            // loosely matched names, without needing setters on either class.
            modelMapper.getConfiguration()
                    .setFieldMatchingEnabled(true)
                    .setMatchingStrategy(MatchingStrategies.LOOSE)
                    .setFieldAccessLevel(Configuration.AccessLevel.PRIVATE);
            Notification notification = modelMapper.map(notificationDto, Notification.class);

            // A notification without an object type is dropped: it is not saved and nothing is
            // shown. sendNotification relies on this, because it builds its target activity from
            // the type name.
            if (notification.getObjectType() != null) {

                NotificationDao notificationDao = new NotificationDao(ctx);
                // The notification is saved before older ones are trimmed and before
                // sendNotification reads the unseen list.
                notificationDao.save(notification);

                int badgeMax = 3;
                notificationDao.invalidateOldNotifications(badgeMax);

                // refresh the cache for API calls
                invalidateCache();

                // If the notifications screen is open, or the game screen is showing the same
                // game, that screen refreshes itself and only a sound plays instead of a system
                // notification.
                int notificationType = NOTIFICATION_WITH_MESSAGE;
                if (NotificationsActivity.mThis != null) {
                    NotificationsActivity.mThis.processNotification();
                    notificationType = NOTIFICATION_WITH_SOUND_ONLY;
                }

                // A game screen matches only when the type name is exactly "Game" and the object
                // id equals the open screen's id.
                if (GameActivity.mThis != null && "Game".equals(notification.getObjectType().getName()) && notification.getObjectId() != null && notification.getObjectId().equals(GameActivity.mThis.getObjectId())) {
                    GameActivity.mThis.processNotification();
                    notificationType = NOTIFICATION_WITH_SOUND_ONLY;
                }

                if (notificationType == NOTIFICATION_WITH_MESSAGE) {
                    sendNotification(notification);
                }

                if (notificationType == NOTIFICATION_WITH_SOUND_ONLY) {
                    // This plays the default notification sound directly, not through a
                    // notification channel.
                    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
                    r.play();
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    /**
     * There are two scenarios when onNewToken is called:
     * 1) When a new token is generated on initial app startup
     * 2) Whenever an existing token is changed
     * Under #2, there are three scenarios when the existing token is changed:
     * A) App is restored to a new device
     * B) User uninstalls/reinstalls the app
     * C) User clears app data
     */
    @Override
    public void onNewToken(String token) {
        // The token is only logged here.
        super.onNewToken(token);
        Log.d("NEW_TOKEN", token);
    }

    /**
     * invalidate the cache
     */
    private void invalidateCache() {
        // Set up the disk cache.
        BufferedDiskBasedCache cache = new BufferedDiskBasedCache(ctx.getApplicationContext().getCacheDir(), VolleyController.CACHE_SIZE); // 5MB cap
        cache.initialize();

        //get all the cached URL's in string array
        String[] urls = cache.getCachedURLs();

        //invalidate the cache
        for(String url : urls){
            VolleyController.getInstance(ctx).getRequestQueue().getCache().invalidate(url, false);
        }
    }

    /**
     * Create and show a simple notification containing the received notification.
     *
     * @param notification
     */
    private void sendNotification(Notification notification) {
        // Posts a single system notification. With more than one unseen notification it posts a
        // summary that opens NotificationsActivity; otherwise it opens the activity for this
        // notification's object.
        mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent activityIntent = new Intent();

        String title = ctx.getString(R.string.app_name);
        String message = ctx.getString(R.string.clickhere);

        NotificationDao notificationDao = new NotificationDao(ctx);
        List<Notification> notificationList = notificationDao.getListByStatus(NotificationStatus.UNSEEN);

        Bitmap icon = BitmapFactory.decodeResource(ctx.getResources() ,R.drawable.appicon);

        // CHANNEL_ID must name an existing channel on Android 8 and later, or the notification is
        // not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID);

        if (notificationList.size() > 1) {
            int numberOfNotifications = notificationList.size();

            int maxNumberNotifications = 4;
            int maxNumberNotificationsCount = 0;

            title = ctx.getString(R.string.app_name);
            message = numberOfNotifications + " " + ctx.getString(R.string.newNotifications) + "...";

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            String color = "#252525";
            String descriptionColor = "#757575";
            for (Notification unseenNotification : notificationList) {
                // The check uses >, so up to maxNumberNotifications + 1 lines are added. For
                // example, 7 unseen gives 5 lines plus "and 2 more".
                if (maxNumberNotificationsCount > maxNumberNotifications) {
                    break;
                }
                // Titles and descriptions are HTML-encoded so their text cannot change the font
                // markup around them; a missing one shows as empty.
                inboxStyle.addLine(Html.fromHtml("<font color=\"" + color + "\">" + TextUtils.htmlEncode(Objects.toString(unseenNotification.getMessageTitle(), "")) + "</font>: <font color=\"" + descriptionColor + "\">" + TextUtils.htmlEncode(Objects.toString(unseenNotification.getMessageDescription(), "")) + "</font>"));
                maxNumberNotificationsCount++;
            }

            int numberOfMoreNotifications = notificationList.size() - maxNumberNotificationsCount;
            if (numberOfMoreNotifications > 0) {
                inboxStyle.addLine(ctx.getString(R.string.andMoreNotifications) + " " + numberOfMoreNotifications + " " + ctx.getString(R.string.moreNotifications));
            }

            inboxStyle.setSummaryText(numberOfNotifications + " " + ctx.getString(R.string.notificationSummary));

            builder.setStyle(inboxStyle);
            builder.setNumber(numberOfNotifications);

            activityIntent = new Intent( ctx, NotificationsActivity.class);

        } else {

            Class<?> cls = null;
            if (notification.getObjectType() != null) {
                try {
                    // The activity is found by naming convention, for example type "Game" gives
                    // nl.weldeno.slappshot.activity.object.GameActivity. Unknown names fall back
                    // to DashboardActivity. cls is null only without an object type, which the
                    // caller already excludes.
                    cls = Class.forName("nl.weldeno.slappshot.activity.object." + notification.getObjectType().getName() + "Activity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    cls = DashboardActivity.class;
                }
            }

            activityIntent = new Intent( ctx, cls);
            // The extra keys "objectId" and "section" must match what the opened activity reads.
            if ( notification.getObjectId() != null ) {
                activityIntent.putExtra("objectId",notification.getObjectId());
            }
            if ( notification.getObjectSection() != null ) {
                activityIntent.putExtra("section",notification.getObjectSection());
            }

            // A missing title or description keeps the app name or the "click here" text.
            if ( notification.getMessageTitle() != null ) {
                title = notification.getMessageTitle();
            }
            if ( notification.getMessageDescription() != null ) {
                message = notification.getMessageDescription();
            }

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

            // Shows the full text in the big form.
            bigTextStyle.bigText(message);

            builder.setStyle(bigTextStyle);
        }

        builder.setSmallIcon(R.drawable.ic_notification_weldeno);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setLargeIcon(icon);
        /*
        set light of notification
         */
        builder.setLights(ctx.getResources().getColor(R.color.colorPrimary), 1000, 500);
        builder.setColor( ctx.getResources().getColor(R.color.notificationColor));
        /*
        add vibrate and ring tone
         */
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        /*
        auto remove when clicked
         */
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Adds the target's parent activities to the back stack, so Back goes through them instead
        // of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(activityIntent);
        PendingIntent resultPendingIntent;
        // Android 12 and later require an explicit mutability flag on a PendingIntent. Both branches
        // update the extras of an earlier PendingIntent for the same target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setContentIntent(resultPendingIntent);

        try {
            // The fixed NOTIFICATION_ID makes each post replace the previous one. Failures while
            // posting are swallowed so they do not crash the service.
            mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        }
        catch (Exception ignored) {
        }
    }
}
