/*
 * Checks the cleanup the splash screen runs at start. It stores 21 team visits and one node with
 * no attributes, starts the splash screen, and waits until only 20 visit nodes remain and no node
 * of any type lacks attributes.
 */
package nl.weldeno.slappshot.activity.other;


import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.dao.RecentVisitedDao;
import nl.weldeno.slappshot.model.app.RecentVisited;
import nl.weldeno.slappshot.support.database.StandardFunctions;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest extends AppTestSupport {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts stored nodes of the type, or of every type when type is null; when withoutAttributes
     * is set, only nodes whose attribute list is empty count.
     */
    private long count(boolean withoutAttributes, String type) {
        return StandardFunctions.loadAllNodes(context).stream()
                .filter(node -> type == null || type.equals(node.get("type")))
                .filter(node -> !withoutAttributes || StandardFunctions.loadAllAttributesFromNodeRowId(context, node.get("_id")).isEmpty())
                .count();
    }

    @Test
    public void startDropsEmptyNodesAndKeepsTwentyVisits() {
        // Ids 700 to 720 give 21 visits, one more than the 20 that may stay.
        for (int i = 0; i < 21; i++) {
            RecentVisited visit = RecentVisited.newBuilder().withObjectId(String.valueOf(700 + i)).withObjectType("Team").build();
            visit.setObjectName("Team " + i);
            new RecentVisitedDao(context).save(visit);
        }
        StandardFunctions.createNodeByType(context, "Recent Visited"); // a node without attributes

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // empty nodes go first, then the oldest visits past twenty
        waitFor(() -> count(false, "Recent Visited") == 20);
        assertEquals(0, count(true, null));
    }
}
