/*
 * Checks the recent-visits screen from end to end. It stores three visits, each given its own age,
 * and reads the rows the list shows. It then taps the newest row to open its game. Last, it clears
 * every visit through the delete menu and its confirmation dialog, and checks the list, the empty
 * view and the stored data.
 */
package nl.weldeno.slappshot.activity.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.GameActivity;
import nl.weldeno.slappshot.dao.RecentVisitedDao;
import nl.weldeno.slappshot.model.app.RecentVisited;
import nl.weldeno.slappshot.support.database.StandardFunctions;

@RunWith(RobolectricTestRunner.class)
public class RecentVisitedActivityTest extends AppTestSupport {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Stores a visit as an object screen does, then dates it back. */
    private void visit(String id, String type, String name, long secondsAgo) {
        RecentVisited visit = RecentVisited.newBuilder().withObjectId(id).withObjectType(type).build();
        visit.setObjectName(name);
        visit.setObjectSection(type + "Overview");
        new RecentVisitedDao(context).save(visit);
        // Finds the stored node by its Id attribute and overwrites its Timestamp with epoch
        // seconds minus the age, so the screen's relative caption can be predicted; for example, 2
        // * 24 * 3600 = 172800 seconds back reads as "2 dagen geleden".
        HashMap<String, String> match = new HashMap<>();
        match.put("Id", id);
        String node = StandardFunctions.getNodeByAttributeValuesAndNodeType(context, match, "Recent Visited");
        StandardFunctions.updateAttributeValueByNodeId(context, node, "Timestamp", String.valueOf(System.currentTimeMillis() / 1000 - secondsAgo));
    }

    @Test
    public void listsNewestFirstOpensOneAndClearsAll() {
        // Saved in the order team, game, person, yet expected in the order 5 minutes, 1 hour, 2
        // days, so the list must sort by timestamp and not by insertion.
        visit("701", "Team", "De Valken H1", 2 * 24 * 3600);
        visit("15722", "Game", "Utrecht Uilen H1 - De Valken H1", 5 * 60);
        visit("9001", "Person", "Jeroen de Vries", 3600);
        RecentVisitedActivity activity = Robolectric.buildActivity(RecentVisitedActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.list_complex_title)).getText() + " / " + ((TextView) row.findViewById(R.id.list_complex_caption)).getText());
        }
        assertEquals(List.of("Utrecht Uilen H1 - De Valken H1 / 5 minuten geleden", "Jeroen de Vries / 1 uur geleden",
                "De Valken H1 / 2 dagen geleden"), rows);

        // Row 0 is the game visit, so its click must start the game screen with the visit's object
        // id as the objectId extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("15722", game.getStringExtra("objectId"));

        // The delete action only opens a dialog; nothing is removed until its OK button is
        // clicked.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(0, new RecentVisitedDao(context).getList().size());
    }
}
