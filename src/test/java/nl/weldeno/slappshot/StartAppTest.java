package nl.weldeno.slappshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import nl.weldeno.slappshot.activity.other.DashboardActivity;
import nl.weldeno.slappshot.activity.other.SplashScreenActivity;

/**
 * The start command of the README (mvn -B test -Dtest=StartAppTest): the league server in this JVM and the
 * host's part (AppTestSupport, RunningClock), then the app from its launcher activity until the dashboard shows;
 * prints the dashboard's visible text and saves a screenshot as target/dashboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1000dp")
public class StartAppTest extends AppTestSupport {

    @Before
    public void runClock() {
        RunningClock.start();
    }

    @Test
    public void startsFromTheSplashScreenOnTheDashboard() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(DashboardActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNotNull(splash.getSystemService(NotificationManager.class).getNotificationChannel("1"));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, started[0]).setup().get();
        waitFor(() -> loaded(dashboard));
        String text = visibleText(dashboard.findViewById(R.id.dashboardLinearLayout));
        System.out.println("---- Dashboard ----\n" + text + "-------------------");
        System.out.println("Screenshot: " + screenshot(dashboard, "dashboard.png").getAbsolutePath());
        // no person configured yet: the cards show the coming games and results of all
        assertTrue(text, text.contains(dashboard.getString(R.string.config_a_player)));
        assertTrue(text, text.contains(dashboard.getString(R.string.coming_games)));
    }

    /** The cards that load from the server are done: no progress shown, both playing days known. */
    public static boolean loaded(Activity activity) {
        View root = activity.getWindow().getDecorView();
        return !anyVisibleProgress(root)
                && ((TextView) root.findViewById(R.id.shortcut1_id)).length() > 0
                && ((TextView) root.findViewById(R.id.shortcut4_id)).length() > 0;
    }

    private static boolean anyVisibleProgress(View view) {
        if (view instanceof ProgressBar && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (anyVisibleProgress(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** The text of every shown TextView, one per line, in layout order. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
