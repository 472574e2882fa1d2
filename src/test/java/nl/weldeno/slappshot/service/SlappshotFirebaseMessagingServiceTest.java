/*
 * Robolectric tests of SlappshotFirebaseMessagingService. A data message in the push server's JSON
 * layout is built and handed straight to onMessageReceived of a service set up by Robolectric. The
 * effects are then read from three places: the notifications stored by NotificationDao, the shadow
 * NotificationManager, and the Volley cache. The public helpers build, deliver and inspect such
 * messages, and registering the notification sound lets a test run with a screen open.
 */
package nl.weldeno.slappshot.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.android.volley.Cache;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.activity.object.GameActivity;
import nl.weldeno.slappshot.activity.other.NotificationsActivity;
import nl.weldeno.slappshot.dao.NotificationDao;
import nl.weldeno.slappshot.model.app.Notification;
import nl.weldeno.slappshot.model.app.enumeration.NotificationStatus;
import nl.weldeno.slappshot.model.app.enumeration.ObjectType;
import nl.weldeno.slappshot.support.request.VolleyController;

@RunWith(RobolectricTestRunner.class)
public class SlappshotFirebaseMessagingServiceTest extends AppTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A data message as the league's push server sends it (NotificationPushMessageResponseV1). */
    public static RemoteMessage push(String id, String type, String section, String title) {
        // The JSON is built by concatenation and put under the data key "message", with a fixed
        // description and a Screen part that names the target object's id, type and section.
        String message = "{\"Notification\":{\"Message\":{\"Title\":\"" + title + "\",\"Description\":\"Bekijk het in de app\"},"
                + "\"Screen\":{\"ID\":\"" + id + "\",\"Type\":\"" + type + "\",\"Section\":\"" + section + "\"}}}";
        return new RemoteMessage.Builder("000000000000@fcm.googleapis.com").addData("message", message).build();
    }

    /** Hands the message to the service as FCM does. */
    public static void receive(RemoteMessage message) {
        // setupService creates the service and runs its onCreate before the message is delivered.
        Robolectric.setupService(SlappshotFirebaseMessagingService.class).onMessageReceived(message);
    }

    public static List<android.app.Notification> shown(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The device's notification sound, which plays when an open screen shows the push itself. */
    public static void notificationSound(Context context) {
        // ShadowMediaPlayer only accepts data sources that have registered media info; this gives
        // the default notification sound a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private static Intent target(android.app.Notification notification) {
        // A content intent can carry a stack of intents; the last one is the screen that actually
        // opens.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void aPushIsStoredAndItsNotificationOpensTheScreenOnItsSection() {
        // A team push is stored as an unseen TEAM notification, and its notification opens
        // TeamActivity with the object id and section taken from the message.
        receive(push("701", "Team", "Results", "Uitslag De Valken H1"));

        List<Notification> stored = new NotificationDao(context).getList();
        assertEquals(1, stored.size());
        assertEquals(ObjectType.TEAM, stored.get(0).getObjectType());
        assertEquals(NotificationStatus.UNSEEN, stored.get(0).getStatus());

        android.app.Notification notification = shown(context).get(0);
        assertEquals("Uitslag De Valken H1", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        Intent opens = target(notification);
        assertEquals("nl.weldeno.slappshot.activity.object.TeamActivity", opens.getComponent().getClassName());
        assertEquals("701", opens.getStringExtra("objectId"));
        assertEquals("Results", opens.getStringExtra("section"));
    }

    @Test
    public void severalUnseenPushesShowOneSummaryThatOpensTheMessageCentre() {
        receive(push("701", "Team", "Results", "Uitslag De Valken H1"));
        // Two unseen pushes are merged into one notification with number 2 and a summary text, and
        // that notification opens the notifications screen instead of either object.
        receive(push("15722", "Game", "GameEvents", "Doelpunt"));

        List<android.app.Notification> notifications = shown(context);
        assertEquals(1, notifications.size());
        assertEquals(2, notifications.get(0).number);
        assertEquals("2 nieuwe berichten...", notifications.get(0).extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals(NotificationsActivity.class.getName(), target(notifications.get(0)).getComponent().getClassName());
    }

    @Test
    public void aSummaryAlsoListsAPushThatLacksItsDescription() {
        receive(push("701", "Team", "Results", "Uitslag De Valken H1"));
        // This second message has no Description and is built by hand; it must still be counted in
        // the summary.
        receive(new RemoteMessage.Builder("000000000000@fcm.googleapis.com").addData("message",
                "{\"Notification\":{\"Message\":{\"Title\":\"Uitslag\"},\"Screen\":{\"ID\":\"703\",\"Type\":\"Team\",\"Section\":\"Results\"}}}").build());

        assertEquals(2, shown(context).get(0).number);
    }

    @Test
    public void aLaterPushForTheSameKindOfScreenOpensItsOwnObject() {
        receive(push("701", "Team", "Results", "Uitslag De Valken H1"));
        // Marking the first push as seen leaves only the second one unseen, so the notification
        // points at 703 rather than a summary or the earlier object.
        new NotificationDao(context).changeAllUnseenStatusToSeenInListing();
        receive(push("703", "Team", "Results", "Uitslag Utrecht Uilen H1"));

        assertEquals("703", target(shown(context).get(0)).getStringExtra("objectId"));
    }

    @Test
    public void withTheScreenOfThatGameOpenAPushRefreshesItInsteadOfANotification() {
        notificationSound(context);
        // GameActivity is set up for the same game 15722 that the push names; the push is still
        // stored, but no notification is posted.
        Robolectric.buildActivity(GameActivity.class, new Intent(context, GameActivity.class).putExtra("objectId", "15722")).setup();

        receive(push("15722", "Game", "GameEvents", "Doelpunt"));

        assertEquals(1, new NotificationDao(context).getList().size());
        assertTrue(shown(context).isEmpty());
    }

    @Test
    public void aPushForNoKnownScreenIsDropped() {
        // The type "Weather" maps to no screen, so the push is neither stored nor shown.
        receive(push("1", "Weather", "", "Regen"));

        assertTrue(new NotificationDao(context).getList().isEmpty());
        assertTrue(shown(context).isEmpty());
    }

    @Test
    public void aPushMakesTheCachedAnswersStale() {
        String url = "https://api.example/API/team.php?id=701";
        Cache cache = VolleyController.getInstance(context).getRequestQueue().getCache();
        Cache.Entry entry = new Cache.Entry();
        entry.data = "{}".getBytes();
        // Both TTLs lie one minute ahead, so the entry starts fresh; refreshNeeded becomes true
        // once the push has pushed softTtl into the past.
        entry.softTtl = entry.ttl = System.currentTimeMillis() + 60000;
        cache.put(url, entry);

        receive(push("701", "Team", "Results", "Uitslag De Valken H1"));

        assertTrue(cache.get(url).refreshNeeded());
    }
}
