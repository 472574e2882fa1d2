/*
 * Returns an id that stays the same for this installation: the first construction creates a random
 * UUID and saves it in private preferences, and every later construction reads that saved value
 * back.
 */
package nl.weldeno.slappshot.support.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id for this installation, made once and kept in the app's preferences.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    private final UUID mUuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // null means no id has been saved yet, so this is the first run.
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes asynchronously; mUuid uses the in-memory id, so the value is available
            // at once.
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        mUuid = UUID.fromString(id);
    }

    public UUID getDeviceUuid() {
        return mUuid;
    }
}
