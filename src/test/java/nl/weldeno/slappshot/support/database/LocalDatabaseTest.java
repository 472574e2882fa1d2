package nl.weldeno.slappshot.support.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    @Test
    public void storedAttributeIsReadBackThroughTheProvider() {
        Robolectric.setupContentProvider(ContentProviderSupport.class,
                "nl.weldeno.slappshot.support.database.ContentProviderSupport");
        Context context = RuntimeEnvironment.getApplication();
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        String nodeId = adapter.createObject("settings", "config");
        adapter.createAttribute(nodeId, "person_id", "9001");
        adapter.close();

        Cursor cursor = context.getContentResolver().query(ContentProviderSupport.CONTENT_URI,
                new String[] {"attribute.value"}, "node._id = attribute.node_id and node.naam = ? and attribute.key = ?",
                new String[] {"config", "person_id"}, null);
        cursor.moveToFirst();
        assertEquals("9001", cursor.getString(0));
        cursor.close();
    }
}
