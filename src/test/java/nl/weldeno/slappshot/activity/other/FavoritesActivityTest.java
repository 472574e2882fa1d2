/*
 * Checks the favourites screen from storage to screen and back. Favourites saved through
 * FavoriteDao appear as rows in save order, and tapping a row starts the object screen with that
 * favourite's id and section. A drag through the activity's dragCallback reorders both the rows
 * and the stored order, and a row's remove control deletes it and renumbers the rest. Every check
 * of the screen goes through rows(), which reads the title of each laid-out child.
 */
package nl.weldeno.slappshot.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.PersonActivity;
import nl.weldeno.slappshot.dao.FavoriteDao;
import nl.weldeno.slappshot.model.app.Favorite;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest extends AppTestSupport {
    /**
     * One application context is shared by the DAO writes and the DAO reads made after the screen
     * has changed the store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The section is the type plus "Overview", so a Person favourite gets "PersonOverview", which
     * the click check later expects as the section extra.
     */
    private void saveFavorite(String id, String type, String name) {
        // as an object screen's favourite action stores it
        new FavoriteDao(context).save(Favorite.newBuilder().withObjectId(id).withObjectType(type).withObjectName(name)
                .withObjectDescription(type).withObjectSection(type + "Overview").build());
    }

    /**
     * Reads attached child views rather than the adapter, so it reports what is actually laid out;
     * three short rows all fit, so every favourite is seen.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.list_complex_title)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsOpensReordersAndRemovesTheFavourites() {
        saveFavorite("9001", "Person", "Jeroen de Vries");
        saveFavorite("701", "Team", "De Valken H1");
        saveFavorite("1", "Club", "De Valken");
        // setup() runs create, start and resume, so the rows are laid out before they are read.
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(List.of("Jeroen de Vries", "De Valken H1", "De Valken"), rows(list));

        // The first row is the first favourite saved, a Person, so the tap must start
        // PersonActivity with id 9001.
        list.getChildAt(0).performClick();
        Intent person = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("9001", person.getStringExtra("objectId"));
        assertEquals("PersonOverview", person.getStringExtra("section"));

        // drag the first row down to the last place, as ItemTouchHelper reports it, then drop
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(0);
        // The same holder is passed to both calls: after the first swap it sits at position 1, and
        // the second call moves it from 1 to 2.
        activity.dragCallback.onMove(list, dragged, list.findViewHolderForAdapterPosition(1));
        activity.dragCallback.onMove(list, dragged, list.findViewHolderForAdapterPosition(2));
        activity.dragCallback.clearView(list, dragged);
        // Idling the main looper runs the work posted by the drop before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("De Valken H1", "De Valken", "Jeroen de Vries"), rows(list));
        // The stored order must match the screen: the dragged favourite is now at index 2 of
        // getFavorites.
        assertEquals("Jeroen de Vries", new FavoriteDao(context).getFavorites().get(2).getObjectName());

        // After the drag, index 1 is the club row, so the list must keep the team first and the
        // dragged favourite second.
        list.getChildAt(1).findViewById(R.id.click_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("De Valken H1", "Jeroen de Vries"), rows(list));
        // The favourite that was stored at order 2 now has order 1, so removal leaves no gap in
        // the stored order.
        assertEquals(1, new FavoriteDao(context).getFavorites().get(1).getObjectOrder());
        View empty = activity.findViewById(R.id.empty);
        // One favourite is still stored, so the empty view stays hidden.
        assertEquals(View.GONE, empty.getVisibility());
    }
}
