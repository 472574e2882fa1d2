/*
 * Checks the ordering that the favorites store keeps. Three team favorites are saved and numbered
 * 0 to 2, then moved from first to last and back, and one is deleted. After each step the list
 * must read back contiguous orders with no gaps.
 */
package nl.weldeno.slappshot.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.model.app.Favorite;
import nl.weldeno.slappshot.model.app.enumeration.ObjectType;

@RunWith(RobolectricTestRunner.class)
public class FavoriteDaoTest extends AppTestSupport {

    /**
     * Lists each favorite as name@order in the order getFavorites returns them, so a single
     * assertion checks both sequence and numbering.
     */
    private static List<String> namesAndOrders(FavoriteDao dao) {
        List<String> result = new ArrayList<>();
        for (Favorite favorite : dao.getFavorites()) result.add(favorite.getObjectName() + "@" + favorite.getObjectOrder());
        return result;
    }

    @Test
    public void favoritesAreRenumberedMovedAndDeletedInPlace() {
        Context context = RuntimeEnvironment.getApplication();
        FavoriteDao dao = new FavoriteDao(context);
        for (String[] team : new String[][] {{"401", "Heren 1"}, {"402", "Dames 1"}, {"403", "Jeugd A"}}) {
            dao.save(Favorite.newBuilder().withObjectId(team[0]).withObjectType(ObjectType.TEAM)
                    .withObjectName(team[1]).withObjectDescription("Weldeno").withObjectSection("TeamOverview").build());
        }
        // Numbers the favorites 0, 1, 2 in the order they were saved.
        dao.checkAndReOrder();
        assertEquals(Arrays.asList("Heren 1@0", "Dames 1@1", "Jeugd A@2"), namesAndOrders(dao));

        // Moving index 0 to index 2 shifts the two behind it up one place: Heren 1 goes 0 to 2,
        // Dames 1 goes 1 to 0 and Jeugd A goes 2 to 1.
        dao.changeOrderInList(0, 2);
        assertEquals(Arrays.asList("Dames 1@0", "Jeugd A@1", "Heren 1@2"), namesAndOrders(dao));

        // The reverse move restores the first order, so a move must undo exactly.
        dao.changeOrderInList(2, 0);
        assertEquals(Arrays.asList("Heren 1@0", "Dames 1@1", "Jeugd A@2"), namesAndOrders(dao));

        // Deleting the middle item renumbers the item after it, so Jeugd A goes from 2 to 1 and no
        // gap is left.
        dao.deleteFromList(1);
        assertEquals(Arrays.asList("Heren 1@0", "Jeugd A@1"), namesAndOrders(dao));
    }
}
