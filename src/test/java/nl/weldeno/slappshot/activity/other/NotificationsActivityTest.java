/*
 * Tests the message centre. Notifications stored through NotificationDao are listed newest first
 * by timestamp. A row click starts the object's screen with its id and section, and the delete
 * menu item asks in a dialog and then empties the list. Leaving the screen marks stored messages
 * seen. A push received while the screen is open refreshes the list instead of posting a system
 * notification, using helpers shared with the messaging service test.
 */
package nl.weldeno.slappshot.activity.other;

import static nl.weldeno.slappshot.service.SlappshotFirebaseMessagingServiceTest.notificationSound;
import static nl.weldeno.slappshot.service.SlappshotFirebaseMessagingServiceTest.push;
import static nl.weldeno.slappshot.service.SlappshotFirebaseMessagingServiceTest.receive;
import static nl.weldeno.slappshot.service.SlappshotFirebaseMessagingServiceTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.dao.NotificationDao;
import nl.weldeno.slappshot.model.app.Notification;
import nl.weldeno.slappshot.model.app.enumeration.NotificationStatus;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest extends AppTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    private void store(String id, String type, String section, String title, long timestamp) {
        // Only the id, type, section, title and timestamp vary; the description is the same for
        // every stored notification.
        new NotificationDao(context).save(Notification.newBuilder().withObjectId(id).withObjectType(type)
                .withObjectSection(section).withMessageTitle(title).withMessageDescription("Bekijk het in de app")
                .withTimestamp(String.valueOf(timestamp)).build(), false);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theMessageCentreListsNewestFirstOpensOneAndDeletesAll() {
        long now = System.currentTimeMillis();
        // This one is 60000 ms older than the next, so newest-first order puts it at position 1.
        store("701", "Team", "Results", "Uitslag De Valken H1", now - 60000);
        store("15722", "Game", "GameEvents", "Doelpunt", now);
        ActivityController<NotificationsActivity> controller = Robolectric.buildActivity(NotificationsActivity.class).setup();
        NotificationsActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.list);
        // The adapter is set only after the list has loaded, so the test waits for it before
        // reading rows.
        waitFor(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convert view builds each row fresh, so the two rows are read
        // independently.
        View newest = list.getAdapter().getView(0, null, list);
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("Doelpunt", text(newest, R.id.list_complex_title));
        assertEquals(0xFFFF6600, ((ColorDrawable) newest.findViewById(R.id.tijdBlok).getBackground()).getColor());

        // Clicks the older Team row: the screen opened is TeamActivity, and the stored section
        // "Results" is passed on as the section extra.
        list.performItemClick(older, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("nl.weldeno.slappshot.activity.object.TeamActivity", opened.getComponent().getClassName());
        assertEquals("701", opened.getStringExtra("objectId"));
        assertEquals("Results", opened.getStringExtra("section"));

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Confirming in the dialog deletes every message, after which the list is empty and the
        // empty view is shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void deletingBeforeTheListHasLoadedAsksNothing() {
        store("701", "Team", "Results", "Uitslag De Valken H1", System.currentTimeMillis());
        // the list's load is held back, as a slow database would
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_delete);

        // With nothing loaded, the delete action shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingTheMessageCentreMarksTheMessagesSeen() {
        store("701", "Team", "Results", "Uitslag De Valken H1", System.currentTimeMillis());
        ActivityController<NotificationsActivity> controller = Robolectric.buildActivity(NotificationsActivity.class).setup();

        // Takes the screen through pause, stop and destroy, after which the stored message's
        // status must be SEEN_IN_LISTING.
        controller.pause().stop().destroy();

        assertEquals(NotificationStatus.SEEN_IN_LISTING, new NotificationDao(context).getList().get(0).getStatus());
    }

    @Test
    public void withTheMessageCentreOpenAPushRefreshesItsListInsteadOfANotification() {
        notificationSound(context);
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);

        receive(push("701", "Team", "Results", "Uitslag De Valken H1"));

        // No system notification is shown, yet the list picks up the pushed message as its single
        // row.
        assertTrue(shown(context).isEmpty());
        waitFor(() -> list.getAdapter().getCount() == 1);
    }
}
