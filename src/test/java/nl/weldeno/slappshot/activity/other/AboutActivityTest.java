/*
 * Checks the about, credits, privacy policy, used-software and search screens by building each
 * activity with Robolectric and acting on its views. A row or view click does not open anything on
 * its own: the activity's shadow records the started intent, and each test reads it back with
 * getNextStartedActivity, which also takes it off the shadow's queue. The privacy test also
 * fetches the loaded address from the test server that the inherited server field points at. The
 * version test writes the stored release attribute before the about screen is built.
 */
package nl.weldeno.slappshot.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.support.database.StandardFunctions;

/** About (credits, version, privacy policy, used software) and search. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends AppTestSupport {

    /**
     * The application context from Robolectric, used to write attributes into the app's store
     * before a screen is built.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutOpensCreditsThePrivacyPolicyAndTheUsedSoftware() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = about.findViewById(R.id.list);

        List<String> opened = new ArrayList<>();
        // Position 1 is skipped here because it is the version row, which starts a store intent
        // only when a new release is flagged; a later test covers it.
        for (int position : new int[] {0, 2, 3}) {
            // getView with a null convertView inflates a fresh row, and the position is also
            // passed as the row id.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            // getShortClassName drops the package prefix when it matches the app package, which is
            // why the expected names start with a dot.
            opened.add(shadowOf(about).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList(".activity.other.CreditsActivity", ".activity.other.PrivacyPolicyActivity",
                ".activity.other.UsedSoftwareActivity"), opened);
        // Credits is built separately to check that its toolbar carries the screen's title.
        assertEquals("Credits", Robolectric.buildActivity(CreditsActivity.class).setup().get().toolbar.getTitle().toString());
    }

    @Test
    public void thePrivacyPolicyIsTheLeagueServersPage() throws Exception {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);

        String url = shadowOf(webView).getLastLoadedUrl();
        // The loaded address is then opened for real below, so the assertion also proves the test
        // server serves this page.
        assertEquals(server.getBaseUrl() + "/over/privacy-policy/", url);
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Privacybeleid</h1>"));
        }
        // Robolectric's WebView loads nothing, so the page-finished callback is invoked by hand;
        // only after it should the progress block be gone.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBlock).getVisibility());
    }

    @Test
    public void aRowOfTheUsedSoftwareOpensItsWebsite() {
        UsedSoftwareActivity activity = Robolectric.buildActivity(UsedSoftwareActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.usedSoftwareList);
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        // The 2000-pixel height leaves room for at least the first two rows to be bound.
        list.layout(0, 0, 480, 2000);

        View volley = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Apache License 2.0", text(volley, R.id.license));
        volley.performClick();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://github.com/google/volley", browser.getDataString());
    }

    @Test
    public void theVersionRowOpensTheStoreWhenANewReleaseIsAvailable() {
        // The flag is written before the activity is built so the about list can show the
        // new-release note on the version row.
        StandardFunctions.updateAttributeValue(context, "Release", "New Release Available", "1");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = about.findViewById(R.id.list);

        View version = list.getAdapter().getView(1, null, list);
        assertTrue(text(version, R.id.list_complex_caption).endsWith("(nieuwe versie beschikbaar)"));
        list.performItemClick(version, 1, 1);
        assertEquals("market://details?id=nl.weldeno.slappshot", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSearchShowsItsRowsForTheQuery() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView results = search.findViewById(R.id.searchResultsListView);
        // With no query typed the result list holds two rows.
        assertEquals(2, results.getAdapter().getCount());

        ((SearchView) search.findViewById(R.id.simpleSearchView)).setQuery("Valken", false);

        // After the query, row 1's title shows the query after the "Search: " prefix.
        assertEquals("Search: Valken", text(results.getAdapter().getView(1, null, results), R.id.list_complex_title));
    }
}
