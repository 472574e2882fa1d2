/*
 * Drives the match form screen against the test league server's realtime tree. The helpers read
 * and write a game's node under "games/<id>/timer", open the activity from an intent, and find the
 * timer dialog through its fragment tag "timerDetails". Each test seeds the tree, starts the
 * screen, and waits for the shown texts. It then clicks the timer controls and checks both what
 * reached the tree and what the screen shows back. The tests that open the screen tear it down at
 * the end with pause, stop and destroy, and the test that deletes a game's sections puts them
 * back.
 */
package nl.weldeno.slappshot.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import leagueserver.RealtimeApi;
import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.service.GameConfigService;
import nl.weldeno.slappshot.service.GamePropertiesService;
import nl.weldeno.slappshot.service.GameTimerService;

/** Jobs 25 and 27: the match form of a game with its dashboard, and the game timer. */
@RunWith(RobolectricTestRunner.class)
public class MatchFormActivityTest extends AppTestSupport {

    /**
     * Builds a fresh view on the server's data on each call, so a read sees every write made
     * since.
     */
    private static RealtimeApi tree() {
        return RealtimeApi.of(server.getData());
    }

    /**
     * Gson's getAsJsonObject throws IllegalStateException if the node is not a JSON object, so a
     * malformed timer fails the test at once.
     */
    private static JsonObject timer(String gameId) {
        return tree().get("games/" + gameId + "/timer").getAsJsonObject();
    }

    /**
     * Writes the whole parsed object at the timer path; the break test uses patch instead to
     * change a single field.
     */
    private static void setTimer(String gameId, String json) {
        tree().put("games/" + gameId + "/timer", JsonParser.parseString(json));
    }

    private static String text(MatchFormActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the id is not in the layout, so a waitFor condition built on equals
        // stays false instead of throwing.
        return view == null ? null : view.getText().toString();
    }

    private static ActivityController<MatchFormActivity> open(Intent intent) {
        return Robolectric.buildActivity(MatchFormActivity.class, intent).setup();
    }

    private static AlertDialog openTimerDialog(MatchFormActivity activity) {
        activity.findViewById(R.id.background_timer).performClick();
        // The dialog fragment is added after the click has been handled, so the helper waits for
        // the tag before asking for its dialog.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("timerDetails") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timerDetails")).getDialog();
        assertNotNull(dialog);
        return (AlertDialog) dialog;
    }

    /** The part chosen from the dialog's list as a tap on its row does. */
    private static void pick(AlertDialog dialog, String part) {
        AutoCompleteTextView parts = dialog.findViewById(R.id.matchSectionAutoCompleteTextView);
        // Opening the drop-down makes the popup the application's latest list popup window, whose
        // ListView holds the parts.
        parts.showDropDown();
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (part.equals(rows.getAdapter().getItem(i))) {
                // performItemClick runs the same item listener a tap on the row does; rows whose
                // text differs from part are left alone.
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        // The field must then show the chosen part, which proves the click reached the dialog.
        assertEquals(part, parts.getText().toString());
    }

    /** The time left that the dialog's wheels show. */
    private static String left(AlertDialog dialog) {
        // Pads both wheels to two digits, so 12 and 5 give "12:05".
        return String.format("%02d:%02d", ((NumberPicker) dialog.findViewById(R.id.minutesNumberPicker)).getValue(),
                ((NumberPicker) dialog.findViewById(R.id.secondsNumberPicker)).getValue());
    }

    @Test
    public void linkOpensTheMatchFormWithBothTeamsAndTheTimerOfTheRealtimeTree() {
        // Timer 0 and period number 0 put the game before its first period.
        setTimer("15722", "{\"timer\":0,\"timestamp\":0,\"status\":\"Stopped\",\"matchSectionPeriodNumber\":0}");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://go.shortlinks.example/m/15722"));
        ActivityController<MatchFormActivity> controller = open(link);
        MatchFormActivity activity = controller.get();
        // The id is read from the digits that follow /m/ in the link path.
        assertEquals(Integer.valueOf(15722), activity.getGameId());

        // The team names arrive from the server after the screen opens, so the test waits for
        // them.
        waitFor(() -> "Utrecht Uilen H1".equals(text(activity, R.id.homeTeamName)));
        assertEquals("De Valken H1", text(activity, R.id.awayTeamName));
        assertEquals("Opstelling De Valken H1", text(activity, R.id.menuDescription2));
        // before the game: the start time, and the warm-up counting down to it
        waitFor(() -> "Wedstrijd begint om 19:30 uur".equals(text(activity, R.id.timer_description)));
        assertEquals("15", text(activity, R.id.timerMinutesTextView));
        controller.pause().stop().destroy();
    }

    @Test
    public void aLinkWithoutDigitsAfterMReadsTheQueryAndOneWithoutANumberKeepsTheGivenGame() {
        // No digits follow /m/, so the id is taken from the wedstrijdleiding query value.
        ActivityController<MatchFormActivity> controller = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://go.shortlinks.example/m/?wedstrijdleiding=15722")));
        assertEquals(Integer.valueOf(15722), controller.get().getGameId());
        controller.pause().stop().destroy();

        // "x" after /m/ is not a number, and 99999999999 is larger than Integer.MAX_VALUE
        // (2147483647). Neither yields an int id, so the gameId extra 15722 is kept.
        controller = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://go.shortlinks.example/m/x?wedstrijdleiding=99999999999"))
                .putExtra("gameId", 15722));
        assertEquals(Integer.valueOf(15722), controller.get().getGameId());
        controller.pause().stop().destroy();
    }

    @Test
    public void playPauseNextSectionAndTheTimerDialogGoToTheServerAndTheTreeComesBack() {
        // game 10684: 5 minutes into the first period
        setTimer("10684", "{\"timer\":300000,\"timestamp\":0,\"status\":\"Stopped\",\"matchSectionPeriodNumber\":1}");
        // An explicit intent that carries only the gameId extra, with no link to parse.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchFormActivity.class).putExtra("gameId", 10684);
        ActivityController<MatchFormActivity> controller = open(intent);
        MatchFormActivity activity = controller.get();
        // 1200000 ms is the period length that the dialog checks use below; 300000 ms has been
        // played, so 900000 ms is left, which shows as 15 minutes.
        waitFor(() -> "1e periode".equals(text(activity, R.id.timer_description)) && "15".equals(text(activity, R.id.timerMinutesTextView)));
        // the clock offset to the server comes from the NTP endpoint
        waitFor(() -> activity.getGameTimerService().getGameTimer().getNetworkTimeProtocol() != null);
        // The offset is read once the NTP result exists and widens the tolerance of the start-time
        // check.
        long offset = GameTimerService.getNtpOffset();

        // play: the start goes to the server, which runs the tree's timer from the app's (server) time
        activity.findViewById(R.id.background_timer_action_button).performClick();
        waitFor(() -> "Running".equals(timer("10684").get("status").getAsString()));
        long startedAt = timer("10684").get("timestamp").getAsLong();
        // The app stamps the start with its server-corrected time, so the timestamp may differ
        // from the device clock by up to 5 seconds plus the NTP offset.
        assertTrue(Math.abs(startedAt - System.currentTimeMillis()) < 5000 + Math.abs(offset));
        // Once the timer runs, the left time drops below 15:00, so the minutes show 14.
        waitFor(() -> "14".equals(text(activity, R.id.timerMinutesTextView)));

        // pause: stopped in the tree with the time played
        activity.findViewById(R.id.background_timer_action_button).performClick();
        waitFor(() -> "Stopped".equals(timer("10684").get("status").getAsString()));
        // Pausing stores the time played, which now includes the seconds run after the 300000 ms
        // start.
        assertTrue(timer("10684").get("timer").getAsLong() > 300000);

        // the dialog sets 12:00, then 0:45 left to play: the timer is changed on the server, the app shows the tree
        int[][] left = {{12, 0}, {0, 45}};
        // The wheels set the time left, and the tree stores the time played: 1200000 minus the
        // time left. 12:00 gives 1200000 - 720000 = 480000, and 0:45 gives 1200000 - 45000 =
        // 1155000.
        for (int[] set : left) {
            AlertDialog dialog = openTimerDialog(activity);
            NumberPicker minutes = dialog.findViewById(R.id.minutesNumberPicker);
            NumberPicker seconds = dialog.findViewById(R.id.secondsNumberPicker);
            // For a 20-minute period the wheels run to 20 minutes and 59 seconds.
            assertEquals(20, minutes.getMaxValue());
            assertEquals(59, seconds.getMaxValue());
            minutes.setValue(set[0]);
            seconds.setValue(set[1]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> timer("10684").get("timer").getAsLong() == 1200000 - (set[0] * 60 + set[1]) * 1000);
            String shown = String.format("%02d:%02d", set[0], set[1]);
            // The screen shows the value that came back from the tree, so "12:00" and then "00:45"
            // must appear.
            waitFor(() -> shown.equals(text(activity, R.id.timerMinutesTextView) + ":" + text(activity, R.id.timerSecondsTextView)));
        }

        // another device ends the break after the first period: the app offers the next section
        tree().patch("games/10684/timer", JsonParser.parseString("{\"timer\":1800000}").getAsJsonObject());
        waitFor(() -> "De 2e periode kan beginnen".equals(text(activity, R.id.timer_description)));
        // The next period has not started, so its full 20 minutes are shown.
        assertEquals("20", text(activity, R.id.timerMinutesTextView));
        activity.findViewById(R.id.background_timer_action_button).performClick();
        // The action button now starts the next section, which raises the period number to 2 and
        // sets the status to Running.
        waitFor(() -> timer("10684").get("matchSectionPeriodNumber").getAsInt() == 2);
        JsonElement status = timer("10684").get("status");
        assertEquals("Running", status.getAsString());
        // With the second period running, less than 20 minutes are left, so the minutes show 19.
        waitFor(() -> "2e periode".equals(text(activity, R.id.timer_description)) && "19".equals(text(activity, R.id.timerMinutesTextView)));
        controller.pause().stop().destroy();
    }

    @Test
    public void whereNoPartOfTheSectionAppliesTheActionButtonDoesNothing() {
        // the break after the first period starts 5 seconds late: at 20:00 no part of the period applies
        tree().put("games/15725/config/matchSections/period1/components/c2/conditions/from", JsonParser.parseString("1205000"));
        setTimer("15725", "{\"timer\":300000,\"timestamp\":0,\"status\":\"Stopped\",\"matchSectionPeriodNumber\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchFormActivity.class).putExtra("gameId", 15725);
        ActivityController<MatchFormActivity> controller = open(intent);
        MatchFormActivity activity = controller.get();
        waitFor(() -> "1e periode".equals(text(activity, R.id.timer_description)));

        // 1200000 ms puts the timer exactly at the start of that gap.
        setTimer("15725", "{\"timer\":1200000,\"timestamp\":0,\"status\":\"Stopped\",\"matchSectionPeriodNumber\":1}");
        // The active component is cleared when no part of the section covers the timer.
        waitFor(() -> activity.activeMatchSectionComponent == null);
        // The button stays visible in the gap, but its click must leave the status Stopped.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.background_timer_action_button).getVisibility());
        activity.findViewById(R.id.background_timer_action_button).performClick();
        assertEquals("Stopped", timer("15725").get("status").getAsString());
        controller.pause().stop().destroy();
    }

    @Test
    public void theServerClockOffsetThatCameBeforeTheFirstScreenIsKept() {
        // Obtains the service without any screen. The NTP result arrives first, and adding the
        // first listener afterwards must not drop it.
        GameTimerService service = GameTimerService.getInstance(RuntimeEnvironment.getApplication(), 15614);
        waitFor(() -> service.getGameTimer().getNetworkTimeProtocol() != null);
        service.addGameTimerUpdatedListener(() -> { });
        assertNotNull(service.getGameTimer().getNetworkTimeProtocol());
    }

    @Test
    public void theScreenOfAnEarlierGameLettingGoLeavesTheNextGameFollowingItsTree() {
        Context app = RuntimeEnvironment.getApplication();
        // The earlier game's listener is removed only after the next game's service has a
        // listener. The next service must still follow its own tree, which is checked with a timer
        // write of 420000 ms.
        GameTimerService.OnGameTimerUpdatedListener earlierTimer = () -> { };
        GameTimerService earlier = GameTimerService.getInstance(app, 15753);
        earlier.addGameTimerUpdatedListener(earlierTimer);
        GameTimerService next = GameTimerService.getInstance(app, 15760);
        next.addGameTimerUpdatedListener(() -> { });
        earlier.deleteGameTimerUpdatedListener(earlierTimer);
        setTimer("15760", "{\"timer\":420000,\"timestamp\":0,\"status\":\"Stopped\",\"matchSectionPeriodNumber\":2}");
        waitFor(() -> next.getGameTimer().getTimer() == 420000);

        // Runs the same check for the properties service: removing the earlier game's listener
        // must not stop the next game from seeing its start time change.
        GamePropertiesService.OnGamePropertiesUpdatedListener earlierProperties = () -> { };
        GamePropertiesService earlierGame = GamePropertiesService.getInstance(app, 15725);
        earlierGame.addGamePropertiesUpdatedListener(earlierProperties);
        GamePropertiesService nextGame = GamePropertiesService.getInstance(app, 15753);
        nextGame.addGamePropertiesUpdatedListener(() -> { });
        earlierGame.deleteGamePropertiesUpdatedListener(earlierProperties);
        tree().patch("games/15753/properties", JsonParser.parseString("{\"startTime\":\"16:30\"}").getAsJsonObject());
        waitFor(() -> "16:30".equals(nextGame.getGameProperties().getStartTime()));
    }

    @Test
    public void timerDialogBoundsFollowThePartsLength() {
        // a first period of 45 seconds: no whole minute, 45 seconds at most
        tree().put("games/15724/config/matchSections/period1/playPeriodTime/until", JsonParser.parseString("45000"));
        setTimer("15724", "{\"timer\":0,\"timestamp\":0,\"status\":\"Stopped\",\"matchSectionPeriodNumber\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchFormActivity.class).putExtra("gameId", 15724);
        ActivityController<MatchFormActivity> controller = open(intent);
        MatchFormActivity activity = controller.get();
        waitFor(() -> "1e periode".equals(text(activity, R.id.timer_description)));
        AlertDialog dialog = openTimerDialog(activity);
        assertEquals(0, ((NumberPicker) dialog.findViewById(R.id.minutesNumberPicker)).getMaxValue());
        assertEquals(45, ((NumberPicker) dialog.findViewById(R.id.secondsNumberPicker)).getMaxValue());
        assertEquals(45, ((NumberPicker) dialog.findViewById(R.id.secondsNumberPicker)).getValue());
        controller.pause().stop().destroy();
    }

    @Test
    public void eachPartOfTheTimerDialogShowsTheTimeLeftOfItsOwnAndARotationKeepsTheDialog() {
        // before the game, whose second period starts 30 seconds into its section
        tree().put("games/15751/config/matchSections/period2/playPeriodTime", JsonParser.parseString("{\"from\":30000,\"until\":1230000}"));
        setTimer("15751", "{\"timer\":0,\"timestamp\":0,\"status\":\"Stopped\",\"matchSectionPeriodNumber\":0}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchFormActivity.class).putExtra("gameId", 15751);
        ActivityController<MatchFormActivity> controller = open(intent);
        MatchFormActivity activity = controller.get();
        waitFor(() -> "15".equals(text(activity, R.id.timerMinutesTextView)));
        AlertDialog dialog = openTimerDialog(activity);
        // The dialog opens on the current part, the warm-up, with 15:00 left. "Voor de wedstrijd"
        // shows 00:00, and picking the warm-up again restores 15:00.
        assertEquals("15:00", left(dialog));
        pick(dialog, "2e periode");
        assertEquals("20:00", left(dialog));
        pick(dialog, "Voor de wedstrijd");
        assertEquals("00:00", left(dialog));
        pick(dialog, "Warming-up");
        assertEquals("15:00", left(dialog));

        // recreate() destroys and rebuilds the activity as a rotation does, and the dialog
        // restored under the same tag still shows the picked part's time.
        MatchFormActivity rotated = controller.recreate().get();
        assertEquals("15:00", left((AlertDialog) ((DialogFragment) rotated.getSupportFragmentManager().findFragmentByTag("timerDetails")).getDialog()));
        controller.pause().stop().destroy();
    }

    @Test
    public void aTimerDialogRebuiltAfterTheGameLostItsSectionsClosesInsteadOfCrashing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchFormActivity.class).putExtra("gameId", 15751);
        ActivityController<MatchFormActivity> controller = open(intent);
        MatchFormActivity activity = controller.get();
        waitFor(() -> "15".equals(text(activity, R.id.timerMinutesTextView)));
        openTimerDialog(activity);
        // The sections are kept so that they can be put back after the deletion.
        JsonElement sections = tree().get("games/15751/config/matchSections");
        tree().delete("games/15751/config/matchSections");
        // Waits until the config service itself has seen the deletion, so the rebuilt dialog finds
        // no sections.
        waitFor(() -> GameConfigService.getInstance(activity, 15751).getGameConfig().getMatchSections() == null);

        MatchFormActivity rotated = controller.recreate().get();
        // The restored dialog must remove itself rather than throw.
        waitFor(() -> rotated.getSupportFragmentManager().findFragmentByTag("timerDetails") == null);
        // the server is shared by the later tests
        tree().put("games/15751/config/matchSections", sections);
        // Waits for the restored sections to reach the config service before the next test runs.
        waitFor(() -> GameConfigService.getInstance(rotated, 15751).getGameConfig().getMatchSections() != null);
        controller.pause().stop().destroy();
    }
}
