/*
 * Checks goal registration on the match form's secretariat dashboard and the offline request
 * queue. Each test seeds a timer and a line-up on the fake league server, opens the dashboard, and
 * registers goals through the score squares and back number grids. It then compares the events the
 * server received, the score shown, and the distribution icon and error of each event row. The
 * offline tests turn the base class's online flag off so requests stay pending, then on again or
 * towards a server that cannot be reached.
 */
package nl.weldeno.slappshot.fragment.matchform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import leagueserver.LeagueData.Event;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.other.MatchFormActivity;
import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.model.app.GameEvent;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;
import nl.weldeno.slappshot.model.app.helpers.ChangeRequest;
import nl.weldeno.slappshot.model.app.helpers.MatchFormListItemEditable;
import nl.weldeno.slappshot.request.GameRestApiRequest;
import nl.weldeno.slappshot.request.PostGameEvent;
import nl.weldeno.slappshot.service.GameEventService;

/** Job 28, registering goals from the secretariat dashboard, and the offline queue of job 30. */
@RunWith(RobolectricTestRunner.class)
public class RegisterGoalFragmentTest extends MatchFormTestSupport {

    /**
     * The events the fake league server has accepted for the game, in arrival order.
     */
    private static List<Event> events(String gameId) {
        return server.getData().game(gameId).events;
    }

    /** The back number button with the text, or (null) the own goal button. */
    private static View button(RecyclerView grid, String number) {
        // In a number grid the last child is the 'more' button, so the own goal button is second
        // to last; any other number is found by its label.
        return grid.getChildAt(number == null ? grid.getChildCount() - 2 : indexOf(grid, number)).findViewById(R.id.backNumberBackground);
    }

    private static int indexOf(RecyclerView grid, String number) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (number.equals(text(grid.getChildAt(i), R.id.backNumberText))) return i;
        }
        throw new AssertionError("no button " + number);
    }

    /** From the secretariat dashboard: the goal of the side, its scorer (null: own goal) and assist ("X": none). */
    private void registerGoal(MatchFormActivity activity, int side, String scorer, String assist) {
        // More than two buttons means at least one player besides the own goal and 'more' buttons
        // has loaded. A null assist skips the assist grid, while "X" presses the button labelled
        // X.
        click(activity, side);
        await(() -> activity.findViewById(R.id.scorerNumberButtons) != null
                && list(activity, R.id.scorerNumberButtons).getChildCount() > 2);
        button(list(activity, R.id.scorerNumberButtons), scorer).performClick();
        if (assist != null) {
            button(list(activity, R.id.assistNumberButtons), assist).performClick();
        }
        click(activity, R.id.buttonSave);
        // Saving returns to the dashboard, so the wait ends once the event list exists again.
        await(() -> activity.findViewById(R.id.gameEventList) != null);
    }

    private static MatchFormActivity secretariat(MatchFormTestSupport test, int gameId) {
        MatchFormActivity activity = test.open(gameId);
        // menuItem3 switches to the secretariat dashboard; the slide-down button needs a touch,
        // since it reacts to its touch listener.
        click(activity, R.id.menuItem3);
        tap(activity.findViewById(R.id.slideDownButton));
        return activity;
    }

    @Test
    public void aGoalWithAssistAnOwnGoalAndAGoalWithoutAssistReachTheServer() throws Exception {
        setTimer("15722", 1, 600000);
        // Away players: 9003 wears 10 and 9004 wears 14.
        lineUp("15722", "away", "9003", "10", "9004", "14");
        MatchFormActivity activity = secretariat(this, 15722);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.eventsOverview).getVisibility());

        registerGoal(activity, R.id.backgroundSquareLineAway1, "10", "14");
        registerGoal(activity, R.id.backgroundSquareLineAway1, null, null);
        registerGoal(activity, R.id.backgroundSquareLineAway1, "14", "X");
        // Four rows in the event list: one period header and three goals.
        await(() -> events("15722").size() == 3 && "3".equals(text(activity, R.id.resultTextAway1))
                && list(activity, R.id.gameEventList).getChildCount() == 4);

        Event withAssist = events("15722").get(0), ownGoal = events("15722").get(1), alone = events("15722").get(2);
        // Period 1 and time 10:00 follow from the timer of 600000 set above.
        assertEquals("Goal 1 10:00 701 9003 9004", withAssist.type + " " + withAssist.period + " " + withAssist.time
                + " " + withAssist.team + " " + withAssist.person + " " + withAssist.assist);
        assertEquals("Own goal 701", ownGoal.type + " " + ownGoal.team);
        assertNull(ownGoal.person);
        assertEquals("Goal 9004", alone.type + " " + alone.person);
        assertNull(alone.assist);
        RecyclerView rows = list(activity, R.id.gameEventList);
        // Row 1, the first row under the header, shows the scorer and assist of the goal with
        // assist: the players wearing 10 and 14.
        assertEquals("Thijs Visser", text(rows.getChildAt(1), R.id.textFirstRow));
        assertEquals("Ruben Smit", text(rows.getChildAt(1), R.id.textSecondRow));
        // A row whose request the server confirmed shows the faded distributed icon.
        assertEquals(R.drawable.distributed_state_distributed_faded_out, drawable(rows.getChildAt(3), R.id.distributionStatus));
    }

    @Test
    public void theScorerListScrolledToTheOwnGoalAndBackShowsEachPlayersNumber() throws Exception {
        setTimer("15722", 1, 600000);
        // Six players, so the grid must exceed 7 children: six numbers plus the own goal and
        // 'more' buttons.
        lineUp("15722", "away", "9001", "7", "9002", "1", "9003", "10", "9004", "14", "9005", "19", "9006", "21");
        MatchFormActivity activity = secretariat(this, 15722);
        click(activity, R.id.backgroundSquareLineAway1);
        await(() -> activity.findViewById(R.id.scorerNumberButtons) != null
                && list(activity, R.id.scorerNumberButtons).getChildCount() > 7);
        RecyclerView grid = list(activity, R.id.scorerNumberButtons);
        // The last button is 'more', which opens the player list dialog.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.backNumberBackground).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a dialog with room for one row
        RecyclerView players = ShadowDialog.getLatestDialog().findViewById(R.id.playerList);
        // At 60 pixels high only about one row exists, so scrolling reuses the same row views for
        // different players.
        players.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        players.layout(0, 0, 1080, 60);
        int row = players.getChildAt(0).getHeight();
        // Scrolls 20 rows down, past the end, then back up a row at a time over 8 steps; every row
        // shown must hide the back number only when it is the own goal row.
        players.scrollBy(0, 20 * row);
        for (int i = 0; i < 8; i++) {
            players.scrollBy(0, -row);
            for (int c = 0; c < players.getChildCount(); c++) {
                View shown = players.getChildAt(c);
                boolean ownGoal = activity.getString(R.string.ownGoal).equals(text(shown, R.id.personName));
                assertEquals(ownGoal ? View.GONE : View.VISIBLE, shown.findViewById(R.id.backNumber).getVisibility());
            }
        }
    }

    @Test
    public void offlineAGoalWaitsAsPendingAndIsSentWhenTheNetworkReturns() throws Exception {
        // Period 2 with a timer of 1500000; with online off, the goal request stays enqueued.
        setTimer("15742", 2, 1500000);
        lineUp("15742", "home", "9033", "10");
        online = false;
        MatchFormActivity activity = secretariat(this, 15742);
        registerGoal(activity, R.id.backgroundSquareLineHome1, "10", "X");
        await(() -> list(activity, R.id.gameEventList).getChildCount() == 2
                && drawable(list(activity, R.id.gameEventList).getChildAt(1), R.id.distributionStatus) == R.drawable.distributed_state_pending);
        // After a real second and one more pass, the row must still be pending, the score already
        // counts the goal locally, and the server has nothing.
        Thread.sleep(1000);
        await(() -> true);
        assertEquals(R.drawable.distributed_state_pending, drawable(list(activity, R.id.gameEventList).getChildAt(1), R.id.distributionStatus));
        assertEquals("Period 2", text(list(activity, R.id.gameEventList).getChildAt(0), R.id.headerTitle));
        assertEquals("1", text(activity, R.id.resultTextHome1));
        assertTrue(events("15742").isEmpty());

        // Once online, the next await releases the request; the event reaches the server with
        // period 2, and the row turns distributed.
        online = true;
        await(() -> events("15742").size() == 1);
        assertEquals("Goal 2 9033", events("15742").get(0).type + " " + events("15742").get(0).period + " "
                + events("15742").get(0).person);
        await(() -> drawable(list(activity, R.id.gameEventList).getChildAt(1), R.id.distributionStatus)
                == R.drawable.distributed_state_distributed_faded_out);
    }

    @Test
    public void aGoalTheServerRefusesShowsAsFailedWithTheServersMessage() throws Exception {
        // A timer in period 0 at 0 is refused by the server with the message shown in the row.
        setTimer("15743", 0, 0);
        lineUp("15743", "home", "9043", "10");
        MatchFormActivity activity = secretariat(this, 15743);
        registerGoal(activity, R.id.backgroundSquareLineHome1, "10", "X");
        await(() -> list(activity, R.id.gameEventList).getChildCount() == 2
                && drawable(list(activity, R.id.gameEventList).getChildAt(1), R.id.distributionStatus) == R.drawable.distributed_state_failed);
        View row = list(activity, R.id.gameEventList).getChildAt(1);
        assertEquals("Een gebeurtenis kan alleen tijdens de wedstrijd worden geregistreerd", text(row, R.id.errorMessage));
        assertEquals(View.VISIBLE, row.findViewById(R.id.errorMessage).getVisibility());
        // The refused goal does not count toward the score shown.
        assertEquals("0", text(activity, R.id.resultTextHome1));
        assertTrue(events("15743").isEmpty());
        // The failed work's output records why it failed, here as a client error.
        assertEquals("ClientError", WorkManager.getInstance(context).getWorkInfosByTag("Slappshot Match Form Request").get().get(0)
                .getOutputData().getString("errorReason"));
    }

    @Test
    public void aGoalSentWhileTheServerCannotBeReachedShowsThatItsOutcomeIsUnknown() throws Exception {
        setTimer("15751", 1, 600000);
        lineUp("15751", "home", "9003", "10");
        online = false;
        MatchFormActivity activity = secretariat(this, 15751);
        registerGoal(activity, R.id.backgroundSquareLineHome1, "10", "X");
        // The league server address is switched only after the goal is queued offline, so the
        // release sends it to an address that cannot answer.
        String leagueServer = System.getProperty(Constants.SERVER_PROPERTY);
        System.setProperty(Constants.SERVER_PROPERTY, "http://127.0.0.1:9");
        try {
            online = true;
            await(() -> "Due to network problems we are not sure if your change is confirmed. Please try again."
                    .equals(text(list(activity, R.id.gameEventList).getChildAt(1), R.id.errorMessage)));
        } finally {
            // Restored in finally so later tests reach the fake server even when the wait fails.
            System.setProperty(Constants.SERVER_PROPERTY, leagueServer);
        }
        assertTrue(events("15751").isEmpty());
    }

    @Test
    public void aGoalSentAgainUnderItsReferenceIsReportedToTheLatestRequestOnly() throws Exception {
        setTimer("15752", 1, 600000);
        lineUp("15752", "home", "9013", "10");
        online = false;
        MatchFormActivity activity = secretariat(this, 15752);
        registerGoal(activity, R.id.backgroundSquareLineHome1, "10", "X");
        // A copy with the queued goal's values and change reference, so both new requests carry
        // the reference of the goal already pending.
        GameEvent goal = new GameEvent();
        goal.copyValuesFrom(GameEventService.getInstance(activity, 15752).getGameEvents().get(0));
        goal.copyChangeReferenceFrom(GameEventService.getInstance(activity, 15752).getGameEvents().get(0));
        int[] first = new int[1], again = new int[1];
        new PostGameEvent(activity, 15752, goal).createAndEnqueueApiRequest(succeeded(first));
        // Three requests now share one reference: the goal's own, first and again.
        new PostGameEvent(activity, 15752, goal).createAndEnqueueApiRequest(succeeded(again));

        online = true;
        // The server must store the goal only once, and the latest request must report success.
        await(() -> again[0] == 1 && events("15752").size() == 1);
        // A pause and one more pass give a late callback to the first request time to arrive; it
        // must not.
        Thread.sleep(500);
        await(() -> true);
        assertEquals(0, first[0]);
        assertEquals(1, again[0]);
    }

    /**
     * Counts only successes; failures and status changes are ignored, so a count of 0 means no
     * success was reported to that request.
     */
    private static GameRestApiRequest.SimpleRequestCallBackListener succeeded(int[] count) {
        return new GameRestApiRequest.SimpleRequestCallBackListener() {
            @Override
            public void onRequestFailed(String aErrorMessage) {
            }

            @Override
            public void onRequestStatusChanged(ChangeRequest aChangeRequest) {
            }

            @Override
            public void onRequestSucceeded(MatchFormListItemEditable aItem) {
                count[0]++;
            }
        };
    }

    @Test
    public void theGoalScreenMadeByItsFactoryOpensForANewGoalOfItsSide() {
        setTimer("15722", 1, 600000);
        MatchFormActivity activity = open(15722);
        // Built by the factory, not by tapping a score square, and added over the content view.
        RegisterGoalFragment fragment = RegisterGoalFragment.newInstance(15722, HomeOrAwayToggle.AWAY);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.buttonSave).getVisibility());
        // The away team name appears only after the fragment has loaded the game.
        await(() -> "De Valken H1".equals(text(fragment.requireView(), R.id.awayTeamName)));
    }

    /** The dialog of the 'more' button, once shown. */
    private DialogFragment more(MatchFormActivity activity, int grid, String tag) {
        // The last button of the grid is 'more'; its dialog fragment lives in the child fragment
        // manager of the primary navigation fragment, and it is ready only once its dialog exists.
        RecyclerView buttons = list(activity, grid);
        buttons.getChildAt(buttons.getChildCount() - 1).findViewById(R.id.backNumberBackground).performClick();
        FragmentManager fragments = activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager();
        await(() -> fragments.findFragmentByTag(tag) != null && ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog() != null);
        return (DialogFragment) fragments.findFragmentByTag(tag);
    }

    @Test
    public void theMoreButtonsOpenTheirListAgainAfterItWasClosedAndARotationCostsNoCrash() throws Exception {
        setTimer("15722", 1, 600000);
        lineUp("15722", "away", "9003", "10", "9004", "14");
        MatchFormActivity activity = secretariat(this, 15722);
        click(activity, R.id.backgroundSquareLineAway1);
        await(() -> activity.findViewById(R.id.scorerNumberButtons) != null
                && list(activity, R.id.scorerNumberButtons).getChildCount() > 2);
        button(list(activity, R.id.scorerNumberButtons), "10").performClick();
        button(list(activity, R.id.assistNumberButtons), "14").performClick();

        // each list closed without a choice, then opened again: the scorer and assist stay
        more(activity, R.id.scorerNumberButtons, "scorerPlayerDetailList").getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        more(activity, R.id.scorerNumberButtons, "scorerPlayerDetailList").getDialog().cancel();
        more(activity, R.id.assistNumberButtons, "assistPlayerDetailList").getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        more(activity, R.id.assistNumberButtons, "assistPlayerDetailList");
        // The summary still names the players wearing 10 and 14.
        assertEquals("Thijs Visser", text(activity, R.id.summaryText2));
        assertEquals("Ruben Smit", text(activity, R.id.summaryText3));

        // rotated with the list open: the goal screen comes back
        MatchFormActivity rotated = controller.recreate().get();
        await(() -> rotated.findViewById(R.id.scorerNumberButtons) != null
                && list(rotated, R.id.scorerNumberButtons).getChildCount() > 2);
    }
}
