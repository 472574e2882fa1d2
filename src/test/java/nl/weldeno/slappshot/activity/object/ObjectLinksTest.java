/*
 * Checks that browsable links reach the right object screen with the right object id, and that the
 * toolbar's favourite and share actions behave. `follow` lets the package manager pick the screen
 * from the manifest's intent filters, then `openLink` loads that class by name and builds it
 * through the shared `start` helper. `view` skips the filters and names the screen class directly,
 * so it can check link forms that no filter routes. Each test then reads the id back through
 * `getObjectId` on the started `TemplateObjectActivity`.
 */
package nl.weldeno.slappshot.activity.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.fragment.regular.TeamOverviewFragment;

/** Job 14 (the links the screens parse) and job 15 (favourite and share). */
@RunWith(RobolectricTestRunner.class)
public class ObjectLinksTest extends BrowseTestSupport {

    /** A link as a browser hands it over: the manifest picks the screen, the screen reads the id. */
    private TemplateObjectActivity follow(String link) {
        // Adding CATEGORY_BROWSABLE means only filters that list that category can match, so the
        // lookup behaves as it does for a link opened from a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // `resolveActivity` returns null when no filter matches; the loop at the end of the first
        // test depends on that.
        ResolveInfo screen = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen for " + link, screen);
        // The resolved intent has no component yet; setting the class name gives `openLink` a
        // screen to load and gives Robolectric the activity to build.
        intent.setClassName(app, screen.activityInfo.name);
        return openLink(intent);
    }

    /** A VIEW intent straight to the screen (the forms no filter of the manifest routes). */
    private TemplateObjectActivity openLink(Intent intent) {
        try {
            // `asSubclass` throws ClassCastException when the resolved screen is not a
            // TemplateObjectActivity, which fails the test before any screen is built.
            return (TemplateObjectActivity) start(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(TemplateObjectActivity.class), intent);
        } catch (ClassNotFoundException e) {
            // Rethrowing as an AssertionError turns a class that cannot be loaded into a test
            // failure, so callers need no checked-exception handling.
            throw new AssertionError(e);
        }
    }

    private TemplateObjectActivity view(Class<?> screen, String link) {
        // `setClass` bypasses intent filters, so the link's path and query reach the named screen
        // even in forms the manifest would not route.
        return openLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, screen));
    }

    @Test
    public void shortLinksOpenTheirScreens() {
        // The single-letter path segment picks the screen (v for club, t for team, and so on), and
        // the segment after it becomes the object id.
        TemplateObjectActivity club = follow("https://go.shortlinks.example/v/31");
        assertTrue(club instanceof ClubActivity);
        assertEquals("31", club.getObjectId());
        // The club name comes from the league server's answer, so the test waits until the header
        // shows it.
        waitFor(() -> "FBC De Valken".equals(text(club, R.id.objectName)));

        assertEquals("701", follow("https://go.shortlinks.example/t/701").getObjectId());
        assertEquals("9001", follow("https://go.shortlinks.example/s/9001").getObjectId());
        assertEquals("41", follow("https://go.shortlinks.example/h/41").getObjectId());
        assertEquals("15601", follow("https://go.shortlinks.example/w/15601").getObjectId());
        // The poule form carries its id in a query parameter rather than in the path.
        assertEquals("1601", follow("https://go.shortlinks.example/p?poule=1601").getObjectId());

        // The date is taken from a game in the server's data, so the test follows that data rather
        // than a fixed day.
        String today = server.getData().game("15722").date;
        String[] dmy = today.split("-");
        assertEquals(today, follow("https://go.shortlinks.example/d/" + today).getObjectId());
        // Reversing the three dash-separated parts writes the same date in the opposite order; the
        // screen must turn both orders into the same id.
        TemplateObjectActivity day = follow("https://go.shortlinks.example/d/" + dmy[2] + "-" + dmy[1] + "-" + dmy[0]);
        assertTrue(day instanceof PlayingDayActivity);
        assertEquals(today, day.getObjectId());

        // forms that no screen reads stay with the browser
        for (String unread : new String[]{"/c/601", "/j/2025", "/p/1601", "/p/04-10-2026"}) {
            // These paths resolve to no screen, so `resolveActivity` returns null and the link is
            // left to the browser.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://go.shortlinks.example" + unread)).addCategory(Intent.CATEGORY_BROWSABLE);
            assertNull(unread, app.getPackageManager().resolveActivity(intent, 0));
        }
    }

    @Test
    public void queryParametersNameTheObjectWhenThePathDoesNot() {
        // Each screen reads its own query parameter name when the path alone does not carry an id.
        assertEquals("31", view(ClubActivity.class, "https://go.shortlinks.example/club?vereniging=31").getObjectId());
        assertEquals("701", view(TeamActivity.class, "https://go.shortlinks.example/team?team=701").getObjectId());
        assertEquals("9001", view(PersonActivity.class, "https://go.shortlinks.example/speler?speler=9001").getObjectId());
        assertEquals("41", view(LocationActivity.class, "https://go.shortlinks.example/hal?lokatie=41").getObjectId());
        assertEquals("15601", view(GameActivity.class, "https://go.shortlinks.example/uitslag?wedstrijd=15601").getObjectId());
        // a playing-day link without a date closes the screen
        assertTrue(view(PlayingDayActivity.class, "https://go.shortlinks.example/d/morgen").isFinishing());
    }

    @Test
    public void favouriteTogglesAndShareSendsTheLink() {
        // The extra pair sets the name that appears later in the share text.
        TeamActivity team = start(TeamActivity.class, "701", "objectName", "De Valken H1");
        View overview = tab(team, TeamOverviewFragment.class);
        waitFor(() -> text(overview, R.id.team_name).length() > 0);
        Toolbar toolbar = team.findViewById(R.id.toolbar);
        // The toolbar menu is built after setup, and `findItem` returns null until then.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_favorite) != null);
        MenuItem favorite = toolbar.getMenu().findItem(R.id.action_favorite);

        assertFalse(team.isObjectFavorite());
        // Each call toggles the state; the icon is checked through the resource id that the shadow
        // records for the drawable.
        team.onOptionsItemSelected(favorite);
        assertTrue(team.isObjectFavorite());
        assertEquals(R.drawable.favorite_icon_saved, shadowOf(favorite.getIcon()).getCreatedFromResId());
        assertEquals("Toegevoegd aan favorieten", ShadowToast.getTextOfLatestToast());
        team.onOptionsItemSelected(favorite);
        assertFalse(team.isObjectFavorite());
        assertEquals(R.drawable.favorite_icon, shadowOf(favorite.getIcon()).getCreatedFromResId());

        team.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_share));
        // Share goes through a chooser, so the SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(team).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text joins the objectName extra with the short link in its t form for id 701.
        assertEquals("Bekijk team De Valken H1: https://go.shortlinks.example/t/701", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aScreenWithoutItsObjectCannotBeSharedOrFavourited() {
        // The cast makes the call resolve to the objectId overload, so the intent is built without
        // an objectId extra; a bare null would pick the Intent overload.
        TeamActivity team = start(TeamActivity.class, (String) null);
        team.performShareAction();
        assertEquals("Dit kan (nog) niet gedeeld worden.", ShadowToast.getTextOfLatestToast());
        // Without a loaded object, the favourite action returns false and leaves the stored state
        // unchanged.
        assertFalse(team.performFavoriteAction());
        assertFalse(team.isObjectFavorite());
    }
}
