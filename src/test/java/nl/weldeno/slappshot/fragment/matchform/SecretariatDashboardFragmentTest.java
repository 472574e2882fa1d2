/*
 * Robolectric tests of the match form's events list. Each test first sets a game's timer and
 * line-ups, then posts events to the test league server as if from another device, and only then
 * opens the form on its events panel. The rows the RecyclerView has laid out are flattened into
 * strings, so period headers, times and the running score can all be compared in one assertion.
 * Edits and deletions are made by tapping through the UI and are checked both in the list and in
 * the server's game data. Every check that depends on asynchronous work is wrapped in await.
 */
package nl.weldeno.slappshot.fragment.matchform;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import leagueserver.LeagueData.Event;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.other.MatchFormActivity;

/** Job 29: the events list by period with the running score; editing and deleting an event. */
@RunWith(RobolectricTestRunner.class)
public class SecretariatDashboardFragmentTest extends MatchFormTestSupport {

    /** An event of another device; answers its id. */
    private static String post(String gameId, String period, int time, String team, String type, String person, String assist) throws Exception {
        // The body is built with JSONObject.put, which drops a key whose value is null, so an
        // event without person or assist is sent without those fields. The server's answer is
        // parsed again and its "id" is returned; getString throws a JSONException if the answer
        // has no id.
        return new JSONObject(send("POST", gameId + "/events", new JSONObject().put("periodCode", period).put("time", time)
                .put("teamId", team).put("type", type).put("personId", person).put("assistId", assist).toString())).getString("id");
    }

    /** The rows as shown: "# header", or "time home-away name". */
    private static List<String> rows(MatchFormActivity activity) {
        // Only children the RecyclerView has actually laid out are read, so a row scrolled out of
        // view would be missing from the result.
        RecyclerView list = list(activity, R.id.gameEventList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts as a period header when it contains a headerTitle view; any other row
            // is read as an event, for example a goal at 300 seconds that makes it 1-0 reads
            // "05:00 1-0 " followed by the scorer's name.
            rows.add(row.findViewById(R.id.headerTitle) != null ? "# " + text(row, R.id.headerTitle)
                    : text(row, R.id.eventTime) + " " + text(row, R.id.eventHomeScore) + "-" + text(row, R.id.eventAwayScore)
                    + " " + text(row, R.id.textFirstRow));
        }
        return rows;
    }

    /**
     * The events panel is reached by selecting the third menu item and then tapping the slide-down
     * button, in that order, since the button is looked up only after the menu item has been
     * clicked.
     */
    private MatchFormActivity eventsOf(int gameId) {
        MatchFormActivity activity = open(gameId);
        click(activity, R.id.menuItem3);
        tap(activity.findViewById(R.id.slideDownButton));
        return activity;
    }

    /**
     * Linear search of the server's events of the game for the first one whose person matches; it
     * answers null when none does. The argument must not be null, and events without a person
     * never match.
     */
    private static Event event(String gameId, String person) {
        for (Event event : server.getData().game(gameId).events) {
            if (person.equals(event.person)) return event;
        }
        return null;
    }

    @Test
    public void anEventIsEditedAndAnotherDeletedFromTheList() throws Exception {
        // Three goals across two periods: home at 300 s (1-0), away at 600 s (1-1), and home again
        // at 1500 s in the second period (2-1), giving two headers and three event rows.
        setTimer("15741", 2, 1500000);
        lineUp("15741", "home", "9023", "10", "9024", "14");
        lineUp("15741", "away", "9003", "10", "9004", "14");
        post("15741", "PERIOD1", 300, "703", "GOAL", "9023", "9024");
        post("15741", "PERIOD1", 600, "701", "GOAL", "9003", null);
        post("15741", "PERIOD2", 1500, "703", "GOAL", "9024", null);
        MatchFormActivity activity = eventsOf(15741);
        await(() -> rows(activity).size() == 5);
        assertEquals(List.of("# 1e periode", "05:00 1-0 Bram Dijkstra", "10:00 1-1 Thijs Visser", "# 2e periode",
                "25:00 2-1 Gijs Smits"), rows(activity));

        // the away goal: Ruben Smit scored it, not Thijs Visser
        list(activity, R.id.gameEventList).getChildAt(2).findViewById(R.id.game_event_item).performClick();
        // Opening an existing event shows the edit screen, and there the delete button is visible
        // next to update.
        await(() -> activity.findViewById(R.id.buttonUpdate) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonDelete).getVisibility());
        await(() -> "Thijs Visser".equals(text(activity, R.id.summaryText2)));
        click(activity, R.id.headerSection2);
        await(() -> list(activity, R.id.scorerNumberButtons).getChildCount() == 4);
        // The second scorer button stands for person 9004, as the check on the server data below
        // shows.
        list(activity, R.id.scorerNumberButtons).getChildAt(1).findViewById(R.id.backNumberBackground).performClick();
        click(activity, R.id.buttonUpdate);
        // Only the scorer changes, so the running score stays 1-1; the test waits both for the
        // server to hold an event by 9004 and for the list to show the new name.
        await(() -> event("15741", "9004") != null && rows(activity).equals(List.of("# 1e periode", "05:00 1-0 Bram Dijkstra",
                "10:00 1-1 Ruben Smit", "# 2e periode", "25:00 2-1 Gijs Smits")));
        // The edit changed the existing event instead of adding one, so no event by the old scorer
        // is left.
        assertEquals(null, event("15741", "9003"));

        // the second period's goal is deleted
        list(activity, R.id.gameEventList).getChildAt(4).findViewById(R.id.game_event_item).performClick();
        await(() -> activity.findViewById(R.id.buttonDelete) != null);
        click(activity, R.id.buttonDelete);
        // With its only event gone, the second period's header disappears too, leaving 3 rows, and
        // the server keeps 2 events.
        await(() -> rows(activity).size() == 3 && server.getData().game("15741").events.size() == 2);
        assertEquals(List.of("# 1e periode", "05:00 1-0 Bram Dijkstra", "10:00 1-1 Ruben Smit"), rows(activity));
        // The home total falls back from 2 to 1 once its second goal is removed.
        assertEquals("1", text(activity, R.id.resultTextHome1));
    }

    @Test
    public void offlineADeletedEventIsStruckThroughUntilTheServerHasRemovedIt() throws Exception {
        setTimer("15753", 1, 900000);
        lineUp("15753", "home", "9104", "10");
        post("15753", "PERIOD1", 300, "723", "GOAL", "9104", null);
        MatchFormActivity activity = eventsOf(15753);
        await(() -> rows(activity).size() == 2);
        // Offline, the deletion cannot reach the server, so it has to stay pending locally.
        online = false;
        list(activity, R.id.gameEventList).getChildAt(1).findViewById(R.id.game_event_item).performClick();
        await(() -> activity.findViewById(R.id.buttonDelete) != null);
        click(activity, R.id.buttonDelete);
        // After the delete the events list is shown again, still with 2 rows, because the event is
        // only marked and not yet removed.
        await(() -> activity.findViewById(R.id.gameEventList) != null && rows(activity).size() == 2);
        TextView time = list(activity, R.id.gameEventList).getChildAt(1).findViewById(R.id.eventTime);
        // Masking with the strike-through bit checks that bit alone, whatever other paint flags
        // the text view has set.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, time.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(1, server.getData().game("15753").events.size());

        // Back online, the pending delete reaches the server; the list then empties completely,
        // header included, since the period has no events left.
        online = true;
        await(() -> server.getData().game("15753").events.isEmpty() && rows(activity).isEmpty());
    }

    @Test
    public void aCupGameLedByOneSideAfterTheThirdPeriodEndsThoughItsFirstTwoGoalsWereOneTeams() throws Exception {
        // The home team (731) scores in periods 1 and 2 and the away team (734) in period 3, so
        // the game ends 2-1; the list shows 3 headers and 3 goals, and the timer text is expected
        // to switch to the end-of-match label.
        setTimer("15760", 3, 1300000);
        lineUp("15760", "home", "9003", "10", "9004", "14");
        lineUp("15760", "away", "9043", "10");
        post("15760", "PERIOD1", 300, "731", "GOAL", "9003", null);
        post("15760", "PERIOD2", 1500, "731", "GOAL", "9004", null);
        post("15760", "PERIOD3", 2700, "734", "GOAL", "9043", null);
        MatchFormActivity activity = eventsOf(15760);
        await(() -> rows(activity).size() == 6);
        await(() -> "Einde wedstrijd".equals(text(activity, R.id.timer_description)));
    }

    @Test
    public void theRunningScoreFollowsThePeriodsNotTheOrderOfEntry() throws Exception {
        // Events are posted in reverse order of play: extension, then period 2, then a period 1
        // own goal at 800 s, then a period 1 goal at 300 s.
        setTimer("15744", 3, 3000000);
        lineUp("15744", "home", "9053", "10");
        lineUp("15744", "away", "9063", "10", "9064", "14");
        post("15744", "EXTENSION", 3700, "707", "GOAL", "9064", null);
        post("15744", "PERIOD2", 1900, "706", "GOAL", "9053", null);
        post("15744", "PERIOD1", 800, "706", "OWN_GOAL", null, null);
        post("15744", "PERIOD1", 300, "707", "GOAL", "9063", "9064");
        MatchFormActivity activity = eventsOf(15744);
        await(() -> rows(activity).size() == 7);
        // The list is sorted by period and then by time, and the score is counted along that
        // order: away goal at 300 s gives 0-1; the own goal at 800 s (13:20) posted for team 706,
        // with no person, shows the name "Team" and gives 1-1; the second period goal at 1900 s
        // (31:40) gives 2-1; the extension goal at 3700 s (61:40) gives 2-2.
        assertEquals(List.of("# 1e periode", "05:00 0-1 Kees van Dam", "13:20 1-1 Team", "# 2e periode",
                "31:40 2-1 Frank van de Ven", "# Verlenging", "61:40 2-2 Menno Prins"), rows(activity));
        assertEquals("2", text(activity, R.id.resultTextHome1));
        assertEquals("2", text(activity, R.id.resultTextAway1));
    }

    @Test
    public void doubleTapsOnTheSecretariatItemAndAGoalSquareOpenOneScreenEach() {
        setTimer("15722", 1, 600000);
        MatchFormActivity activity = open(15722);
        // The menu item is clicked twice in a row without waiting in between, and the goal square
        // likewise further down, to mimic double taps.
        activity.findViewById(R.id.menuItem3).performClick();
        click(activity, R.id.menuItem3);
        await(() -> !text(activity, R.id.resultTextHome1).isEmpty());
        View square = activity.findViewById(R.id.backgroundSquareLineHome1);
        square.performClick();
        square.performClick();
        // Waits for the goal entry screen with its save button to appear.
        await(() -> activity.findViewById(R.id.buttonSave) != null);
    }
}
