/*
 * Stand-in for the league server, for runs and tests on this machine only: the data model,
 * loaded from stubs/server/league-data.json (or the file named by the system property
 * "leagueserver.data"), with the rules the answers are computed by (played or not, scores,
 * formations, roles, rankings, player statistics).
 *
 * Game dates in the file are written as seen on "anchorDate"; on load they move by the days
 * between anchorDate and today (system property "leagueserver.today", yyyy-MM-dd, else the
 * clock), so the league stands the same way on any run day. The current season is the one that
 * holds anchorDate.
 */
package leagueserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeagueData {

    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    public static class Season { public String id, name; }

    public static class Competition { public String id, season, name, genre, gender, type; }

    public static class Poule {
        public String id, competition, name;
        public int order;
        /** team id -> rank status text ("Winner", "Advanced to next round", "Undecided", "Eliminated"). */
        public Map<String, String> status;
    }

    public static class Club { public String id, name, place; }

    /** A roster entry (team players) or a formation entry (game line-up); type "Captain"/"Goalie". */
    public static class Player { public String person, number, type; }

    public static class Team {
        public String id, name, club, competition, shirt, shorts;
        public List<String> poules = new ArrayList<>();
        public List<Player> players = new ArrayList<>();
    }

    public static class Person { public String id, name, sex; }

    public static class Location {
        public String id, name, address, postalCode, place, phone, email, website, route;
        public double lat, lng;
    }

    /** type "Referee" or "Secretariat", either a person or a team. */
    public static class Official {
        public String type, person, team;
        public int order;
    }

    /** type is the v1 event text ("Goal", "Own goal", "Penalty shot", "Two-minute team penalty", ...). */
    public static class Event { public String type, period, time, team, person, assist, code, description; }

    public static class Game {
        public String id, poule, home, away, date, time, location, field;
        public List<Official> officials = new ArrayList<>();
        public List<Event> events = new ArrayList<>();
        /** "home"/"away" -> line-up; absent means none was entered. */
        public Map<String, List<Player>> formation;
        /** The game's day after the shift to today. */
        public transient LocalDate day;
    }

    public String anchorDate;
    public JsonObject version;
    public List<Season> seasons = new ArrayList<>();
    public List<Competition> competitions = new ArrayList<>();
    public List<Poule> poules = new ArrayList<>();
    public List<Club> clubs = new ArrayList<>();
    public List<Team> teams = new ArrayList<>();
    public List<Person> persons = new ArrayList<>();
    public List<Location> locations = new ArrayList<>();
    public List<Game> games = new ArrayList<>();
    /** The match forms' realtime tree data: "configs" per match type, "timers" per game id (RealtimeApi). */
    public JsonObject realtime;

    /** Bodies POSTed to /registration, oldest first. */
    public transient List<JsonObject> registrations = new ArrayList<>();
    public transient LocalDate today;
    private transient Season mCurrentSeason;

    // ---------------------------------------------------------------- loading

    public static LeagueData load() throws IOException {
        String file = System.getProperty("leagueserver.data", "stubs/server/league-data.json");
        return load(Paths.get(file));
    }

    public static LeagueData load(Path file) throws IOException {
        LeagueData data;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, LeagueData.class);
        }
        String today = System.getProperty("leagueserver.today");
        data.init(today != null ? LocalDate.parse(today) : LocalDate.now());
        return data;
    }

    private void init(LocalDate today) {
        this.today = today;
        registrations = new ArrayList<>();
        LocalDate anchor = LocalDate.parse(anchorDate, DATE);
        long shift = ChronoUnit.DAYS.between(anchor, today);
        for (Game game : games) {
            game.day = LocalDate.parse(game.date, DATE).plusDays(shift);
            game.date = game.day.format(DATE);
        }
        for (Season season : seasons) {
            LocalDate start = LocalDate.of(Integer.parseInt(season.id), 8, 1);
            if (!anchor.isBefore(start) && anchor.isBefore(start.plusYears(1))) mCurrentSeason = season;
        }
        if (mCurrentSeason == null) mCurrentSeason = seasons.get(seasons.size() - 1);
    }

    // ---------------------------------------------------------------- look-ups

    private static <T> T byId(List<T> list, String id, java.util.function.Function<T, String> idOf) {
        if (id == null) return null;
        for (T item : list) if (id.equals(idOf.apply(item))) return item;
        return null;
    }

    public Season season(String id) {
        return "0".equals(id) ? mCurrentSeason : byId(seasons, id, s -> s.id);
    }

    public Season currentSeason() { return mCurrentSeason; }

    public Competition competition(String id) { return byId(competitions, id, c -> c.id); }

    public Poule poule(String id) { return byId(poules, id, p -> p.id); }

    public Club club(String id) { return byId(clubs, id, c -> c.id); }

    public Team team(String id) { return byId(teams, id, t -> t.id); }

    public Person person(String id) { return byId(persons, id, p -> p.id); }

    public Location location(String id) { return byId(locations, id, l -> l.id); }

    public Game game(String id) { return byId(games, id, g -> g.id); }

    public Competition competitionOf(Game game) {
        Poule poule = poule(game.poule);
        return poule == null ? null : competition(poule.competition);
    }

    public String seasonOf(Game game) {
        Competition competition = competitionOf(game);
        return competition == null ? null : competition.season;
    }

    public List<Team> teamsOfPoule(String pouleId) {
        List<Team> list = new ArrayList<>();
        for (Team team : teams) if (team.poules.contains(pouleId)) list.add(team);
        return list;
    }

    public List<Team> teamsOfPerson(String personId) {
        List<Team> list = new ArrayList<>();
        for (Team team : teams) {
            for (Player player : team.players) {
                if (player.person.equals(personId)) {
                    list.add(team);
                    break;
                }
            }
        }
        return list;
    }

    /** All games, by day and time. */
    public List<Game> gamesByDate() {
        List<Game> list = new ArrayList<>(games);
        list.sort(Comparator.comparing((Game g) -> g.day).thenComparing(g -> g.time));
        return list;
    }

    // ---------------------------------------------------------------- rules

    /** A game is played once its day has passed or once it has events (a running game). */
    public boolean isPlayed(Game game) {
        return game.day.isBefore(today) || !game.events.isEmpty();
    }

    public static boolean isGoal(Event event) {
        return "Goal".equals(event.type) || "Own goal".equals(event.type) || "Penalty shot".equals(event.type);
    }

    /** Goals {home, away} from the goal events, of one period or (period null) of the game. */
    public int[] score(Game game, String period) {
        int[] score = new int[2];
        for (Event event : game.events) {
            if (isGoal(event) && (period == null || period.equals(event.period))) {
                if (game.home.equals(event.team)) score[0]++;
                else if (game.away.equals(event.team)) score[1]++;
            }
        }
        return score;
    }

    /** The entered line-up; for a played game without one, the team's roster. */
    public List<Player> formation(Game game, boolean home) {
        List<Player> entered = game.formation == null ? null : game.formation.get(home ? "home" : "away");
        if (entered != null) return entered;
        if (game.formation == null && isPlayed(game)) {
            Team team = team(home ? game.home : game.away);
            if (team != null) return team.players;
        }
        return new ArrayList<>();
    }

    private static boolean contains(List<Player> players, String personId) {
        for (Player player : players) if (personId.equals(player.person)) return true;
        return false;
    }

    /** The person's roles in the game ("Player", "Referee", "Match secretariat"), empty when none. */
    public List<String> roles(Game game, String personId) {
        List<String> roles = new ArrayList<>();
        for (String teamId : new String[]{game.home, game.away}) {
            Team team = team(teamId);
            if (team != null && contains(team.players, personId) && !roles.contains("Player")) roles.add("Player");
        }
        for (Official official : game.officials) {
            Team team = team(official.team);
            boolean mine = personId.equals(official.person) || (team != null && contains(team.players, personId));
            String role = "Referee".equals(official.type) ? "Referee" : "Match secretariat";
            if (mine && !roles.contains(role)) roles.add(role);
        }
        return roles;
    }

    /** One line of a poule's ranking. */
    public static class Rank {
        public Team team;
        public int won, draw, lost, scored, conceded;

        public int played() { return won + draw + lost; }

        public int points() { return 3 * won + draw; }
    }

    /** The poule's ranking from its played games: points, then goal difference, goals scored, name. */
    public List<Rank> ranking(String pouleId) {
        Map<String, Rank> ranks = new LinkedHashMap<>();
        for (Team team : teamsOfPoule(pouleId)) {
            Rank rank = new Rank();
            rank.team = team;
            ranks.put(team.id, rank);
        }
        for (Game game : games) {
            if (!pouleId.equals(game.poule) || !isPlayed(game)) continue;
            int[] score = score(game, null);
            Rank home = ranks.get(game.home), away = ranks.get(game.away);
            if (home != null) add(home, score[0], score[1]);
            if (away != null) add(away, score[1], score[0]);
        }
        List<Rank> list = new ArrayList<>(ranks.values());
        list.sort(Comparator.comparingInt((Rank r) -> -r.points())
                .thenComparingInt(r -> -(r.scored - r.conceded))
                .thenComparingInt(r -> -r.scored)
                .thenComparing(r -> r.team.name));
        return list;
    }

    private static void add(Rank rank, int scored, int conceded) {
        rank.scored += scored;
        rank.conceded += conceded;
        if (scored > conceded) rank.won++;
        else if (scored == conceded) rank.draw++;
        else rank.lost++;
    }

    /** {games, goals, assists, penalty minutes, match penalties} of a player for one team. */
    public int[] statistics(Team team, String personId) {
        int[] stats = new int[5];
        for (Game game : games) {
            boolean home = team.id.equals(game.home);
            if (!(home || team.id.equals(game.away)) || !isPlayed(game)) continue;
            if (contains(formation(game, home), personId)) stats[0]++;
            for (Event event : game.events) {
                if (!team.id.equals(event.team)) continue;
                if (personId.equals(event.person)) {
                    if ("Goal".equals(event.type) || "Penalty shot".equals(event.type)) stats[1]++;
                    stats[3] += penaltyMinutes(event.type);
                    if ("Match penalty".equals(event.type)) stats[4]++;
                }
                if (personId.equals(event.assist)) stats[2]++;
            }
        }
        return stats;
    }

    private static int penaltyMinutes(String type) {
        if (type == null) return 0;
        switch (type) {
            case "Two-minute team penalty": return 2;
            case "Two+Two-minute team penalty": return 4;
            case "Five-minute team penalty": return 5;
            case "Ten-minute personal penalty": return 10;
            case "Two+Ten-minute personal penalty": return 12;
            default: return 0;
        }
    }
}
