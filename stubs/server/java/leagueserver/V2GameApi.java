/*
 * Stand-in for the league server, for runs and tests on this machine only: the league API v2
 * writes of the match form for game events (POST .../events, PUT and DELETE .../events/{id}) and
 * player subscriptions (PUT .../{home|away}/player-subscriptions/{id}), and the game's event
 * stream (GET .../event-stream?timestamp=, server-sent events). Bodies are read as the app's
 * GameEventRequestV2 / PlayerSubscriptionItemRequestV2, answers are written as the
 * GameEventResponseV2 / PlayerSubscriptionItemResponseV2 shapes; a refusal answers 4xx with the
 * message as plain text (the app shows the error body as the message). Each write is kept here
 * and mirrored into the v1 data (game events, formation, the roster number when kept), and
 * recorded as a change that the event stream sends.
 */
package leagueserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import leagueserver.LeagueData.Event;
import leagueserver.LeagueData.Game;
import leagueserver.LeagueData.Player;
import leagueserver.LeagueData.Team;

import static leagueserver.Json.obj;

final class V2GameApi {

    static final String BASE = "/API/v2/games/";

    /** v2 event type -> v1 type text. */
    private static final Map<String, String> TYPES = new LinkedHashMap<>();
    /** v2 period code -> {v1 period, description}. */
    private static final Map<String, String[]> PERIODS = new LinkedHashMap<>();

    static {
        String[] types = {"GOAL", "Goal", "OWN_GOAL", "Own goal", "PENALTY_SHOT", "Penalty shot",
                "MISSED_PENALTY_SHOT", "Missed penalty shot", "TWO_MINUTE_PENALTY", "Two-minute team penalty",
                "TWO_PLUS_TWO_MINUTE_PENALTY", "Two+Two-minute team penalty", "FIVE_MINUTE_PENALTY", "Five-minute team penalty",
                "TEN_MINUTE_PENALTY", "Ten-minute personal penalty", "MATCH_PENALTY", "Match penalty", "TIME_OUT", "Time-Out",
                "PENALTY_SHOT_IN_5X5_SERIES", "Penalty shot", "MISSED_PENALTY_SHOT_IN_5X5_SERIES", "Missed penalty shot",
                "PENALTY_SHOT_IN_1X1_SERIES", "Penalty shot", "MISSED_PENALTY_SHOT_IN_1X1_SERIES", "Missed penalty shot"};
        for (int i = 0; i < types.length; i += 2) TYPES.put(types[i], types[i + 1]);
        String[] periods = {"PRE_MATCH", "0", "Pre match", "PERIOD1", "1", "Period 1", "PERIOD2", "2", "Period 2",
                "PERIOD3", "3", "Period 3", "EXTENSION", "4", "Extension", "PENALTY_SHOTS", "5", "Penalty shots",
                "AFTER_MATCH", "6", "After match"};
        for (int i = 0; i < periods.length; i += 3) PERIODS.put(periods[i], new String[]{periods[i + 1], periods[i + 2]});
    }

    /** One change of a game, as the event stream sends it. */
    static final class Change {
        final long timestamp;
        final JsonObject message;

        Change(long timestamp, JsonObject message) {
            this.timestamp = timestamp;
            this.message = message;
        }
    }

    private final LeagueData d;
    /** game id -> event id -> the event as answered (GameEventResponseV2 shape). */
    private final Map<String, Map<String, JsonObject>> mEvents = new HashMap<>();
    /** event JSON -> the v1 event that mirrors it. */
    private final Map<JsonObject, Event> mV1 = new HashMap<>();
    /** game id + "/" + side -> subscription id -> subscription (PlayerSubscriptionItemResponseV2 shape). */
    private final Map<String, Map<String, JsonObject>> mSubscriptions = new HashMap<>();
    /** game id -> its changes, oldest first; guarded by d. */
    private final Map<String, List<Change>> mChanges = new HashMap<>();
    private int mNextId = 1;

    V2GameApi(LeagueData data) {
        d = data;
    }

    void register(LeagueServer server) {
        for (Game game : d.games) {
            String base = BASE + game.id;
            server.routePrefix(base + "/events", plain(c -> events(c, game)));
            server.routePrefix(base + "/home/player-subscriptions/", plain(c -> subscription(c, game, "home")));
            server.routePrefix(base + "/away/player-subscriptions/", plain(c -> subscription(c, game, "away")));
            server.route(base + "/event-stream", c -> stream(c, game), false);
        }
    }

    // ---------------------------------------------------------------- events

    private void events(Call c, Game game) throws IOException {
        String rest = c.path().substring((BASE + game.id + "/events").length());
        Map<String, JsonObject> events = events(game);
        if (rest.isEmpty() || rest.equals("/")) {
            c.requireMethod("POST");
            JsonObject body = c.bodyJson();
            String reference = string(body, "changeReference");
            for (JsonObject known : events.values()) {
                if (reference != null && reference.equals(string(known, "changeReference"))) {
                    c.json(201, known); // the same change sent again
                    return;
                }
            }
            JsonObject event = event(game, "E" + game.id + "-" + mNextId++, body);
            events.put(string(event, "id"), event);
            Event v1 = new Event();
            mirror(event, v1);
            game.events.add(v1);
            mV1.put(event, v1);
            changed(game, "events", event, "ADD");
            c.json(201, event);
            return;
        }
        JsonObject known = events.get(rest.substring(1));
        if (known == null) {
            refuse(404, "Onbekende gebeurtenis " + rest.substring(1));
        }
        if ("DELETE".equalsIgnoreCase(c.method())) {
            events.remove(string(known, "id"));
            game.events.remove(mV1.remove(known));
            changed(game, "events", known, "DELETE");
            c.json(known);
            return;
        }
        c.requireMethod("PUT");
        JsonObject event = event(game, string(known, "id"), c.bodyJson());
        events.put(string(event, "id"), event);
        Event v1 = mV1.remove(known);
        mirror(event, v1);
        mV1.put(event, v1);
        changed(game, "events", event, "UPDATE");
        c.json(event);
    }

    /** The game's events, first built from its v1 events. */
    private Map<String, JsonObject> events(Game game) {
        Map<String, JsonObject> events = mEvents.get(game.id);
        if (events == null) {
            events = new LinkedHashMap<>();
            int n = 1;
            for (Event e : game.events) {
                String type = null, period = null;
                for (Map.Entry<String, String> t : TYPES.entrySet()) if (type == null && t.getValue().equals(e.type)) type = t.getKey();
                for (Map.Entry<String, String[]> p : PERIODS.entrySet()) if (p.getValue()[0].equals(e.period)) period = p.getKey();
                String[] time = e.time == null ? new String[]{"0", "0"} : e.time.split(":");
                JsonObject event = obj("id", "V" + game.id + "-" + n++, "type", type,
                        "period", period == null ? null : obj("code", period, "description", PERIODS.get(period)[1]),
                        "time", Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]),
                        "team", team(d.team(e.team)), "person", person(e.person), "assist", person(e.assist),
                        "specification", e.code == null ? null : obj("code", e.code, "description", e.description));
                events.put(string(event, "id"), event);
                mV1.put(event, e);
            }
            mEvents.put(game.id, events);
        }
        return events;
    }

    /** A GameEventRequestV2 body checked against the game and its line-ups, as the answer. */
    private JsonObject event(Game game, String id, JsonObject body) {
        String type = string(body, "type");
        String period = string(body, "periodCode");
        String teamId = string(body, "teamId");
        String personId = string(body, "personId");
        String assistId = string(body, "assistId");
        if (type == null || !TYPES.containsKey(type)) {
            refuse(400, "Onbekend type gebeurtenis: " + type);
        }
        if (period == null || !PERIODS.containsKey(period)) {
            refuse(400, "Onbekende periode: " + period);
        }
        if (!game.home.equals(teamId) && !game.away.equals(teamId)) {
            refuse(400, "Team " + teamId + " speelt niet in deze wedstrijd");
        }
        long time = body.has("time") ? body.get("time").getAsLong() : 0;
        if (time < 0) {
            refuse(400, "De tijd kan niet negatief zijn");
        }
        if (assistId != null && assistId.equals(personId)) {
            refuse(400, "Doelpunt en assist kunnen niet van dezelfde speler zijn");
        }
        // an own goal is credited to the team that benefits: the scorer, if named, plays for the other side
        String side = game.home.equals(teamId) ^ "OWN_GOAL".equals(type) ? "home" : "away";
        checkInLineUp(game, side, personId);
        checkInLineUp(game, game.home.equals(teamId) ? "home" : "away", assistId);
        String code = string(body, "specificationCode");
        JsonObject event = obj("id", id, "type", type,
                "period", obj("code", period, "description", PERIODS.get(period)[1]), "time", time,
                "team", team(d.team(teamId)), "person", person(personId), "assist", person(assistId),
                "specification", code == null ? null : obj("code", code, "description", description(code)),
                "changeReference", string(body, "changeReference"));
        if (body.has("changeTimestamp") && body.get("changeTimestamp").getAsLong() != 0) {
            event.addProperty("changeTimestamp", body.get("changeTimestamp").getAsLong());
        }
        return event;
    }

    private void checkInLineUp(Game game, String side, String personId) {
        if (personId == null) return;
        JsonObject subscription = subscriptions(game, side).get(personId);
        if (subscription == null || !subscription.get("subscribedToFormation").getAsBoolean()) {
            LeagueData.Person person = d.person(personId);
            refuse(400, (person == null ? "Persoon " + personId : person.name) + " staat niet op het wedstrijdformulier");
        }
    }

    private void mirror(JsonObject event, Event v1) {
        long time = event.get("time").getAsLong();
        v1.type = TYPES.get(string(event, "type"));
        v1.period = PERIODS.get(event.getAsJsonObject("period").get("code").getAsString())[0];
        v1.time = String.format("%02d:%02d", time / 60, time % 60);
        v1.team = event.getAsJsonObject("team").get("id").getAsString();
        v1.person = event.has("person") ? string(event.getAsJsonObject("person"), "id") : null;
        v1.assist = event.has("assist") ? string(event.getAsJsonObject("assist"), "id") : null;
        JsonObject specification = event.getAsJsonObject("specification");
        v1.code = specification == null ? null : string(specification, "code");
        v1.description = specification == null ? null : string(specification, "description");
    }

    /** The description of a penalty code, as the data uses it elsewhere. */
    private String description(String code) {
        for (Game game : d.games) {
            for (Event e : game.events) if (code.equals(e.code) && e.description != null) return e.description;
        }
        return "Code " + code;
    }

    // ---------------------------------------------------------------- player subscriptions

    private void subscription(Call c, Game game, String side) throws IOException {
        c.requireMethod("PUT");
        String id = c.path().substring((BASE + game.id + "/" + side + "/player-subscriptions/").length());
        Map<String, JsonObject> subscriptions = subscriptions(game, side);
        JsonObject known = subscriptions.get(id);
        if (known == null) {
            refuse(404, "Onbekende inschrijving " + id);
        }
        JsonObject body = c.bodyJson();
        boolean subscribed = body.has("subscribedToFormation") && body.get("subscribedToFormation").getAsBoolean();
        boolean captain = body.has("captain") && body.get("captain").getAsBoolean();
        int number = body.has("backNumber") ? body.get("backNumber").getAsInt() : 0;
        if (number < 1 || number > 99) {
            refuse(400, "Rugnummer " + number + " is niet toegestaan (1 t/m 99)");
        }
        if (subscribed) {
            for (JsonObject other : subscriptions.values()) {
                if (other == known || !other.get("subscribedToFormation").getAsBoolean()) continue;
                String name = other.getAsJsonObject("person").get("name").getAsString();
                if (other.get("backNumber").getAsInt() == number) {
                    refuse(409, "Rugnummer " + number + " is al in gebruik door " + name);
                }
                if (captain && other.get("captain").getAsBoolean()) {
                    refuse(409, name + " is al aanvoerder");
                }
            }
        }
        JsonObject subscription = known.deepCopy();
        subscription.addProperty("backNumber", number);
        subscription.addProperty("captain", captain);
        subscription.addProperty("goalie", body.has("goalie") && body.get("goalie").getAsBoolean());
        subscription.addProperty("subscribedToFormation", subscribed);
        subscription.remove("changeReference");
        subscription.remove("changeTimestamp");
        Json.put(subscription, "changeReference", string(body, "changeReference"));
        if (body.has("changeTimestamp") && body.get("changeTimestamp").getAsLong() != 0) {
            subscription.addProperty("changeTimestamp", body.get("changeTimestamp").getAsLong());
        }
        subscriptions.put(id, subscription);
        Team team = d.team(home(side) ? game.home : game.away);
        if (body.has("keepNumber") && body.get("keepNumber").getAsBoolean()) {
            for (Player player : team.players) if (player.person.equals(id)) player.number = String.valueOf(number);
        }
        List<Player> lineUp = new ArrayList<>();
        for (JsonObject s : subscriptions.values()) {
            if (!s.get("subscribedToFormation").getAsBoolean()) continue;
            Player player = new Player();
            player.person = string(s, "id");
            player.number = s.get("backNumber").getAsString();
            player.type = s.get("goalie").getAsBoolean() ? "Goalie" : s.get("captain").getAsBoolean() ? "Captain" : null;
            lineUp.add(player);
        }
        if (game.formation == null) game.formation = new LinkedHashMap<>();
        game.formation.put(side, lineUp);
        changed(game, side + "/player-subscriptions", subscription, "UPDATE");
        c.json(subscription);
    }

    /** The side's subscriptions: the team's roster, subscribed when in the entered line-up. */
    private Map<String, JsonObject> subscriptions(Game game, String side) {
        Map<String, JsonObject> subscriptions = mSubscriptions.get(game.id + "/" + side);
        if (subscriptions == null) {
            subscriptions = new LinkedHashMap<>();
            Team team = d.team(home(side) ? game.home : game.away);
            List<Player> entered = game.formation == null ? null : game.formation.get(side);
            for (Player player : team.players) {
                Player line = null;
                if (entered != null) for (Player p : entered) if (p.person.equals(player.person)) line = p;
                Player shown = line != null ? line : player;
                subscriptions.put(player.person, obj("id", player.person, "person", person(player.person),
                        "backNumber", Integer.parseInt(shown.number), "formationId", game.id + "-" + side,
                        "captain", "Captain".equals(shown.type), "goalie", "Goalie".equals(shown.type),
                        "subscribedToFormation", line != null));
            }
            mSubscriptions.put(game.id + "/" + side, subscriptions);
        }
        return subscriptions;
    }

    private static boolean home(String side) {
        return "home".equals(side);
    }

    // ---------------------------------------------------------------- event stream

    /** Records a write; the streams of the game send it. Called while holding d. */
    void changed(Game game, String element, JsonObject item, String event) {
        long timestamp = System.currentTimeMillis() / 1000;
        mChanges.computeIfAbsent(game.id, k -> new ArrayList<>()).add(new Change(timestamp,
                obj("element", element, "id", string(item, "id"), "event", event,
                        "timestamp", String.valueOf(timestamp), "data", item.deepCopy())));
        d.notifyAll();
    }

    /** Sends the game's changes after ?timestamp= (epoch seconds), then each new one, until the client leaves. */
    private void stream(Call c, Game game) {
        try {
            stream(c, game, Long.parseLong(c.required("timestamp")));
        } catch (IOException | InterruptedException e) {
            // the client went away, or the server stops
        }
    }

    private void stream(Call c, Game game, long since) throws IOException, InterruptedException {
        c.exchange().getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        c.exchange().getResponseHeaders().set("Cache-Control", "no-cache");
        c.exchange().sendResponseHeaders(200, 0);
        OutputStream out = c.exchange().getResponseBody();
        write(out, "retry: 2000\n\n");
        int sent = 0;
        while (true) {
            List<Change> next = new ArrayList<>();
            synchronized (d) {
                List<Change> changes = mChanges.getOrDefault(game.id, new ArrayList<>());
                if (sent == changes.size()) {
                    d.wait(2000);
                }
                for (; sent < changes.size(); sent++) {
                    if (changes.get(sent).timestamp > since) next.add(changes.get(sent));
                }
            }
            if (next.isEmpty()) {
                write(out, ": keep-alive\n\n"); // also finds a client that went away
            }
            for (Change change : next) {
                JsonElement id = change.message.get("id");
                write(out, "id: " + (id == null ? "" : id.getAsString()) + "\nevent: "
                        + change.message.get("event").getAsString() + "\ndata: " + change.message + "\n\n");
            }
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject team(Team team) {
        return team == null ? null : obj("id", team.id, "name", team.name);
    }

    private JsonObject person(String id) {
        LeagueData.Person person = d.person(id);
        return person == null ? null : obj("id", person.id, "name", person.name);
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void refuse(int status, String message) {
        throw new Call.Failure(status, message);
    }

    /** Answers a refusal with its status and the message as plain text. */
    private static LeagueServer.Handler plain(LeagueServer.Handler handler) {
        return c -> {
            try {
                handler.handle(c);
            } catch (Call.Failure failure) {
                c.bytes(failure.status, "text/plain; charset=utf-8", failure.getMessage().getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}
