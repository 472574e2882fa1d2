/*
 * Tests the dashboard's cards, drawer and start-up dialogs against the test league server, with
 * RunningClock started before each test. Most tests build the activity and wait until
 * StartAppTest.loaded reports it done. They then compare the game ids shown in its lists with the
 * first three ids the server returns for the same path. Card clicks and drawer items are judged by
 * the intent each one leaves on the activity shadow. Start-up tests go through the splash screen,
 * whose next intent carries the flags that make the dashboard show its release dialogs. The
 * weekly-check test alters the shared server's version data and restores it in finally.
 */
package nl.weldeno.slappshot.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.RunningClock;
import nl.weldeno.slappshot.StartAppTest;
import nl.weldeno.slappshot.activity.object.GameActivity;
import nl.weldeno.slappshot.activity.object.PersonActivity;
import nl.weldeno.slappshot.activity.object.PlayingDayActivity;
import nl.weldeno.slappshot.activity.object.SeasonActivity;
import nl.weldeno.slappshot.activity.object.TeamActivity;
import nl.weldeno.slappshot.dao.FavoriteDao;
import nl.weldeno.slappshot.dao.RecentVisitedDao;
import nl.weldeno.slappshot.model.app.Favorite;
import nl.weldeno.slappshot.model.app.RecentVisited;
import nl.weldeno.slappshot.support.database.StandardFunctions;
import nl.weldeno.slappshot.support.request.VolleyController;

/**
 * The screen is fixed at 411 by 1000 dp. shownGameIds and clickRow only see laid-out list
 * children, so rows off the screen would be missed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class DashboardActivityTest extends AppTestSupport {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void runClock() {
        RunningClock.start();
    }

    /**
     * Returns only after StartAppTest.loaded holds, so the lists have been filled before any
     * assertion.
     */
    private DashboardActivity dashboard(Intent intent) {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        waitFor(() -> StartAppTest.loaded(dashboard));
        return dashboard;
    }

    private static void configurePerson() {
        StandardFunctions.updateAttributeValue(RuntimeEnvironment.getApplication(), "User", "Id", "9001");
        StandardFunctions.updateAttributeValue(RuntimeEnvironment.getApplication(), "User", "Name", "Jeroen de Vries");
    }

    /** The first game ids of a list as the league server answers it. */
    private static List<String> serverGameIds(String path) throws Exception {
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
            // The \A delimiter makes next() return the whole body in one token.
            JSONArray games = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("Games");
            List<String> ids = new ArrayList<>();
            // At most three ids are taken, matching the dashboard's rows. A server list shorter
            // than three gives fewer ids.
            for (int i = 0; i < Math.min(3, games.length()); i++) ids.add(games.getJSONObject(i).getString("ID"));
            return ids;
        }
    }

    /** The app's cached answer of the path with its first game only, or an empty body; stale: shown, then renewed. */
    private void staleInCache(String path, boolean oneGame) throws Exception {
        String body = "";
        if (oneGame) {
            try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
                // Only the first game of the server's list is wrapped in a new Games array.
                body = "{\"Games\":[" + new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("Games").get(0) + "]}";
            }
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = body.getBytes(StandardCharsets.UTF_8);
        // With the maximum ttl, Volley never treats the entry as expired. Its softTtl stays 0, so
        // the entry counts as needing a refresh: it is served first and then renewed from the
        // network.
        entry.ttl = Long.MAX_VALUE;
        // Keyed by the fixed host plus path, the key the app's requests are expected to use, not
        // the test server's address.
        VolleyController.getInstance(context).getRequestQueue().getCache().put("https://nefub.nl" + path, entry);
    }

    private static Intent clickRow(Activity activity, View list, int position) {
        ListView listView = (ListView) list;
        // getChildAt takes a child index, which equals the adapter position only while the list
        // shows from its first row.
        assertTrue(listView.performItemClick(listView.getChildAt(position), position, position));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> shownGameIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ids.add(((TextView) list.getChildAt(i).findViewById(R.id.wedstrijdId)).getText().toString());
        }
        return ids;
    }

    private static Intent click(Activity activity, View view) {
        assertTrue(view.performClick());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void cardsShowThePersonsGamesFavouritesAndVisitsAndOpenTheirScreens() throws Exception {
        configurePerson();
        // The favourite and the visit are saved before the dashboard is built so its cards include
        // them.
        new FavoriteDao(context).save(Favorite.newBuilder().withObjectId("701").withObjectType("Team")
                .withObjectName("De Valken H1").withObjectDescription("Team").withObjectSection("TeamOverview").build());
        RecentVisited visit = RecentVisited.newBuilder().withObjectId("15722").withObjectType("Game").build();
        visit.setObjectName("Utrecht Uilen H1 - De Valken H1");
        visit.setObjectSection("GameOverview");
        new RecentVisitedDao(context).save(visit);

        DashboardActivity dashboard = dashboard(new Intent(context, DashboardActivity.class));
        String text = StartAppTest.visibleText(dashboard.findViewById(R.id.dashboardLinearLayout));
        // The text is passed as the failure message so a missing part can be seen in the report.
        assertTrue(text, text.contains("Jeroen de Vries") && text.contains("De Valken H1") && text.contains("geleden"));

        // next three games and last three results of the person, as the server lists them
        ListView schedule = dashboard.findViewById(R.id.listView1);
        ListView results = dashboard.findViewById(R.id.listViewResults);
        List<String> coming = serverGameIds("/API/schedule.php?person=9001");
        // Count and membership are compared, not order.
        assertEquals(coming.size(), shownGameIds(schedule).size());
        assertTrue(coming.containsAll(shownGameIds(schedule)));
        List<String> played = serverGameIds("/API/results.php?person=9001");
        assertTrue(played.containsAll(shownGameIds(results)) && played.size() == shownGameIds(results).size());

        // rows and more-buttons open their screens
        Intent game = clickRow(dashboard, schedule, 0);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(shownGameIds(schedule).get(0), game.getStringExtra("objectId"));
        // Views sharing the list id are collected in tree order. The asserted targets show that
        // index 0 is the schedule, 1 the favourites card and 2 the visits card.
        View[] lists = allById(dashboard, R.id.listView1);
        Intent team = clickRow(dashboard, lists[1], 0);
        assertEquals(TeamActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("701", team.getStringExtra("objectId"));
        assertEquals("15722", clickRow(dashboard, lists[2], 0).getStringExtra("objectId"));
        // Only the more-buttons at indices 2, 4 and 5 are clicked; the asserted intents tie them
        // to the schedule, favourites and visits.
        View[] more = allById(dashboard, R.id.moreButton);
        Intent moreSchedule = click(dashboard, more[2]);
        assertEquals(PersonActivity.class.getName(), moreSchedule.getComponent().getClassName());
        assertEquals("Schedule", moreSchedule.getStringExtra("section"));
        assertEquals(FavoritesActivity.class.getName(), click(dashboard, more[4]).getComponent().getClassName());
        assertEquals(RecentVisitedActivity.class.getName(), click(dashboard, more[5]).getComponent().getClassName());
        Intent person = click(dashboard, dashboard.findViewById(R.id.person_button));
        assertEquals("9001", person.getStringExtra("objectId"));
        Intent nextDay = click(dashboard, dashboard.findViewById(R.id.shortcut1));
        assertEquals(PlayingDayActivity.class.getName(), nextDay.getComponent().getClassName());
        // The shortcut passes the id held in a companion text view as its objectId.
        assertEquals(((TextView) dashboard.findViewById(R.id.shortcut1_id)).getText().toString(), nextDay.getStringExtra("objectId"));
        assertEquals("SeasonClubs", click(dashboard, dashboard.findViewById(R.id.shortcut2)).getStringExtra("section"));
        assertEquals(SeasonActivity.class.getName(), click(dashboard, dashboard.findViewById(R.id.shortcut3)).getComponent().getClassName());
    }

    @Test
    public void personCardOrDrawerItemWithoutAPersonAsksForOneAndTheCardsAndDrawerFollowTheChoice() throws Exception {
        // The controller is kept because delivering the result replaces the activity instance, and
        // only the controller reaches the new one.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(context, DashboardActivity.class)).setup();
        DashboardActivity dashboard = controller.get();
        waitFor(() -> StartAppTest.loaded(dashboard));
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.nav_player, 0));
        ShadowActivity.IntentForResult fromDrawer = shadowOf(dashboard).getNextStartedActivityForResult();
        assertTrue(dashboard.findViewById(R.id.person_button).performClick());
        // Both the drawer item and the person card start the configuration screen for a result,
        // with request code 1 and the person dialog flag set.
        ShadowActivity.IntentForResult configure = shadowOf(dashboard).getNextStartedActivityForResult();
        for (ShadowActivity.IntentForResult asked : new ShadowActivity.IntentForResult[]{fromDrawer, configure}) {
            assertEquals(ConfigurationActivity.class.getName(), asked.intent.getComponent().getClassName());
            assertTrue(asked.intent.getBooleanExtra("openPersonDialog", false));
            assertEquals(1, asked.requestCode);
        }

        // The person is written before the result is delivered so the replacement dashboard reads
        // it.
        configurePerson();
        shadowOf(dashboard).receiveResult(configure.intent, Activity.RESULT_OK, null);
        // Waits for a different instance from the controller that has also finished loading.
        waitFor(() -> controller.get() != dashboard && StartAppTest.loaded(controller.get()));
        DashboardActivity chosen = controller.get();
        assertEquals("Jeroen de Vries", ((TextView) chosen.findViewById(R.id.person_name)).getText().toString());
        View header = ((NavigationView) chosen.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Jeroen de Vries", ((TextView) header.findViewById(R.id.menuDrawerName)).getText().toString());
        assertEquals("Speler", ((TextView) header.findViewById(R.id.menuDrawerSubTitle)).getText().toString());
        assertTrue(((NavigationView) chosen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_player, 0));
        assertEquals("9001", shadowOf(chosen).getNextStartedActivity().getStringExtra("objectId"));
        List<String> coming = serverGameIds("/API/schedule.php?person=9001");
        List<String> shown = shownGameIds(chosen.findViewById(R.id.listView1));
        assertTrue(coming.size() == shown.size() && coming.containsAll(shown));
    }

    @Test
    public void anEmptyOrShortStaleCachedListGivesWayToTheServersThreeGames() throws Exception {
        // The schedule's cached body is empty and the results cache holds one game, so both must
        // be renewed to reach three rows.
        staleInCache("/API/schedule.php?show=all", false);
        staleInCache("/API/results.php?show=all", true);
        // The second round runs after the schedule cache has been reset to one game, so both an
        // empty and a short stale list are covered.
        for (int round = 0; round < 2; round++) {
            DashboardActivity dashboard = dashboard(new Intent(context, DashboardActivity.class));
            for (int id : new int[]{R.id.listView1, R.id.listViewResults}) {
                ListView games = dashboard.findViewById(id);
                // Also waits for the layout pass, since shownGameIds reads laid-out children.
                waitFor(() -> games.getAdapter() != null && games.getAdapter().getCount() == 3 && !games.isLayoutRequested());
                assertEquals(3, shownGameIds(games).size());
            }
            staleInCache("/API/schedule.php?show=all", true);
        }
    }

    private Intent startApp() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // A one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void aNewerReleaseFoundByTheWeeklyCheckShowsItsDialogOnTheNextStart() {
        int installed = StandardFunctions.getAppVersionCode(context);
        JsonObject saved = server.getData().version.deepCopy();
        // The sufficient version is one above the installed code and the minimal version equals
        // it, so a newer release exists while the installed build still meets the minimum.
        server.getData().version.getAsJsonObject("Sufficient Version").addProperty("Number", String.valueOf(installed + 1));
        server.getData().version.getAsJsonObject("Minimal Version").addProperty("Number", String.valueOf(installed));
        try {
            startApp();
            // The first start runs the check, which stores "1"; only the next start passes the
            // flag on to the dashboard.
            waitFor(() -> "1".equals(StandardFunctions.loadAttributeValue(context, "Release", "New Release Available")));
            Intent next = startApp();
            assertEquals(1, next.getIntExtra("NewVersionInPlayStore", 0));
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The download button starts the store intent, and the not-now button then closes the
            // dialog.
            assertTrue(dialog.findViewById(R.id.dialogButtonDownload).performClick());
            assertEquals("market://details?id=nl.weldeno.slappshot", shadowOf(dashboard).getNextStartedActivity().getDataString());
            assertTrue(dialog.findViewById(R.id.dialogButtonNotNow).performClick());
            assertFalse(dialog.isShowing());
        } finally {
            // The server is shared across tests, so its version data is put back even when an
            // assertion fails.
            server.getData().version = saved;
        }
    }

    @Test
    public void anUpdatedAppShowsWhatIsNewOnce() {
        // The last check date is set to now, and the stored version to one below the installed
        // code.
        StandardFunctions.updateAttributeValue(context, "Release", "New Release Check Date", String.valueOf(System.currentTimeMillis()));
        StandardFunctions.updateAttributeValue(context, "Release", "Version", String.valueOf(StandardFunctions.getAppVersionCode(context) - 1));
        Intent next = startApp();
        assertTrue(next.getBooleanExtra("NewVersion", false));
        Robolectric.buildActivity(DashboardActivity.class, next).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.dialogButtonOK).performClick());
        assertFalse(dialog.isShowing());
        // A default of true makes an absent extra fail, so this proves the second start sends
        // NewVersion as false.
        assertFalse(startApp().getBooleanExtra("NewVersion", true));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        configurePerson();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(context, DashboardActivity.class).putExtra("HighlightMenuItem", "Dashboard")).setup().get();
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_dashboard).isChecked());
        assertEquals("Jeroen de Vries", ((TextView) drawer.getHeaderView(0).findViewById(R.id.menuDrawerName)).getText().toString());
        // The item ids and expected screens are parallel arrays in the same order.
        int[] items = {R.id.nav_dashboard, R.id.nav_player, R.id.nav_secretariat, R.id.nav_search, R.id.nav_message_center, R.id.nav_config, R.id.nav_about};
        Class<?>[] screens = {DashboardActivity.class, PersonActivity.class, AuthorizationRedirectActivity.class, SearchActivity.class,
                NotificationsActivity.class, ConfigurationActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(drawer.getMenu().performIdentifierAction(items[i], 0));
            Intent screen = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            // Each started intent carries the menu item id it came from.
            assertEquals(items[i], screen.getIntExtra("menu_item_id", 0));
        }
    }

    /**
     * Searches only below the dashboard's linear layout, so views with the same id elsewhere are
     * not collected.
     */
    private static View[] allById(Activity activity, int id) {
        List<View> views = new ArrayList<>();
        collect(activity.findViewById(R.id.dashboardLinearLayout), id, views);
        return views.toArray(new View[0]);
    }

    private static void collect(View view, int id, List<View> views) {
        // A view is added before its children, which gives depth-first tree order.
        if (view.getId() == id) views.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), id, views);
        }
    }
}
