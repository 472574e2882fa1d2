/*
 * Opens each object screen against the test league server's data and checks what its tabs show.
 * The helpers `tab`, `filled` and `shown` poll until a fragment's view, list rows or text appear.
 * `tap` and `started` then check that a row or block opens the next screen with the id it
 * displays. The later tests change shared state: the server's data lists, entries in the app's
 * Volley cache placed through `cached`, and the server address system property. Each restores that
 * state in a finally block, so tests that follow see the original data.
 */
package nl.weldeno.slappshot.activity.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import leagueserver.LeagueData;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.StartAppTest;
import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.fragment.regular.ClubOverviewFragment;
import nl.weldeno.slappshot.fragment.regular.CompetitionOverviewFragment;
import nl.weldeno.slappshot.fragment.regular.GameEventsFragment;
import nl.weldeno.slappshot.fragment.regular.GameFormationFragment;
import nl.weldeno.slappshot.fragment.regular.GameOverviewFragment;
import nl.weldeno.slappshot.fragment.regular.LocationMapFragment;
import nl.weldeno.slappshot.fragment.regular.LocationOverviewFragment;
import nl.weldeno.slappshot.fragment.regular.PersonOverviewFragment;
import nl.weldeno.slappshot.fragment.regular.PlayingDaysFragment;
import nl.weldeno.slappshot.fragment.regular.PouleOverviewFragment;
import nl.weldeno.slappshot.fragment.regular.ResultsFragment;
import nl.weldeno.slappshot.fragment.regular.ScheduleFragment;
import nl.weldeno.slappshot.fragment.regular.SeasonClubsFragment;
import nl.weldeno.slappshot.fragment.regular.SeasonOverviewFragment;
import nl.weldeno.slappshot.fragment.regular.TeamOverviewFragment;
import nl.weldeno.slappshot.fragment.regular.TeamPlayersFragment;
import nl.weldeno.slappshot.support.request.VolleyController;

/** Jobs 5-13: each object screen opens on the league server's data, its tabs show it, rows open the next screen. */
@RunWith(RobolectricTestRunner.class)
public class ObjectScreensTest extends BrowseTestSupport {

    @Test
    public void seasonShowsCompetitionsClubsAndPlayingDays() {
        // the dashboard's quick link opens the current season without an id
        SeasonActivity season = start(SeasonActivity.class, null);
        // Started without an id, as the dashboard link does.
        View overview = tab(season, SeasonOverviewFragment.class);
        ListView competitions = filled(overview, R.id.listViewCompetitions);
        assertEquals("Seizoen 2026-2027", text(overview, R.id.seasonName));
        // The intent had no id, so the screen's object id here comes from the season it loaded.
        assertEquals("2026", season.getObjectId());
        // This count and the club count below match the league server's data set.
        assertEquals(4, competitions.getCount());
        assertEquals("Competities", text(overview, R.id.headerCompetitions));

        assertEquals(6, filled(tab(season, SeasonClubsFragment.class), R.id.listViewClubs).getCount());
        assertTrue(filled(tab(season, PlayingDaysFragment.class), R.id.listPlayingDays).getCount() > 5);

        // `tap` skips disabled header rows; the id field of the tapped row must equal the objectId
        // extra of the CompetitionActivity it starts.
        String id = text(tap(competitions, 0), R.id.competitionId);
        started(season, CompetitionActivity.class, id);
    }

    @Test
    public void competitionShowsItsSeasonPoulesAndPlayingDays() {
        CompetitionActivity competition = start(CompetitionActivity.class, "601", "objectName", "Competitie Heren Eredivisie");
        View overview = tab(competition, CompetitionOverviewFragment.class);
        ListView poules = filled(overview, R.id.listViewPoules);
        assertEquals(2, poules.getCount());
        assertEquals("Seizoen 2026-2027", text(overview, R.id.seasonDescription));
        assertTrue(filled(tab(competition, PlayingDaysFragment.class), R.id.listPlayingDays).getCount() > 3);

        String id = text(tap(poules, 0), R.id.pouleId);
        started(competition, PouleActivity.class, id);
        // The season block is a click target of its own and opens the competition's season by id.
        overview.findViewById(R.id.seasonBlock).performClick();
        started(competition, SeasonActivity.class, "2026");
    }

    @Test
    public void pouleShowsRankingWithStatusScheduleAndResults() {
        PouleActivity poule = start(PouleActivity.class, "1605");
        View overview = tab(poule, PouleOverviewFragment.class);
        ListView ranking = filled(overview, R.id.listViewRanking);
        assertEquals(4, ranking.getCount());
        // The competition name shown on the poule comes from the poule's answer, not from an
        // intent extra.
        assertEquals("Beker Heren", text(overview, R.id.competitionName));
        // a team with a status and under two games shows the status icon in place of its position
        View first = row(ranking, 0);
        // The position text is empty because the status icon takes its place for this team.
        assertEquals("", text(first, R.id.position));
        assertTrue(shadowOf(((android.widget.ImageView) first.findViewById(R.id.statusIcon)).getDrawable()).getCreatedFromResId()
                == R.drawable.poule_playoff_advanced);
        // Only checks that results load; their content is not asserted.
        filled(tab(poule, ResultsFragment.class), R.id.listViewResults);

        String team = text(tap(ranking, 0), R.id.teamId);
        started(poule, TeamActivity.class, team);
    }

    @Test
    public void playingDayOfTodayHasScheduleAndResultsAndAPastDayOnlyResults() {
        String today = server.getData().game("15722").date;
        // The filter extra selects the competition games for the day.
        PlayingDayActivity day = start(PlayingDayActivity.class, today, "filter", "Competition");
        // Today's day shows the tab strip, since it has both a schedule and results.
        assertEquals(View.VISIBLE, day.findViewById(R.id.tabs).getVisibility());
        ListView games = filled(tab(day, ScheduleFragment.class), R.id.listViewSchedule);
        String game = text(tap(games, 0), R.id.wedstrijdId);
        started(day, GameActivity.class, game);

        String past = server.getData().game("15601").date;
        PlayingDayActivity pastDay = start(PlayingDayActivity.class, past);
        // A past day hides the strip and builds only one tab, the results.
        assertEquals(View.GONE, pastDay.findViewById(R.id.tabs).getVisibility());
        assertEquals(1, ((com.google.android.material.tabs.TabLayout) pastDay.findViewById(R.id.tabs)).getTabCount());
        filled(tab(pastDay, ResultsFragment.class), R.id.listViewResults);
    }

    @Test
    public void clubShowsItsTeamsScheduleAndResults() {
        ClubActivity club = start(ClubActivity.class, "31", "objectName", "FBC De Valken");
        View overview = tab(club, ClubOverviewFragment.class);
        // The teams list is the first to fill, so by then the club name, place and header have
        // been bound as well.
        ListView teams = filled(overview, R.id.listViewTeams);
        assertEquals("FBC De Valken", text(overview, R.id.clubName));
        assertEquals("Zwolle", text(overview, R.id.clubPlace));
        assertEquals("Teams", text(overview, R.id.headerTeams));
        assertEquals(5, teams.getCount());
        filled(tab(club, ScheduleFragment.class), R.id.listViewSchedule);
        filled(tab(club, ResultsFragment.class), R.id.listViewResults);

        String team = text(tap(teams, 0), R.id.teamId);
        started(club, TeamActivity.class, team);
    }

    @Test
    public void teamShowsClubCompetitionPlayersAndKit() {
        TeamActivity team = start(TeamActivity.class, "701");
        View overview = tab(team, TeamOverviewFragment.class);
        // The overview tab's view exists before its data arrives, so the test waits for the team
        // name before reading the other fields.
        waitFor(() -> text(overview, R.id.team_name).length() > 0);
        assertEquals("De Valken H1", text(overview, R.id.team_name));
        assertEquals("FBC De Valken", text(overview, R.id.clubName));
        assertEquals("2026-2027", text(overview, R.id.competitionSeason));
        assertEquals("7", text(overview, R.id.playersM));
        assertEquals("mannen", text(overview, R.id.playersMtext));
        // The block for the other player count is hidden for this team.
        assertEquals(View.GONE, overview.findViewById(R.id.playersFblock).getVisibility());
        assertEquals(0xFF1565C0, ((android.graphics.drawable.ColorDrawable) overview.findViewById(R.id.team_shirt).getBackground()).getColor());
        // Poules are read without waiting, since they are bound in the same pass as the team name.
        assertEquals(1, ((ListView) overview.findViewById(R.id.listViewPoules)).getCount());

        ListView players = filled(tab(team, TeamPlayersFragment.class), R.id.listViewPlayers);
        assertEquals(7, players.getCount());
        String person = text(tap(players, 0), R.id.playerId);
        started(team, PersonActivity.class, person);
        // The club block opens the team's club by its id.
        overview.findViewById(R.id.clubBlock).performClick();
        started(team, ClubActivity.class, "31");
    }

    @Test
    public void personShowsClubsTeamsAndGames() {
        PersonActivity person = start(PersonActivity.class, "9001", "objectName", "Jeroen de Vries");
        View overview = tab(person, PersonOverviewFragment.class);
        ListView teams = filled(overview, R.id.listViewTeams);
        assertEquals("Jeroen de Vries", text(overview, R.id.person_name));
        assertEquals(1, filled(overview, R.id.listViewClubs).getCount());
        // The description sits in the activity header, not in the tab, so it is read from the
        // activity's views.
        assertTrue(text(person, R.id.objectDescription).startsWith("Speler bij De Valken"));
        filled(tab(person, ScheduleFragment.class), R.id.listViewSchedule);
        filled(tab(person, ResultsFragment.class), R.id.listViewResults);

        String team = text(tap(teams, 0), R.id.teamId);
        started(person, TeamActivity.class, team);
    }

    @Test
    public void locationShowsContactsImageMapAndPlayingDays() {
        // Location permission is granted before the screen starts, so the map tab is set up with
        // it; the next test runs without it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationActivity location = start(LocationActivity.class, "41", "objectName", "Sporthal De Kade");
        View overview = tab(location, LocationOverviewFragment.class);
        waitFor(() -> text(overview, R.id.hal_naam).length() > 0);
        assertEquals("Kadeweg 12", text(overview, R.id.hal_adres));
        // The postcode and place are joined by two non-breaking spaces.
        assertEquals("8011 AB\u00a0\u00a0Zwolle", text(overview, R.id.hal_postcodeplaats));
        assertEquals(View.VISIBLE, overview.findViewById(R.id.hal_phone_ll).getVisibility());
        overview.findViewById(R.id.hal_email_ll).performClick();
        // The email row goes through a chooser, so the mailto intent is that chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(location).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("info@sporthaldekade.example", mail.getData().getSchemeSpecificPart());
        overview.findViewById(R.id.hal_url_ll).performClick();
        // The web row starts a VIEW intent for the hall's URL directly, without a chooser.
        assertEquals("https://www.sporthaldekade.example", shadowOf(location).getNextStartedActivity().getDataString());

        // the map: the address is geocoded by the league server, the marker's info window starts the route
        Fragment map = mapOf(location);
        View mapView = map.getView();
        // The info window's views exist only once the marker has been drawn, so the test polls for
        // them.
        waitFor(() -> mapView.findViewById(R.id.tv_name) != null);
        TextView name = mapView.findViewById(R.id.tv_name);
        assertEquals("Sporthal De Kade", name.getText().toString());
        assertEquals("Tik hier voor de route", text(mapView, R.id.tv_routing));
        ((View) name.getParent()).performClick();
        Intent route = shadowOf(location).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route URL carries the coordinates from the server's geocoding and the hall name in
        // parentheses.
        assertEquals("http://maps.google.com/maps?daddr=52.5125,6.0944(Sporthal De Kade)", route.getDataString());

        filled(tab(location, PlayingDaysFragment.class), R.id.listPlayingDays);
    }

    @Test
    public void mapWithoutLocationPermissionStillShowsTheHall() {
        LocationActivity location = start(LocationActivity.class, "42");
        View mapView = mapOf(location).getView();
        waitFor(() -> mapView.findViewById(R.id.tv_name) != null);
        assertEquals("Sportcentrum Oost", text(mapView, R.id.tv_name));
        // Missing permission shows no error text; the hall's marker still appears.
        assertEquals(View.GONE, tab(location, LocationMapFragment.class).findViewById(R.id.errorMessage).getVisibility());
    }

    @Test
    public void gameShowsHeaderEventsFormationAndOverview() {
        // The section extra opens the game on its overview tab.
        GameActivity game = start(GameActivity.class, "15601", "section", "GameOverview");
        waitFor(() -> text(game, R.id.game_home_team_name).length() > 0);
        assertEquals("De Valken H1", text(game, R.id.game_home_team_name));
        assertEquals("Utrecht Uilen H1", text(game, R.id.game_away_team_name));
        assertEquals("0", text(game, R.id.game_home_team_score));
        assertEquals("4", text(game, R.id.game_away_team_score));
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_periode_standen).getVisibility());
        // `visibleText` returns the period scores split over lines; newlines become spaces so they
        // compare as one line.
        assertEquals("0 - 0 0 - 2 0 - 2", StartAppTest.visibleText(game.findViewById(R.id.game_periode_standen)).replace('\n', ' ').trim());

        ListView events = filled(tab(game, GameEventsFragment.class), R.id.listViewEvents);
        assertTrue(events.getCount() >= 6);
        // a row that showed an event without a second line, reused for one with it, shows it
        int without = -1, with = -1;
        // The loop keeps the last enabled row of each kind: one whose second line is empty and one
        // where it is filled.
        for (int i = 0; i < events.getCount(); i++) {
            if (!events.getAdapter().isEnabled(i)) continue;
            if (text(row(events, i), R.id.event_tweede_regel_left).isEmpty()) without = i; else with = i;
        }
        // Passing the first kind's row as the recycled view checks that rebinding makes the second
        // line visible again.
        View reused = events.getAdapter().getView(with, row(events, without), events);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.event_tweede_regel_left).getVisibility());
        ListView formation = filled(tab(game, GameFormationFragment.class), R.id.listViewFormation);
        // The formation lists at least 13 rows for this game.
        assertTrue(formation.getCount() >= 13);

        View overview = tab(game, GameOverviewFragment.class);
        // The overview's scroll view becomes visible only once the game has been bound.
        waitFor(() -> overview.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals("Sporthal De Kade (Zwolle)", text(overview, R.id.game_location));
        assertEquals(View.VISIBLE, overview.findViewById(R.id.part_game_ref2).getVisibility());
        overview.findViewById(R.id.part_game_location).performClick();
        // The location row opens the hall where the game is played.
        started(game, LocationActivity.class, "41");
        game.findViewById(R.id.game_team_away).performClick();
        // The away team block opens that team's screen.
        started(game, TeamActivity.class, "702");
    }

    // ---------------------------------------------------------------- rules: a failed or empty load shows its text

    @Test
    public void unknownObjectsShowTheErrorTexts() {
        // Id 999 is absent from the server data, so the load fails and each tab shows its own
        // error text.
        View club = tab(start(ClubActivity.class, "999"), ClubOverviewFragment.class);
        assertEquals("De vereniging kon niet worden geladen.", shown(club, R.id.errorMessage));
        View competition = tab(start(CompetitionActivity.class, "999"), CompetitionOverviewFragment.class);
        assertEquals("De competitie kon niet worden geladen.", shown(competition, R.id.errorMessage));
    }

    @Test
    public void gameThatCannotBeLoadedShowsTheErrorInItsTabs() {
        GameActivity game = start(GameActivity.class, "999999");
        assertEquals("De wedstrijden konden niet worden geladen.", shown(tab(game, GameOverviewFragment.class), R.id.errorMessage));
        assertEquals("De wedstrijden konden niet worden geladen.", shown(tab(game, GameEventsFragment.class), R.id.emptyList));
        // The formation tab reports its failure with the results text rather than the games text.
        assertEquals("De uitslagen konden niet worden geladen.", shown(tab(game, GameFormationFragment.class), R.id.emptyList));

        // a download that is no JSON at all
        String url = "https://nefub.nl/API/game.php?id=15612";
        // A fresh cache entry is served without a network request, so the screen parses this plain
        // text and fails.
        Cache cache = cached(url, "Service Unavailable", true);
        try {
            GameActivity broken = start(GameActivity.class, "15612");
            assertEquals("De wedstrijden konden niet worden geladen.", shown(tab(broken, GameOverviewFragment.class), R.id.errorMessage));
        } finally {
            // The entry is removed even when an assertion fails, so later tests load this game
            // from the server.
            cache.remove(url);
        }
    }

    @Test
    public void gameWithASecretariatButNoRefereeKeepsItsRowsWorking() {
        LeagueData.Game played = server.getData().game("15613");
        // The original officials are copied so the finally block can put back the shared server
        // data.
        List<LeagueData.Official> officials = new ArrayList<>(played.officials);
        // Removing every referee leaves only the secretariat and any other officials on this game.
        played.officials.removeIf(official -> "Referee".equals(official.type));
        try {
            GameActivity game = start(GameActivity.class, "15613", "section", "GameOverview");
            View overview = tab(game, GameOverviewFragment.class);
            waitFor(() -> overview.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
            overview.findViewById(R.id.part_game_secretariat).performClick();
            // The secretariat row opens its person by id.
            started(game, PersonActivity.class, "9901");
            // the first referee row stays visible beside the secretariat
            assertEquals(View.VISIBLE, overview.findViewById(R.id.part_game_ref1).getVisibility());
            // The click must not throw; completing it is the check.
            overview.findViewById(R.id.part_game_ref1).performClick();
        } finally {
            played.officials.clear();
            played.officials.addAll(officials);
        }
    }

    @Test
    public void gameCountdownStopsWhenTheScreenPausesAfterARefresh() {
        Intent intent = new Intent(app, GameActivity.class).putExtra("objectId", "15725");
        // The activity is built through its controller, not `start`, so the test can pause it
        // later.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        GameActivity game = controller.get();
        TextView timeToGo = tab(game, GameEventsFragment.class).findViewById(R.id.timetogo);
        // The countdown text is filled once the first load is done.
        waitFor(() -> timeToGo.getText().length() > 0);

        // the screen loads its game again, as a push refreshes it: the cached game, then the network's
        game.invalidateCache();
        // `invalidateCache` comes first so this load does not simply reuse the first answer.
        game.loadDataAndUpdateView();
        // Pausing only once the step reaches 2 puts the pause after the refresh, the case where
        // the countdown must still stop.
        waitFor(() -> game.retrieveStepAfterFragmentCreated() == 2);
        controller.pause();
        String paused = timeToGo.getText().toString();
        // Three seconds of main-looper time would tick a running countdown, so unchanged text
        // shows that it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, timeToGo.getText().toString());
    }

    @Test
    public void locationWithoutGamesShowsNoPlayingDays() {
        LeagueData.Location hall = new LeagueData.Location();
        hall.id = "49";
        hall.name = "Sporthal Leeg";
        hall.place = "Zwolle";
        // A hall with no games is added to the shared server data and removed in the finally
        // block.
        server.getData().locations.add(hall);
        try {
            View days = tab(start(LocationActivity.class, "49"), PlayingDaysFragment.class);
            assertEquals("Geen speeldagen gevonden.", shown(days, R.id.emptyList));
            // With no playing days the list is hidden and only the empty text is shown.
            assertEquals(View.GONE, days.findViewById(R.id.listPlayingDays).getVisibility());
        } finally {
            server.getData().locations.remove(hall);
        }

        // an answer with an empty list
        String url = "https://nefub.nl/API/playing_days.php?location=41";
        // A fresh entry for a hall that does have games answers with an empty list, so the empty
        // text must come from the parsed answer.
        Cache cache = cached(url, "{\"Playing Days\":[]}", true);
        try {
            View days = tab(start(LocationActivity.class, "41"), PlayingDaysFragment.class);
            assertEquals("Geen speeldagen gevonden.", shown(days, R.id.emptyList));
        } finally {
            cache.remove(url);
        }
    }

    @Test
    public void clubTeamWithoutCompetitionIsListedAfterTheOthers() {
        String url = "https://nefub.nl/API/teams.php?club=31";
        // The team without a competition comes first in the answer.
        Cache cache = cached(url, "{\"ID\":\"31\",\"Name\":\"FBC De Valken\",\"Teams\":["
                + "{\"ID\":\"799\",\"Name\":\"De Valken Recreanten\"},"
                + "{\"ID\":\"701\",\"Name\":\"De Valken H1\",\"Competition\":{\"ID\":\"601\","
                + "\"Name\":\"Competitie Heren Eredivisie\",\"Genre\":\"competitie\",\"Gender\":\"Heren\"}}]}", true);
        try {
            ListView teams = filled(tab(start(ClubActivity.class, "31"), ClubOverviewFragment.class), R.id.listViewTeams);
            assertEquals(2, teams.getCount());
            // The team without a competition is shown after the others, at position 1.
            assertEquals("De Valken Recreanten", text(row(teams, 1), R.id.teamName));
        } finally {
            cache.remove(url);
        }
    }

    @Test
    public void locationKeepsItsContactsWhenALaterStepIsEmpty() {
        LocationActivity location = start(LocationActivity.class, "42");
        View overview = tab(location, LocationOverviewFragment.class);
        // Waiting for the phone row ensures the earlier step has bound the contacts.
        waitFor(() -> overview.findViewById(R.id.hal_phone_ll).getVisibility() == View.VISIBLE);
        for (Fragment fragment : location.getSupportFragmentManager().getFragments()) {
            // An empty answer for step 2 is handed straight to the overview fragment, as a later
            // load step would do.
            if (fragment instanceof LocationOverviewFragment) ((LocationOverviewFragment) fragment).updateFragmentView("", 2);
        }
        overview.findViewById(R.id.hal_phone_ll).performClick();
        // The phone row still dials the number bound earlier.
        assertEquals("tel:030-7654321", shadowOf(location).getNextStartedActivity().getDataString());
    }

    @Test
    public void resultsWithAnEmptyCachedListShowTheErrorWhenOffline() {
        String url = "https://nefub.nl/API/results.php?team=701&response=summary";
        // A stale entry (softTtl 0) is handed out and then refreshed from the network.
        Cache cache = cached(url, "{\"Games\":[]}", false);
        // Port 1 on the loopback address refuses connections, so the refresh fails and the screen
        // shows the error text instead of the empty cached list.
        System.setProperty(Constants.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            View results = tab(start(TeamActivity.class, "701"), ResultsFragment.class);
            assertEquals("De wedstrijden konden niet worden geladen.", shown(results, R.id.emptyList));
        } finally {
            // The server address is restored for later tests before the cache entry is removed.
            System.setProperty(Constants.SERVER_PROPERTY, server.getBaseUrl());
            cache.remove(url);
        }
    }

    /** Puts an answer in the app's request cache as an earlier download left it: fresh, or stale (refreshed on use). */
    private Cache cached(String url, String data, boolean fresh) {
        // The cache is shared by the whole app, so every entry placed here must be removed by its
        // caller.
        Cache cache = VolleyController.getInstance(app).getRequestQueue().getCache();
        Cache.Entry entry = new Cache.Entry();
        entry.data = data.getBytes(StandardCharsets.UTF_8);
        // Volley treats an entry whose softTtl has passed as needing a refresh, and 600000 ms
        // keeps a fresh entry valid for ten minutes.
        entry.softTtl = fresh ? System.currentTimeMillis() + 600000 : 0;
        // `ttl` lies ten minutes ahead in both cases, so the entry never counts as expired and is
        // always used at least once.
        entry.ttl = System.currentTimeMillis() + 600000;
        // Volley keys GET requests by their URL, so this entry answers the screen's request for
        // exactly this URL.
        cache.put(url, entry);
        return cache;
    }

    private Fragment mapOf(LocationActivity location) {
        // This waits until the map tab has a view, so its child fragment manager holds the map
        // fragment.
        tab(location, LocationMapFragment.class);
        for (Fragment fragment : location.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocationMapFragment) return fragment.getChildFragmentManager().findFragmentById(R.id.map);
        }
        // Reached only when no LocationMapFragment is among the activity's fragments.
        throw new AssertionError("no map tab");
    }
}
