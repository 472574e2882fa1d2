/*
 * Robolectric tests of subscribing a game's players. The tests work through the match form's
 * players list and the PlayerSubscriptionService per-game instances, and check the results in two
 * places on the test server: the stored subscription records read through tree(), and the game's
 * home formation and team data. The online flag holds changes back so that their pending state can
 * be seen before they are sent. Helpers read the subscription record of game 15722 and look up a
 * person in that game's home formation.
 */
package nl.weldeno.slappshot.fragment.matchform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import leagueserver.LeagueData.Player;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.other.MatchFormActivity;
import nl.weldeno.slappshot.service.PlayerSubscriptionService;

/** Job 26: subscribing the home players of game 15722. */
@RunWith(RobolectricTestRunner.class)
public class SubscribePlayersFragmentTest extends MatchFormTestSupport {

    private static JsonObject subscription(String personId) {
        // Reads the home side's subscription record of the given person for game 15722 from the
        // server's stored tree, as a Gson object.
        return tree().get("games/15722/home/playerSubscriptions/" + personId).getAsJsonObject();
    }

    private static Player inLineUp(String personId) {
        // When the game has no formation yet, or the formation has no "home" entry, an empty list
        // is searched, so the helper answers null instead of throwing.
        List<Player> lineUp = server.getData().game("15722").formation == null ? null : server.getData().game("15722").formation.get("home");
        for (Player player : lineUp == null ? List.<Player>of() : lineUp) {
            if (personId.equals(player.person)) return player;
        }
        return null;
    }

    @Test
    public void playersTheServerNoLongerHasLeaveTheListWhenTheFormListensAgain() {
        setTimer("15725", 1, 300000);
        MatchFormActivity activity = open(15725);
        click(activity, R.id.menuItem1);
        await(() -> activity.findViewById(R.id.subscribedPlayerslistView) != null
                && list(activity, R.id.subscribedPlayerslistView).getChildCount() == 5);
        // The activity is taken down and the controller cleared before the server's subscriptions
        // are deleted, so that the next update comes from a newly registered listener and not from
        // an open screen.
        controller.pause().stop().destroy();
        controller = null;
        tree().delete("games/15725/home/playerSubscriptions");

        PlayerSubscriptionService home = PlayerSubscriptionService.getHomeInstance(context, 15725);
        List<Integer> shown = new ArrayList<>();
        // Each update records the number of subscriptions the service then holds; the wait ends
        // once the latest recorded count is 0, meaning the deleted records have left the list.
        home.addPlayerSubscriptionUpdatedListener(side -> shown.add(home.getPlayerSubscriptions().size()));
        await(() -> shown.get(shown.size() - 1) == 0);
    }

    @Test
    public void theHomePlayersOfAGameAskedForAfterAnotherGameAreThatGamesOwn() throws Exception {
        // Instances for another game, and the away side of this game, are requested before the
        // home instance of 15753, so the test checks that this instance still follows game 15753's
        // own line-up (person 9006, number 21).
        PlayerSubscriptionService.getHomeInstance(context, 15741).addPlayerSubscriptionUpdatedListener(side -> { });
        PlayerSubscriptionService.getAwayInstance(context, 15753);
        PlayerSubscriptionService home = PlayerSubscriptionService.getHomeInstance(context, 15753);
        home.addPlayerSubscriptionUpdatedListener(side -> { });
        lineUp("15753", "home", "9006", "21");
        await(() -> home.getPlayerSubscriptions().stream().anyMatch(player -> "9006".equals(player.getPerson().getId())
                && player.getBackNumber() == 21));
    }

    @Test
    public void aPlayerIsSubscribedGivenANumberCaptainAndGoalieAndTheServerHasIt() {
        // Offline from the start, so a new subscription stays pending and can be observed before
        // the server has it.
        online = false;
        MatchFormActivity activity = open(15722);
        click(activity, R.id.menuItem1);
        await(() -> activity.findViewById(R.id.subscribedPlayerslistView) != null
                && list(activity, R.id.subscribedPlayerslistView).getChildCount() == 7);
        assertEquals("Utrecht Uilen H1", text(activity, R.id.teamInfoName));
        RecyclerView players = list(activity, R.id.subscribedPlayerslistView);
        assertEquals("10", text(row(players, R.id.personName, "Joost Vos"), R.id.backNumber));

        // tapped: subscribed at once, pending until it reaches the league server
        row(players, R.id.personName, "Joost Vos").findViewById(R.id.rightClickArea).performClick();
        await(() -> drawable(row(list(activity, R.id.subscribedPlayerslistView), R.id.personName, "Joost Vos"),
                R.id.distributionStatus) == R.drawable.distributed_state_pending);
        // While offline the server's home formation does not contain the tapped player.
        assertNull(inLineUp("9013"));
        online = true;
        await(() -> drawable(row(list(activity, R.id.subscribedPlayerslistView), R.id.personName, "Joost Vos"),
                R.id.distributionStatus) == R.drawable.distributed_state_distributed_faded_out);
        // Once online, the formation holds the player with the number that was already shown (10),
        // and the stored record is marked as subscribed to the formation.
        assertEquals("10", inLineUp("9013").number);
        assertEquals(true, subscription("9013").get("subscribedToFormation").getAsBoolean());

        // the details: back number 44, kept for the team, goalie and captain
        row(list(activity, R.id.subscribedPlayerslistView), R.id.personName, "Joost Vos").findViewById(R.id.leftClickArea).performClick();
        // The details dialog is a DialogFragment tagged "playerSubscriptionDetails" in the child
        // fragment manager of the activity's primary navigation fragment.
        await(() -> activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .findFragmentByTag("playerSubscriptionDetails") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().findFragmentByTag("playerSubscriptionDetails")).getDialog();
        NumberPicker number = dialog.findViewById(R.id.numberPicker);
        assertEquals(10, number.getValue());
        // the wheel turned from 10 to 44 (the picker turns its numbers from right to left)
        for (int i = 0; i < 5000 && number.getValue() != 44; i++) {
            number.scrollBy(10, 0);
        }
        assertEquals(44, number.getValue());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.keepNumberClickArea).getVisibility());
        dialog.findViewById(R.id.keepNumberClickArea).performClick();
        dialog.findViewById(R.id.goalieClickArea).performClick();
        dialog.findViewById(R.id.captainClickArea).performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the positive button, waiting on the server's back number confirms that the
        // dialog's values were sent; the later checks then cover the row, the captain flag, the
        // goalie type and the team's own player list.
        await(() -> subscription("9013").get("backNumber").getAsInt() == 44);
        View joost = row(list(activity, R.id.subscribedPlayerslistView), R.id.personName, "Joost Vos");
        assertEquals("44", text(joost, R.id.backNumber));
        assertEquals(R.drawable.game_captain_and_goalie, drawable(joost, R.id.formationType));
        assertEquals(true, subscription("9013").get("captain").getAsBoolean());
        assertEquals("Goalie", inLineUp("9013").type);
        // The number is asserted only for the matching player, so a team list without 9013 passes
        // this loop silently.
        for (Player player : server.getData().team("702").players) {
            if (player.person.equals("9013")) assertEquals("44", player.number);
        }
    }

    @Test
    public void aRotationWithThePlayersDetailsOpenCostsNoCrash() {
        MatchFormActivity activity = open(15722);
        click(activity, R.id.menuItem1);
        await(() -> activity.findViewById(R.id.subscribedPlayerslistView) != null
                && list(activity, R.id.subscribedPlayerslistView).getChildCount() == 7);
        row(list(activity, R.id.subscribedPlayerslistView), R.id.personName, "Joost Vos").findViewById(R.id.leftClickArea).performClick();
        await(() -> activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .findFragmentByTag("playerSubscriptionDetails") != null);

        // recreate rebuilds the activity while the details dialog is open; the test passes when
        // the rebuilt form lists the same 7 players again without an exception.
        MatchFormActivity rotated = controller.recreate().get();
        await(() -> rotated.findViewById(R.id.subscribedPlayerslistView) != null
                && list(rotated, R.id.subscribedPlayerslistView).getChildCount() == 7);
    }
}
