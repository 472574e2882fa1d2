package nl.weldeno.slappshot.support.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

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

        assertEquals("", StandardFunctions.loadAttributeValue(context, "config", "person_id"));
        StandardFunctions.updateAttributeValue(context, "config", "person_id", "9001");
        StandardFunctions.updateAttributeValue(context, "config", "person_id", "9002");
        assertEquals("9002", StandardFunctions.loadAttributeValue(context, "config", "person_id"));
    }
}
