/*
 * Checks that StandardFunctions.registerBackground sends the FCM token to the test server together
 * with the stored User Id and the device id. The token is not fetched but planted in FCM's token
 * store by reflection. The index of the server's registration list is noted before the call, and
 * the entry at that index is read after it.
 */
package nl.weldeno.slappshot.support.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.R;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends AppTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Google's push servers can't be reached here: the token is put in FCM's own token store, where FCM
     * keeps it once its servers have handed it out.
     */
    private void tokenHandedOutByFcm(String token) throws Exception {
        // getDeclaredMethod finds the method whatever its access, and setAccessible lets it be
        // called. If the FCM library in use has no such method, the test fails with
        // NoSuchMethodException.
        Method getStore = FirebaseMessaging.class.getDeclaredMethod("getStore", Context.class);
        getStore.setAccessible(true);
        // The target is null, so getStore must be static.
        Object store = getStore.invoke(null, context);
        Method save = store.getClass().getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        save.invoke(store, "", context.getString(R.string.gcm_defaultSenderId), token,
                String.valueOf(StandardFunctions.getAppVersionCode(context)));
    }

    @Test
    public void theTokenIsPostedWithTheConfiguredPerson() throws Exception {
        // The User Id 9001 is the value the server must receive as Person ID.
        StandardFunctions.updateAttributeValue(context, "User", "Id", "9001");
        StandardFunctions.updateAttributeValue(context, "User", "Name", "Jeroen de Vries");
        tokenHandedOutByFcm("fcm-token-9001");
        List<JsonObject> registrations = server.getData().registrations;
        // The list size before the call is kept, so the new registration is found at that index
        // even when the list already holds entries.
        int before = registrations.size();

        StandardFunctions.registerBackground(context);

        // Polls with waitFor until the stored registration id equals the planted token, and only
        // then reads the server's list.
        waitFor(() -> "fcm-token-9001".equals(StandardFunctions.getRegistrationId(context)));
        JsonObject registration = registrations.get(before);
        assertEquals("fcm-token-9001", registration.get("Registration Key").getAsString());
        assertEquals("9001", registration.get("Person ID").getAsString());
        assertEquals(StandardFunctions.getDeviceId(context), registration.get("Device ID").getAsString());
    }
}
