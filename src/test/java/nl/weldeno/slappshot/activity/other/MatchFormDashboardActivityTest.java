/*
 * Certifies a user through the sign-in link flow and opens the dashboard. It then checks that
 * writes sent straight to the test league server over HTTP appear in the screen's log, that the
 * request button adds lines, and that after a pause later changes no longer arrive. The second
 * test opens the dashboard with no user set and checks that a server write never reaches the log.
 * send() stands in for another device: it writes a body with the given method and returns the
 * response text.
 */
package nl.weldeno.slappshot.activity.other;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import leagueserver.SignInApi;

import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.dao.CertifiedUserDao;
import nl.weldeno.slappshot.model.app.enumeration.CertifiedState;
import nl.weldeno.slappshot.support.database.StandardFunctions;
import nl.weldeno.slappshot.support.request.CertifiedFunctions;
import nl.weldeno.slappshot.support.request.RequestCallback;

/** Job 31: the live event stream of game 10684. */
@RunWith(RobolectricTestRunner.class)
public class MatchFormDashboardActivityTest extends AppTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String log(MatchFormDashboardActivity screen) {
        // The log is the text of the requestContentText view, so each check reads the whole log as
        // one string.
        return ((TextView) screen.findViewById(R.id.requestContentText)).getText().toString();
    }

    /** A write of another device: a line-up PUT or an event POST on the league server. */
    static String send(String method, String path, String body) throws Exception {
        // Reading getInputStream throws IOException for an HTTP error status, so a rejected write
        // fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void aCertifiedUserSeesTheGamesChangesAsTheyHappenAndTheTestPostsAnswer() throws Exception {
        // The user id and name are stored as user attributes before certification, which is
        // requested for the current user.
        StandardFunctions.updateAttributeValue(context, "User", "Id", "9904");
        StandardFunctions.updateAttributeValue(context, "User", "Name", "Ad Spelregel");
        // A one-element array lets the anonymous callback hand the response back to the test
        // thread.
        JSONObject[] requested = new JSONObject[1];
        CertifiedFunctions.certifyCurrentUser(context, new RequestCallback() {
            public void onSuccess(JSONObject response) { requested[0] = response; }
            public void onError() { }
            public void onError(String message) { }
        });
        waitFor(() -> requested[0] != null);
        String link;
        // OUTBOX is read under its own lock, and the last entry is the most recent link sent.
        synchronized (SignInApi.OUTBOX) {
            link = SignInApi.OUTBOX.get(SignInApi.OUTBOX.size() - 1);
        }
        // Opening the link as a VIEW intent completes certification, which the next wait confirms
        // as ACCESS_TOKEN_VALID.
        Robolectric.buildActivity(AuthorizationRedirectActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        waitFor(() -> new CertifiedUserDao(context).getCertifiedUserByCurrentUser().getState() == CertifiedState.ACCESS_TOKEN_VALID);

        ActivityController<MatchFormDashboardActivity> controller = Robolectric.buildActivity(MatchFormDashboardActivity.class).setup();
        MatchFormDashboardActivity screen = controller.get();
        send("PUT", "/API/v2/games/10684/away/player-subscriptions/9023", "{\"backNumber\":10,\"subscribedToFormation\":true}");
        // The log line names the changed path and the player id.
        waitFor(() -> log(screen).contains("away/playerSubscriptions 9023"));
        String goal = send("POST", "/API/v2/games/10684/events",
                "{\"periodCode\":\"PERIOD1\",\"time\":400,\"teamId\":\"703\",\"personId\":\"9023\",\"type\":\"GOAL\"}");
        // The server assigns the event's id and returns it in the POST response; the log must name
        // that id.
        String id = new JSONObject(goal).getString("id");
        waitFor(() -> log(screen).contains("events " + id));

        screen.findViewById(R.id.requestButton).performClick();
        assertTrue(log(screen).endsWith("Button pressed"));
        // After the button line comes a 13-digit number on its own line, which is the width of a
        // millisecond epoch time.
        waitFor(() -> log(screen).matches("(?s).*Button pressed\n\\d{13}"));

        // paused, the stream is closed: later changes no longer reach the log
        controller.pause();
        send("PUT", "/API/v2/games/10684/away/player-subscriptions/9023", "{\"backNumber\":11,\"subscribedToFormation\":true}");
        // There is nothing positive to wait for, so the test sleeps and then runs a trivial
        // waitFor to let pending work finish.
        Thread.sleep(1500);
        waitFor(() -> true);
        // (?s) lets the dot match line breaks, so the player id appearing twice would mean the
        // second PUT reached the log.
        assertFalse(log(screen).matches("(?s).*9023.*9023.*"));
    }

    @Test
    public void withoutAPersonConfiguredNoStreamIsOpened() throws Exception {
        // Unlike the first test, no user or certification is set up before the screen opens.
        MatchFormDashboardActivity screen = Robolectric.buildActivity(MatchFormDashboardActivity.class).setup().get();
        send("PUT", "/API/v2/games/10684/away/player-subscriptions/9025", "{\"backNumber\":19,\"subscribedToFormation\":true}");
        Thread.sleep(1500);
        waitFor(() -> true);
        assertFalse(log(screen).contains("9025"));
    }
}
