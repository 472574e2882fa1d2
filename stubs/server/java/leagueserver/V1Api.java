/*
 * Stand-in for the league server, for runs and tests on this machine only: the league API v1
 * (/API/*.php) and the person search, computed from LeagueData. Keys, nesting, date formats
 * ("dd-MM-yyyy", "HH:mm") and enum texts are those the app's v1 Gson models and screens read.
 */
package leagueserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import leagueserver.LeagueData.Club;
import leagueserver.LeagueData.Competition;
import leagueserver.LeagueData.Event;
import leagueserver.LeagueData.Game;
import leagueserver.LeagueData.Location;
import leagueserver.LeagueData.Official;
import leagueserver.LeagueData.Person;
import leagueserver.LeagueData.Player;
import leagueserver.LeagueData.Poule;
import leagueserver.LeagueData.Rank;
import leagueserver.LeagueData.Season;
import leagueserver.LeagueData.Team;

import static leagueserver.Json.obj;

final class V1Api {

    private final LeagueData d;

    V1Api(LeagueData data) {
        d = data;
    }

    void register(LeagueServer server) {
        server.route("/API/season.php", c -> c.json(season(c)));
        server.route("/API/clubs.php", c -> c.json(clubs(c)));
        server.route("/API/competition.php", c -> c.json(competition(c)));
        server.route("/API/poule.php", c -> c.json(poule(c)));
        server.route("/API/playing_days.php", c -> c.json(playingDays(c)));
        server.route("/API/schedule.php", c -> c.json(gameList(c, false)));
        server.route("/API/results.php", c -> c.json(gameList(c, true)));
        server.route("/API/club.php", c -> c.json(club(found(d.club(c.required("id")), "club"))));
        server.route("/API/teams.php", c -> c.json(teams(c)));
        server.route("/API/team.php", c -> c.json(team(found(d.team(c.required("id")), "team"))));
        server.route("/API/person.php", c -> c.json(person(found(d.person(c.required("id")), "person"))));
        server.route("/API/location.php", c -> c.json(location(found(d.location(c.required("id")), "location"))));
        server.route("/API/location_image.php", c -> {
            Location location = found(d.location(c.required("id")), "location");
            c.bytes(200, "image/png", MiscApi.png("location" + location.id, 320, 180));
        });
        server.route("/API/game.php", c -> c.json(game(found(d.game(c.required("id")), "game"))));
        server.route("/API/previous_and_next_playing_day.php", c -> c.json(previousAndNext(c)));
        server.route("/API/person_search.php", c -> c.json(personSearch(c)));
    }

    /** A season id as the API reads it: missing, empty or 0 is the current season. */
    private Season season(String id) {
        return found(d.season(id == null || id.isEmpty() ? "0" : id), "season");
    }

    private static <T> T found(T item, String what) {
        if (item == null) throw new Call.Failure(404, "No such " + what);
        return item;
    }

    // ---------------------------------------------------------------- pieces

    JsonObject competitionSummary(Competition c) {
        Season season = d.season(c.season);
        return obj("ID", c.id, "Name", c.name, "Season", season == null ? null : season.name,
                "Genre", c.genre, "Gender", c.gender, "Type", c.type);
    }

    static JsonObject pouleSummary(Poule p) {
        return obj("ID", p.id, "Name", p.name, "Order", p.order);
    }

    static JsonObject clubSummary(Club c) {
        return obj("ID", c.id, "Name", c.name, "Place", c.place);
    }

    JsonObject teamSummary(Team t) {
        Club club = d.club(t.club);
        return obj("ID", t.id, "Name", t.name, "Club", club == null ? null : clubSummary(club));
    }

    JsonObject teamWithCompetition(Team t) {
        JsonObject team = teamSummary(t);
        Competition competition = d.competition(t.competition);
        Json.put(team, "Competition", competition == null ? null : competitionSummary(competition));
        return team;
    }

    JsonObject personSummary(String personId) {
        Person p = d.person(personId);
        return p == null ? null : obj("ID", p.id, "Name", p.name);
    }

    static JsonObject locationSummary(Location l) {
        return obj("ID", l.id, "Name", l.name, "Place", l.place);
    }

    static JsonObject count(int home, int away) {
        return obj("Home", String.valueOf(home), "Away", String.valueOf(away));
    }

    JsonObject playingDay(LocalDate day, List<Game> gamesOfDay) {
        Map<String, JsonObject> competitions = new LinkedHashMap<>();
        Map<String, JsonObject> locations = new LinkedHashMap<>();
        for (Game game : gamesOfDay) {
            Competition c = d.competitionOf(game);
            if (c != null) competitions.putIfAbsent(c.id, competitionSummary(c));
            Location l = d.location(game.location);
            if (l != null) locations.putIfAbsent(l.id, locationSummary(l));
        }
        return obj("ID", day.format(LeagueData.DATE), "Number of Games", gamesOfDay.size(),
                "Competitions", Json.arr(competitions.values()), "Locations", Json.arr(locations.values()));
    }

    /** Playing days (ascending) of the games that pass the filter. */
    private Map<LocalDate, List<Game>> byDay(Predicate<Game> filter) {
        Map<LocalDate, List<Game>> days = new TreeMap<>();
        for (Game game : d.gamesByDate()) {
            if (filter.test(game)) days.computeIfAbsent(game.day, k -> new ArrayList<>()).add(game);
        }
        return days;
    }

    JsonObject gameSummary(Game g) {
        Competition c = d.competitionOf(g);
        Poule p = d.poule(g.poule);
        Team home = d.team(g.home), away = d.team(g.away);
        Location l = d.location(g.location);
        JsonObject game = obj("ID", g.id,
                "Competition", c == null ? null : competitionSummary(c),
                "Poule", p == null ? null : pouleSummary(p),
                "Home", home == null ? null : teamSummary(home),
                "Away", away == null ? null : teamSummary(away),
                "Location", l == null ? null : locationSummary(l),
                "Date", g.date, "Time", g.time, "Field", g.field);
        if (d.isPlayed(g)) {
            int[] score = d.score(g, null);
            game.add("Result", count(score[0], score[1]));
        }
        return game;
    }

    // ---------------------------------------------------------------- endpoints

    JsonObject season(Call c) {
        Season s = season(c.query("id"));
        List<JsonObject> competitions = new ArrayList<>();
        for (Competition competition : d.competitions) {
            if (s.id.equals(competition.season)) competitions.add(competitionSummary(competition));
        }
        return obj("ID", s.id, "Name", s.name, "Competitions", Json.arr(competitions));
    }

    JsonObject clubs(Call c) {
        Season s = season(c.query("season"));
        List<JsonObject> clubs = new ArrayList<>();
        for (Club club : d.clubs) {
            for (Team team : d.teams) {
                Competition competition = d.competition(team.competition);
                if (club.id.equals(team.club) && competition != null && s.id.equals(competition.season)) {
                    clubs.add(clubSummary(club));
                    break;
                }
            }
        }
        return obj("Clubs", Json.arr(clubs));
    }

    JsonObject competition(Call c) {
        Competition competition = found(d.competition(c.required("id")), "competition");
        JsonObject json = competitionSummary(competition);
        List<JsonObject> poules = new ArrayList<>();
        for (Poule p : d.poules) if (competition.id.equals(p.competition)) poules.add(pouleSummary(p));
        json.add("Poules", Json.arr(poules));
        return json;
    }

    JsonObject poule(Call c) {
        Poule p = found(d.poule(c.required("id")), "poule");
        JsonObject json = pouleSummary(p);
        Competition competition = d.competition(p.competition);
        Json.put(json, "Competition", competition == null ? null : competitionSummary(competition));
        JsonArray ranking = new JsonArray();
        int position = 1;
        for (Rank rank : d.ranking(p.id)) {
            ranking.add(obj("Position", String.valueOf(position++),
                    "Status", p.status == null ? null : p.status.get(rank.team.id),
                    "Team", teamSummary(rank.team),
                    "Points", rank.points(),
                    "Number of Games", obj("Won", rank.won, "Draw", rank.draw, "Lost", rank.lost, "Played", rank.played()),
                    "Number of Goals", obj("Scored", rank.scored, "Conceded", rank.conceded,
                            "Difference", rank.scored - rank.conceded)));
        }
        json.add("Ranking", ranking);
        return json;
    }

    JsonObject playingDays(Call c) {
        Predicate<Game> filter;
        if (c.query("competition") != null) {
            String id = c.query("competition");
            filter = g -> d.competitionOf(g) != null && id.equals(d.competitionOf(g).id);
        } else if (c.query("location") != null) {
            String id = c.query("location");
            filter = g -> id.equals(g.location);
        } else {
            Season s = season(c.query("season"));
            filter = g -> s.id.equals(d.seasonOf(g));
        }
        JsonArray days = new JsonArray();
        byDay(filter).forEach((day, games) -> days.add(playingDay(day, games)));
        // no playing days: the key is left out (PlayingDaysFragment shows its empty text on a missing list)
        return obj("Playing Days", days.size() == 0 ? null : days);
    }

    /** schedule.php (games not yet played, ascending) and results.php (played games, newest first). */
    JsonObject gameList(Call c, boolean played) {
        String person = c.query("person"), team = c.query("team"), club = c.query("club");
        String poule = c.query("poule"), date = c.query("date");
        LocalDate day = date == null ? null : parseDay(date);
        String current = d.currentSeason().id;
        List<JsonObject> games = new ArrayList<>();
        List<Game> all = d.gamesByDate();
        if (played) Collections.reverse(all);
        for (Game g : all) {
            if (d.isPlayed(g) != played) continue;
            List<String> roles = null;
            if (person != null) {
                roles = d.roles(g, person);
                if (roles.isEmpty()) continue;
            } else if (team != null) {
                if (!team.equals(g.home) && !team.equals(g.away)) continue;
            } else if (club != null) {
                Team home = d.team(g.home), away = d.team(g.away);
                if (!(home != null && club.equals(home.club)) && !(away != null && club.equals(away.club))) continue;
            } else if (poule != null) {
                if (!poule.equals(g.poule)) continue;
            } else if (day != null) {
                if (!day.equals(g.day)) continue;
            } else if (!current.equals(d.seasonOf(g))) {
                continue; // show=all: the current season
            }
            JsonObject game = gameSummary(g);
            if (roles != null) game.add("Role", Json.strings(roles));
            games.add(game);
        }
        return obj("Games", Json.arr(games));
    }

    private static LocalDate parseDay(String date) {
        try {
            return date.matches("\\d{4}-\\d{2}-\\d{2}") ? LocalDate.parse(date) : LocalDate.parse(date, LeagueData.DATE);
        } catch (DateTimeParseException e) {
            throw new Call.Failure(400, "Date must be dd-MM-yyyy");
        }
    }

    JsonObject club(Club club) {
        return clubSummary(club);
    }

    /** The club with its teams of a season (default the current one). */
    JsonObject teams(Call c) {
        Club club = found(d.club(c.required("club")), "club");
        String seasonParam = c.query("season");
        Season s = found(d.season(seasonParam == null ? "0" : seasonParam), "season");
        JsonObject json = clubSummary(club);
        List<JsonObject> teams = new ArrayList<>();
        for (Team team : d.teams) {
            Competition competition = d.competition(team.competition);
            if (club.id.equals(team.club) && competition != null && s.id.equals(competition.season)) {
                teams.add(teamWithCompetition(team));
            }
        }
        json.add("Teams", Json.arr(teams));
        return json;
    }

    JsonObject team(Team t) {
        JsonObject json = teamWithCompetition(t);
        if (t.shirt != null || t.shorts != null) json.add("Dress", obj("Shirt", t.shirt, "Short", t.shorts));
        List<JsonObject> poules = new ArrayList<>();
        for (String id : t.poules) {
            Poule p = d.poule(id);
            if (p != null) poules.add(pouleSummary(p));
        }
        json.add("Poules", Json.arr(poules));
        int male = 0, female = 0;
        List<JsonObject> players = new ArrayList<>();
        for (Player player : t.players) {
            Person p = d.person(player.person);
            if (p == null) continue;
            if ("Female".equals(p.sex)) female++;
            else male++;
            int[] s = d.statistics(t, p.id);
            players.add(obj("Number", player.number,
                    "Player", obj("ID", p.id, "Name", p.name, "Sex", p.sex),
                    "Statistics", obj("Number of Games", String.valueOf(s[0]), "Goals", String.valueOf(s[1]),
                            "Assists", String.valueOf(s[2]), "Penalty Time", String.valueOf(s[3]),
                            "Match Penalty", String.valueOf(s[4]))));
        }
        json.add("Subscribed Players", obj("Male", String.valueOf(male), "Female", String.valueOf(female)));
        json.add("Players", Json.arr(players));
        return json;
    }

    JsonObject person(Person p) {
        List<JsonObject> teams = new ArrayList<>();
        for (Team team : d.teamsOfPerson(p.id)) teams.add(teamWithCompetition(team));
        return obj("ID", p.id, "Name", p.name, "Sex", p.sex, "Teams", Json.arr(teams));
    }

    JsonObject location(Location l) {
        return obj("ID", l.id, "Name", l.name, "Address", l.address, "Postal Code", l.postalCode, "Place", l.place,
                "Phone", l.phone, "Email", l.email, "Website", l.website, "Route", l.route);
    }

    JsonObject game(Game g) {
        JsonObject json = gameSummary(g);
        List<JsonObject> officials = new ArrayList<>();
        for (Official o : g.officials) {
            Team team = d.team(o.team);
            officials.add(obj("Type", o.type, "Order", o.order, "Person", personSummary(o.person),
                    "Team", team == null ? null : teamSummary(team)));
        }
        json.add("Match Officials", Json.arr(officials));
        if (d.isPlayed(g)) {
            int last = g.day.isBefore(d.today) ? 3 : 1;
            for (Event e : g.events) {
                try {
                    last = Math.max(last, Math.min(3, Integer.parseInt(e.period)));
                } catch (NumberFormatException ignored) {
                    // overtime and other periods only count in the result
                }
            }
            JsonObject periods = new JsonObject();
            for (int period = 1; period <= last; period++) {
                int[] score = d.score(g, String.valueOf(period));
                periods.add("Period " + period, obj("Result", count(score[0], score[1])));
            }
            json.add("Period results", periods);
        }
        List<JsonObject> events = new ArrayList<>();
        for (Event e : g.events) {
            Team team = d.team(e.team);
            events.add(obj("Type", e.type, "Period", e.period, "Time", e.time,
                    "Team", team == null ? null : teamSummary(team),
                    "Person", personSummary(e.person), "Assist", personSummary(e.assist),
                    "Code", e.code, "Description", e.description));
        }
        json.add("Events", Json.arr(events));
        json.add("Formation", obj("Home", formation(d.formation(g, true)), "Away", formation(d.formation(g, false))));
        return json;
    }

    private JsonArray formation(List<Player> players) {
        JsonArray array = new JsonArray();
        for (Player player : players) {
            array.add(obj("Type", player.type, "Number", player.number, "Person", personSummary(player.person)));
        }
        return array;
    }

    /** The last playing day before today and the first from today on, of all games or a person's. */
    JsonObject previousAndNext(Call c) {
        String person = c.query("person");
        Map<LocalDate, List<Game>> days = byDay(g -> person == null || person.isEmpty() || !d.roles(g, person).isEmpty());
        LocalDate previous = null, next = null;
        for (LocalDate day : days.keySet()) {
            if (day.isBefore(d.today)) previous = day;
            else if (next == null) next = day;
        }
        return obj("Previous", previous == null ? null : playingDay(previous, days.get(previous)),
                "Next", next == null ? null : playingDay(next, days.get(next)));
    }

    /** {"personen":[{"ID","Name"}]}: persons whose name holds q (any case). */
    JsonObject personSearch(Call c) {
        String q = c.query("q") == null ? "" : c.query("q").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (!q.isEmpty()) {
            for (Person p : d.persons) {
                if (p.name.toLowerCase(Locale.ROOT).contains(q)) found.add(obj("ID", p.id, "Name", p.name));
            }
        }
        return obj("personen", Json.arr(found));
    }
}
