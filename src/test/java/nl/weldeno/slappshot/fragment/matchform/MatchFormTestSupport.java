/*
 * Base class for the match form tests. Before each test it drops the match form singletons so
 * every test builds fresh services. Tests seed the fake league server through tree, setTimer, send
 * and lineUp, open the form with open, and drive it with await, click and tap. The online flag
 * decides whether await releases the queued match form requests in WorkManager's test driver. The
 * controller kept by open is torn down after each test.
 */
package nl.weldeno.slappshot.fragment.matchform;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import leagueserver.RealtimeApi;
import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.other.MatchFormActivity;
import nl.weldeno.slappshot.repository.realtimedb.RealtimeDatabaseRepository;
import nl.weldeno.slappshot.service.GameConfigService;
import nl.weldeno.slappshot.service.GameEventService;
import nl.weldeno.slappshot.service.GamePropertiesService;
import nl.weldeno.slappshot.service.GameTimerService;
import nl.weldeno.slappshot.service.PlayerSubscriptionService;

/**
 * The match form as the certified access opens it, each test a fresh start of the app (no match
 * form services left from earlier). WorkManager's test driver stands in for the network: while
 * online, every queued change finds its network.
 */
public abstract class MatchFormTestSupport extends AppTestSupport {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected ActivityController<MatchFormActivity> controller;
    /**
     * Read by await on every poll: while false, queued requests stay enqueued, so tests can
     * observe the pending state.
     */
    protected boolean online = true;
    /**
     * Ids of the work requests whose constraints have already been met, so each request is
     * released only once.
     */
    private final Set<UUID> mConnected = new HashSet<>();

    @Before
    public void startInAFreshProcess() throws Exception {
        // Each static field whose type is the class itself is set to null, which drops that
        // class's cached instance; without this, a getInstance call would return state left over
        // from an earlier test.
        for (Class<?> singleton : new Class<?>[]{GameEventService.class, PlayerSubscriptionService.class, GameTimerService.class,
                GameConfigService.class, GamePropertiesService.class, RealtimeDatabaseRepository.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @After
    public void closeMatchForm() {
        if (controller != null) {
            // Runs the activity through the rest of its lifecycle, so its observers and services
            // stop before the next test resets the singletons.
            controller.pause().stop().destroy();
        }
    }

    protected static RealtimeApi tree() {
        // server comes from the base class; the returned API writes straight into that fake
        // server's data tree.
        return RealtimeApi.of(server.getData());
    }

    protected static void setTimer(String gameId, int period, long timer) {
        // Writes a stopped timer for the period. The timer value is shown as the event time:
        // 600000 appears as 10:00 in the goal test.
        tree().put("games/" + gameId + "/timer", JsonParser.parseString(
                "{\"timer\":" + timer + ",\"timestamp\":0,\"status\":\"Stopped\",\"matchSectionPeriodNumber\":" + period + "}"));
    }

    /** A write of another device on the league server (a line-up, an event); answers the body. */
    protected static String send(String method, String path, String body) throws Exception {
        // Builds the game API URL on the fake server's base address, so path starts with the game
        // id.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/API/v2/games/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The answer is read fully; HttpURLConnection throws on an error status here, which fails
        // the calling test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Arguments come in pairs of person id and back number, so "9003", "10", "9004", "14" gives
     * two PUT requests; an odd count fails at i + 1.
     */
    protected static void lineUp(String gameId, String side, String... personsAndNumbers) throws Exception {
        for (int i = 0; i < personsAndNumbers.length; i += 2) {
            send("PUT", gameId + "/" + side + "/player-subscriptions/" + personsAndNumbers[i],
                    "{\"backNumber\":" + personsAndNumbers[i + 1] + ",\"subscribedToFormation\":true}");
        }
    }

    /** Opens the match form of the game as the certified access does, once its timer is shown. */
    protected MatchFormActivity open(int gameId) {
        // The controller is kept in the field so closeMatchForm can end the activity after the
        // test.
        controller = Robolectric.buildActivity(MatchFormActivity.class,
                new Intent(context, MatchFormActivity.class).putExtra("gameId", gameId)).setup();
        MatchFormActivity activity = controller.get();
        // Waits for both the loaded timer and its shown description, because tests read the timer
        // and the screen straight after opening.
        await(() -> GameTimerService.getInstance(activity, gameId).getGameTimer() != null
                && !text(activity, R.id.timer_description).isEmpty());
        return activity;
    }

    /** Runs the app until the condition holds; while online, queued changes are sent meanwhile. */
    protected void await(BooleanSupplier condition) {
        // Each poll first releases newly queued requests while online, then tests the condition,
        // so a change made during the wait is also sent.
        waitFor(() -> {
            if (online) {
                connectQueuedRequests();
            }
            return condition.getAsBoolean();
        });
    }

    private void connectQueuedRequests() {
        try {
            // Lists every request with the match form tag; only ENQUEUED ones are waiting on
            // constraints, and mConnected.add returns false for ones released before.
            for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag("Slappshot Match Form Request").get()) {
                if (info.getState() == WorkInfo.State.ENQUEUED && mConnected.add(info.getId())) {
                    WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(info.getId());
                }
            }
        } catch (Exception e) {
            // get throws checked exceptions; rethrowing them as AssertionError fails the test
            // instead of hiding the error.
            throw new AssertionError(e);
        }
    }

    protected static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // An empty string for a missing view lets polled conditions run before the view exists.
        return view == null ? "" : view.getText().toString();
    }

    protected static String text(MatchFormActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The list, laid out so that its rows exist. */
    protected static RecyclerView list(MatchFormActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A RecyclerView in a test only creates its row views once it is measured and laid out;
        // the 1080 by 4000 size is large enough that tests find all their rows present.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The row of the list that shows the text in the view with the id. */
    protected static View row(RecyclerView list, int id, String text) {
        // Returns the first child whose view with the id shows exactly the text; only rows that
        // are laid out are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), id))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    protected static int drawable(View row, int id) {
        // Gives the resource id the image was created from, so status icons can be compared to
        // R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A tap as the touch listener of the view receives it. */
    protected static void tap(View view) {
        // A down at time 0 and an up at time 10, both at (5, 5), reach a touch listener, which
        // performClick would bypass.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs the work the touch posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(MatchFormActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper lets posted work, such as fragment changes, finish before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
