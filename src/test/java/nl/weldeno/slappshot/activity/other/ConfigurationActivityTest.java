/*
 * Exercises the configuration list: row 0 picks or clears the current person through dialogs, and
 * the remaining rows open further screens. The person dialog's autocomplete gets a new adapter
 * once a search finishes in the background. The search helper therefore waits for the adapter
 * object to be replaced. Saving writes the user id attribute, which other screens then read.
 */
package nl.weldeno.slappshot.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.support.database.StandardFunctions;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest extends AppTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A fresh row each call, so its text reflects the stored data at that moment.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String caption(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.list_complex_caption)).getText().toString();
    }

    /** Opens the person dialog from the first row and types the text. */
    private static AutoCompleteTextView search(ListView list, String text) {
        list.performItemClick(row(list, 0), 0, 0);
        AutoCompleteTextView input = ShadowDialog.getLatestDialog().findViewById(R.id.autoCompleteTextView1);
        // The adapter is captured before typing because the wait below compares identities. A
        // count would not work, since a search with no match also yields an empty adapter.
        ListAdapter empty = input.getAdapter();
        input.setText(text);
        waitFor(() -> input.getAdapter() != empty);
        return input;
    }

    @Test
    public void aPersonFoundThroughTheSearchIsSavedShownAndDeletedByALongPress() {
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals("Nog geen persoon ingesteld; tik om je persoon te kiezen", caption(list, 0));

        AutoCompleteTextView input = search(list, "vri");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Suggestions show the name followed by the person id in parentheses.
        assertEquals("Jeroen de Vries (9001)", input.getAdapter().getItem(0));
        // OK stays disabled while the text is only a fragment of a name.
        assertFalse(dialog.findViewById(R.id.dialogButtonOK).isEnabled());
        input.setText("Jeroen de Vries (9001)");
        dialog.findViewById(R.id.dialogButtonOK).performClick();

        // Confirming stores the id from the chosen suggestion.
        assertEquals("9001", StandardFunctions.retrieveUserId(context));
        assertEquals("Ingesteld: Jeroen de Vries", caption(list, 0));
        // A newly built screen's drawer shows the name, so the choice is stored, not only held by
        // this screen.
        SearchActivity next = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("Jeroen de Vries", ((TextView) next.findViewById(R.id.menuDrawerName)).getText().toString());

        // The long-click listener is called directly; the dialog it opens asks for confirmation
        // before the person is removed.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        // Deleting leaves the user id as an empty string, and row 0 returns to its prompt.
        assertEquals("", StandardFunctions.retrieveUserId(context));
        assertEquals("Nog geen persoon ingesteld; tik om je persoon te kiezen", caption(list, 0));
    }

    @Test
    public void aTextThatMatchesNobodyOffersNothingAndCannotBeSaved() {
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();

        AutoCompleteTextView input = search((ListView) activity.findViewById(R.id.list), "xyz");

        assertEquals(0, input.getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).isEnabled());
    }

    @Test
    public void itsRowsOpenTheCertifiedAccessFavouritesAndTheMessageCentre() {
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);

        List<String> opened = new ArrayList<>();
        // Every row after the person row is clicked. Because three names are expected, this also
        // pins the list at four rows.
        for (int position = 1; position < list.getAdapter().getCount(); position++) {
            list.performItemClick(row(list, position), position, position);
            opened.add(shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList(".activity.other.AuthorizationRedirectActivity", ".activity.other.FavoritesActivity",
                ".activity.other.NotificationsActivity"), opened);
    }
}
