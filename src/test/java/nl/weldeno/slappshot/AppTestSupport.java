package nl.weldeno.slappshot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import leagueserver.LeagueServer;
import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.support.database.ContentProviderSupport;

/**
 * What the host does for every test: one league server on this machine for the whole run, the setting that
 * points the app at it, and the app's content provider started as the OS starts it.
 */
public abstract class AppTestSupport {

    protected static LeagueServer server;

    @BeforeClass
    public static void startLeagueServer() throws Exception {
        if (server == null) {
            server = LeagueServer.start(0);
        }
        System.setProperty(Constants.SERVER_PROPERTY, server.getBaseUrl());
    }

    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(ContentProviderSupport.class,
                "nl.weldeno.slappshot.support.database.ContentProviderSupport");
    }

    /** Firebase as its FirebaseInitProvider starts it, from the google-services resources (once per app). */
    @Before
    public void startFirebase() {
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    /**
     * WorkManager as its InitializationProvider starts it, on a background executor as on a device; the test driver
     * (WorkManagerTestInitHelper.getTestDriver) says when a job's network constraint is met.
     */
    @Before
    public void startWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
    }

    /**
     * Runs the main looper until the condition holds (answers of the server arrive on other threads), letting the
     * host's clock go on meanwhile as a device's does (Volley times each answer on it).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
