/*
 * Exercises the app's local attribute store under Robolectric, through StandardFunctions and
 * DatabaseAdapter, with ContentProviderSupport registered before each test. The tests cover
 * reading back the latest write, the version recorded on a fresh install, opening a database whose
 * stored version is 2, and one adapter writing after another adapter was opened and closed. A last
 * test runs a bulk status update over 101 notification nodes.
 */
package nl.weldeno.slappshot.support.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.weldeno.slappshot.model.app.enumeration.NotificationStatus;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startProvider() {
        // Creates and registers ContentProviderSupport under this authority. Robolectric gives
        // each test a fresh application, so the registration is repeated before every test.
        Robolectric.setupContentProvider(ContentProviderSupport.class,
                "nl.weldeno.slappshot.support.database.ContentProviderSupport");
    }

    @Test
    public void storedAttributeIsReadBackThroughTheProvider() {
        // An attribute that was never written reads back as the empty string, not null.
        assertEquals("", StandardFunctions.loadAttributeValue(context, "config", "person_id"));
        StandardFunctions.updateAttributeValue(context, "config", "person_id", "9001");
        StandardFunctions.updateAttributeValue(context, "config", "person_id", "9002");
        // The second write to the same object and key replaces the first, so the read gives 9002
        // and not 9001.
        assertEquals("9002", StandardFunctions.loadAttributeValue(context, "config", "person_id"));
    }

    @Test
    public void aFreshInstallStoresTheInstalledVersion() {
        // Nothing is written first, so Release/Version must already be set once the database is
        // first used, and it must equal the version code as text.
        assertEquals(String.valueOf(StandardFunctions.getAppVersionCode(context)),
                StandardFunctions.loadAttributeValue(context, "Release", "Version"));
    }

    @Test
    public void anInstallAtVersionTwoGetsTheNodeTables() {
        // Creates the database file named data with user version 2 before the app touches it, so
        // the app finds an existing database at version 2 instead of creating a new one.
        SQLiteDatabase old = context.openOrCreateDatabase("data", Context.MODE_PRIVATE, null);
        old.setVersion(2);
        old.close();

        // The write and read only succeed if the tables the attribute store uses exist after the
        // database was opened from version 2.
        StandardFunctions.updateAttributeValue(context, "config", "person_id", "9001");
        assertEquals("9001", StandardFunctions.loadAttributeValue(context, "config", "person_id"));
    }

    @Test
    public void anAdapterStillWritesAfterAnotherOneClosed() {
        DatabaseAdapter first = new DatabaseAdapter(context).open();
        // A second adapter is opened and closed while the first one is still open, and the first
        // one must still be able to write afterwards.
        new DatabaseAdapter(context).open().close();
        first.createAttribute(first.createObject(null, "config"), "person_id", "9001");
        first.close();
        // The value is read back through StandardFunctions after the adapter closed, so the write
        // must have reached the database.
        assertEquals("9001", StandardFunctions.loadAttributeValue(context, "config", "person_id"));
    }

    @Test
    public void overAHundredNotificationsOfAScreenAreAllMarkedRead() {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        // Uses 101 ids, one more than a hundred, so the bulk update has to cover more than a
        // hundred nodes.
        String[] nodeIds = new String[101];
        for (int i = 0; i < nodeIds.length; i++) {
            nodeIds[i] = adapter.createObject("Notifications", null);
            adapter.createAttribute(nodeIds[i], "Status", NotificationStatus.UNSEEN.getStatusCode());
        }
        adapter.close();

        StandardFunctions.updateAttributeValueByNodeIds(context, nodeIds, "Status", NotificationStatus.READ.getStatusCode());
        // Checks the last id, at index 100, which is the first one past a hundred.
        assertEquals(NotificationStatus.READ.getStatusCode(),
                StandardFunctions.loadAllAttributesFromNodeRowId(context, nodeIds[100]).get("Status"));
    }
}
