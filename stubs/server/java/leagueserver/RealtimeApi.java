/*
 * Stand-in for the league server, for runs and tests on this machine only: the realtime tree of the
 * match forms, which the app's small Firebase Realtime Database stand-in reads and listens to.
 *
 * Tree (one node per game, built from the league data on start):
 *   games/<id>/timer       {timer, timestamp, status, matchSectionPeriodNumber}
 *   games/<id>/config      {matchType, effectiveTime, matchSections{<key>{periodNumber, name, playPeriodTime{from,
 *                           until}, restPeriodTime{..}, components{<key>{type, timerAction, conditions{from, until,
 *                           result}}}}}} (from "realtime"/"configs" of league-data.json: KnockOut for cups)
 *   games/<id>/properties  {id, date, startTime, field, competition, poule, location, homeTeam, awayTeam}
 *   games/<id>/events/<eventId>                          GameEventResponseV2 shape
 *   games/<id>/home|away/playerSubscriptions/<personId>  PlayerSubscriptionItemResponseV2 shape
 *   games/<id>/summary     {secretariat{status}, configuration{status, homeTeam{..}, awayTeam{..}, ...}}
 *
 * Protocol (as Firebase's REST streaming): GET /<path>.json answers the value (null when absent);
 * with "Accept: text/event-stream" the answer stays open: first "event: put" with
 * {"path":"/","data":<value>}, then "put" / "patch" events for every change at, under or above the path.
 *
 * Other APIs change the tree through RealtimeApi.of(data).put/patch/delete (paths without leading
 * slash, e.g. "games/15722/events/15722-3"); listeners are told at once.
 */
package leagueserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import leagueserver.LeagueData.Event;
import leagueserver.LeagueData.Game;
import leagueserver.LeagueData.Player;
import leagueserver.LeagueData.Team;

import static leagueserver.Json.obj;

/**
 * Keeps one in-memory JSON tree per league data, seeded from its games, and serves it in
 * Firebase's REST streaming format. Every later change goes through the synchronized put or patch,
 * which notify each open stream through its own queue, and each stream's thread drains that queue.
 * Unlike the real service it applies no security rules, authentication or queries.
 */
public final class RealtimeApi {

    private static final Map<LeagueData, RealtimeApi> INSTANCES = new IdentityHashMap<>();

    /** v1 event texts -> v2 event types. */
    static final Map<String, String> V2_EVENT_TYPES = Map.of(
            "Goal", "GOAL", "Own goal", "OWN_GOAL", "Penalty shot", "PENALTY_SHOT",
            "Two-minute team penalty", "TWO_MINUTE_PENALTY", "Two+Two-minute team penalty", "TWO_PLUS_TWO_MINUTE_PENALTY",
            "Five-minute team penalty", "FIVE_MINUTE_PENALTY", "Ten-minute personal penalty", "TEN_MINUTE_PENALTY",
            "Match penalty", "MATCH_PENALTY", "Time-Out", "TIME_OUT");

    private final LeagueData d;
    private final JsonObject mRoot = new JsonObject();
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();

    private static final class Listener {
        final String path;
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        Listener(String path) {
            this.path = path;
        }
    }

    /** The tree of this data (one per data, made on first use). */
    public static RealtimeApi of(LeagueData data) {
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(data, RealtimeApi::new);
        }
    }

    private RealtimeApi(LeagueData data) {
        d = data;
        JsonObject games = new JsonObject();
        for (Game game : data.games) games.add(game.id, buildGame(game));
        mRoot.add("games", games);
    }

    void register(LeagueServer server) {
        // Unlike Firebase, which serves a .json suffix at any path including the root, only paths
        // under /games/ reach this tree, so /.json or any other top-level node is not answered
        // from it.
        server.routePrefix("/games/", this::serve, false);
    }

    // ---------------------------------------------------------------- the tree

    private static String[] keys(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    private JsonElement find(String path) {
        JsonElement node = mRoot;
        for (String key : keys(path)) {
            if (!(node instanceof JsonObject)) return null;
            node = ((JsonObject) node).get(key);
        }
        return node;
    }

    /** A copy of the value at path; null when absent. */
    public synchronized JsonElement get(String path) {
        JsonElement value = find(path);
        return value == null ? null : value.deepCopy();
    }

    /** Sets the value at path (null deletes it) and tells the listeners. */
    public synchronized void put(String path, JsonElement value) {
        // Keys go into the tree as given: unlike Firebase, which refuses keys containing '.', '$',
        // '#', '[' or ']', no key is checked here.
        String[] keys = keys(path);
        JsonObject parent = mRoot;
        for (int i = 0; i < keys.length - 1; i++) {
            JsonElement child = parent.get(keys[i]);
            if (!(child instanceof JsonObject)) {
                if (value == null || value.isJsonNull()) return;
                child = new JsonObject();
                parent.add(keys[i], child);
            }
            parent = (JsonObject) child;
        }
        if (value == null || value.isJsonNull()) parent.remove(keys[keys.length - 1]);
        else parent.add(keys[keys.length - 1], value.deepCopy());
        changed("put", String.join("/", keys), value);
    }

    /** Sets the given children of path, leaving its other children, and tells the listeners. */
    public synchronized void patch(String path, JsonObject children) {
        JsonElement node = find(path);
        if (!(node instanceof JsonObject)) {
            put(path, children);
            return;
        }
        // Each key of children is taken as one direct child name, whereas Firebase's update treats
        // slashes in a key as a deeper path; here a key such as "a/b" lands as a literal child.
        for (Map.Entry<String, JsonElement> child : children.entrySet()) {
            if (child.getValue().isJsonNull()) ((JsonObject) node).remove(child.getKey());
            else ((JsonObject) node).add(child.getKey(), child.getValue().deepCopy());
        }
        changed("patch", String.join("/", keys(path)), children);
    }

    public void delete(String path) {
        put(path, null);
    }

    private void changed(String kind, String path, JsonElement data) {
        for (Listener listener : mListeners) {
            String at = listener.path;
            if (path.equals(at) || at.isEmpty() || path.startsWith(at + "/")) {
                String relative = "/" + path.substring(at.length()).replaceAll("^/", "");
                listener.events.add(event(kind, relative, data));
            } else if (at.startsWith(path + "/") || path.isEmpty()) {
                listener.events.add(event("put", "/", find(at)));
            }
        }
    }

    private static String event(String kind, String path, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("path", path);
        body.add("data", data == null ? JsonNull.INSTANCE : data);
        return "event: " + kind + "\ndata: " + body + "\n\n";
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Call c) throws IOException {
        String path = c.path();
        if (!path.endsWith(".json")) throw new Call.Failure(404, "Unknown path " + path);
        // Query parameters such as shallow, orderBy or auth are not read here, while Firebase's
        // REST API honours them; the tree changes only through put, patch and delete.
        c.requireMethod("GET");
        String node = String.join("/", keys(path.substring(0, path.length() - ".json".length())));
        String accept = c.exchange().getRequestHeaders().getFirst("Accept");
        if (accept != null && accept.contains("text/event-stream")) {
            stream(c.exchange(), node);
            return;
        }
        JsonElement value = get(node);
        c.json(value == null ? JsonNull.INSTANCE : value);
    }

    private void stream(HttpExchange exchange, String node) throws IOException {
        Listener listener = new Listener(node);
        synchronized (this) {
            listener.events.add(event("put", "/", find(node)));
            mListeners.add(listener);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            while (true) {
                // Only put, patch and keep-alive events are ever written; Firebase can also send
                // cancel and auth_revoked, which never occur here.
                String event = listener.events.poll(15, TimeUnit.SECONDS);
                out.write((event != null ? event : "event: keep-alive\ndata: null\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException closed) {
            // the client went away or the server stops
        } finally {
            mListeners.remove(listener);
        }
    }

    // ---------------------------------------------------------------- building a game's node

    private JsonObject buildGame(Game g) {
        LeagueData.Competition competition = d.competitionOf(g);
        LeagueData.Poule poule = d.poule(g.poule);
        LeagueData.Location location = d.location(g.location);
        boolean played = d.isPlayed(g);
        JsonObject realtime = d.realtime != null ? d.realtime : new JsonObject();

        JsonObject properties = obj("id", g.id, "date", g.date, "startTime", g.time, "field", g.field,
                "competition", competition == null ? null : obj("id", competition.id, "name", competition.name),
                "poule", poule == null ? null : obj("id", poule.id, "name", poule.name),
                "location", location == null ? null : obj("id", location.id, "name", location.name, "city", location.place),
                "homeTeam", team(g.home), "awayTeam", team(g.away));

        String matchType = competition != null && "beker".equals(competition.genre) ? "KnockOut" : "GroupMatch";
        JsonElement config = realtime.has("configs") ? realtime.getAsJsonObject("configs").get(matchType) : null;

        JsonElement timer = realtime.has("timers") ? realtime.getAsJsonObject("timers").get(g.id) : null;
        if (timer == null) {
            timer = obj("timer", played ? 1200000 : 0, "timestamp", 0, "status", "Stopped",
                    "matchSectionPeriodNumber", played ? 3 : 0);
        }

        JsonObject events = new JsonObject();
        int number = 0;
        for (Event e : g.events) {
            number++;
            String type = V2_EVENT_TYPES.get(e.type);
            if (type == null) continue;
            String id = g.id + "-" + number;
            String[] time = e.time == null ? new String[]{"0", "0"} : e.time.split(":");
            events.add(id, obj("id", id, "type", type,
                    "period", obj("code", periodCode(e.period), "description", e.period + "e periode"),
                    "time", Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]),
                    "team", team(e.team), "person", person(e.person), "assist", person(e.assist),
                    "specification", e.code == null ? null : obj("code", e.code, "description", e.description)));
        }

        JsonObject game = obj("timer", timer, "config", config == null ? null : config.deepCopy(),
                "properties", properties, "events", events);
        int[] subscribed = new int[2];
        JsonObject summaryTeams = new JsonObject();
        for (int side = 0; side < 2; side++) {
            boolean home = side == 0;
            Team team = d.team(home ? g.home : g.away);
            List<Player> formation = d.formation(g, home);
            JsonObject subscriptions = new JsonObject();
            for (Player player : team == null ? new ArrayList<Player>() : team.players) {
                Player entered = null;
                for (Player candidate : formation) if (candidate.person.equals(player.person)) entered = candidate;
                Player shown = entered != null ? entered : player;
                subscriptions.add(player.person, obj("id", player.person, "person", person(player.person),
                        "backNumber", Integer.parseInt(shown.number), "captain", "Captain".equals(shown.type),
                        "goalie", "Goalie".equals(shown.type), "subscribedToFormation", entered != null));
                if (entered != null) subscribed[side]++;
            }
            game.add(home ? "home" : "away", obj("playerSubscriptions", subscriptions));
            String status = status(subscribed[side] > 0);
            summaryTeams.add(home ? "homeTeam" : "awayTeam", obj("status", status(played),
                    "formation", obj("status", status, "subscribed", subscribed[side], "total", subscriptions.size()),
                    "dress", obj("status", "DONE"), "signed", obj("status", status(played))));
        }
        JsonObject configuration = obj("status", status(played), "homeTeam", summaryTeams.get("homeTeam"),
                "awayTeam", summaryTeams.get("awayTeam"), "gameManagementTeam", obj("status", "DONE"),
                "matchConfiguration", obj("status", "DONE"));
        game.add("summary", obj("secretariat", obj("status", status(played)), "configuration", configuration));
        return game;
    }

    private static String status(boolean done) {
        return done ? "DONE" : "IN PROGRESS";
    }

    static String periodCode(String period) {
        return period != null && period.matches("[1-3]") ? "PERIOD" + period : period;
    }

    private JsonObject team(String id) {
        Team team = d.team(id);
        return team == null ? null : obj("id", team.id, "name", team.name);
    }

    private JsonObject person(String id) {
        LeagueData.Person person = d.person(id);
        return person == null ? null : obj("id", person.id, "name", person.name);
    }
}
