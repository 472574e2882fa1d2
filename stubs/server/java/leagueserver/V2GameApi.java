/*
 * Stand-in for the league server, for runs and tests on this machine only: the league API v2
 * writes of the match form for game events (POST .../events, PUT and DELETE .../events/{id}) and
 * player subscriptions (PUT .../{home|away}/player-subscriptions/{id}), and the game's event
 * stream (GET .../event-stream?timestamp=, server-sent events). Bodies are read as the app's
 * GameEventRequestV2 / PlayerSubscriptionItemRequestV2, answers are written as the
 * GameEventResponseV2 / PlayerSubscriptionItemResponseV2 shapes; a refusal answers 4xx with the
 * message as plain text (the app shows the error body as the message). Each write goes into the
 * game's realtime tree (RealtimeApi: games/<id>/events/<eventId>,
 * games/<id>/<home|away>/playerSubscriptions/<personId>), is mirrored into the v1 data (game
 * events, formation, the roster number when kept), and is recorded as a change that the event
 * stream sends, as are the changes of the game's timer in the tree.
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
        String[] periods = {"PRE_MATCH", "0", "Voor de wedstrijd", "PERIOD1", "1", "1e periode", "PERIOD2", "2", "2e periode",
                "PERIOD3", "3", "3e periode", "EXTENSION", "4", "Verlenging", "PENALTY_SHOTS", "5", "Strafballen",
                "AFTER_MATCH", "6", "Na de wedstrijd"};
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
    private final RealtimeApi mRealtime;
    /** game id -> event id -> the v1 event that mirrors it. */
    private final Map<String, Map<String, Event>> mV1 = new HashMap<>();
    /** game id -> the highest event number given out. */
    private final Map<String, Integer> mLastNumber = new HashMap<>();
    /** game id -> its changes, oldest first; guarded by d. */
    private final Map<String, List<Change>> mChanges = new HashMap<>();
    /** game id -> the timer as last recorded; guarded by d. */
    private final Map<String, JsonElement> mTimers = new HashMap<>();

    V2GameApi(LeagueData data) {
        d = data;
        mRealtime = RealtimeApi.of(data);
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
        JsonObject events = (JsonObject) mRealtime.get(eventsPath(game));
        Map<String, Event> v1 = v1Events(game);
        if (rest.isEmpty() || rest.equals("/")) {
            c.requireMethod("POST");
            JsonObject body = c.bodyJson();
            String reference = string(body, "changeReference");
            for (Map.Entry<String, JsonElement> known : events.entrySet()) {
                if (reference != null && reference.equals(string(known.getValue().getAsJsonObject(), "changeReference"))) {
                    c.json(201, known.getValue()); // the same change sent again
                    return;
                }
            }
            int number = mLastNumber.getOrDefault(game.id, 0);
            for (String id : events.keySet()) number = Math.max(number, Integer.parseInt(id.substring(id.lastIndexOf('-') + 1)));
            mLastNumber.put(game.id, number + 1);
            JsonObject event = event(game, game.id + "-" + (number + 1), body);
            mirror(game, event);
            write(game, "events", event, "ADD");
            c.json(201, event);
            return;
        }
        String id = rest.substring(1);
        if (!events.has(id)) {
            refuse(404, "Onbekende gebeurtenis " + id);
        }
        if ("DELETE".equalsIgnoreCase(c.method())) {
            game.events.remove(v1.remove(id));
            mRealtime.delete(eventsPath(game) + "/" + id);
            changed(game, "events", id, events.get(id), "DELETE");
            c.json(events.get(id));
            return;
        }
        c.requireMethod("PUT");
        JsonObject event = event(game, id, c.bodyJson());
        mirror(game, event);
        write(game, "events", event, "UPDATE");
        c.json(event);
    }

    private static String eventsPath(Game game) {
        return "games/" + game.id + "/events";
    }

    /** Event id -> v1 event, as the tree numbered the game's v1 events ("<game>-<n>"). */
    private Map<String, Event> v1Events(Game game) {
        Map<String, Event> events = mV1.get(game.id);
        if (events == null) {
            events = new HashMap<>();
            for (int n = 1; n <= game.events.size(); n++) events.put(game.id + "-" + n, game.events.get(n - 1));
            mV1.put(game.id, events);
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
        if (period.equals("PRE_MATCH") || period.equals("AFTER_MATCH")) {
            refuse(400, "Een gebeurtenis kan alleen tijdens de wedstrijd worden geregistreerd");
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
        JsonElement subscription = subscriptions(game, side).get(personId);
        if (subscription == null || !subscription.getAsJsonObject().get("subscribedToFormation").getAsBoolean()) {
            LeagueData.Person person = d.person(personId);
            refuse(400, (person == null ? "Persoon " + personId : person.name) + " staat niet op het wedstrijdformulier");
        }
    }

    /** Writes the event into the game's v1 events (a new one, or the one it came from). */
    private void mirror(Game game, JsonObject event) {
        Event known = v1Events(game).get(string(event, "id"));
        Event v1 = known != null ? known : new Event();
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
        if (known == null) {
            v1Events(game).put(string(event, "id"), v1);
            game.events.add(v1);
        }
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
        JsonObject subscriptions = subscriptions(game, side);
        JsonObject known = (JsonObject) subscriptions.get(id);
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
            for (Map.Entry<String, JsonElement> entry : subscriptions.entrySet()) {
                JsonObject other = entry.getValue().getAsJsonObject();
                if (entry.getKey().equals(id) || !other.get("subscribedToFormation").getAsBoolean()) continue;
                String name = other.getAsJsonObject("person").get("name").getAsString();
                if (other.get("backNumber").getAsInt() == number) {
                    refuse(409, "Rugnummer " + number + " is al in gebruik door " + name);
                }
                if (captain && other.get("captain").getAsBoolean()) {
                    refuse(409, name + " is al aanvoerder");
                }
            }
        }
        JsonObject subscription = known;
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
        subscriptions.add(id, subscription);
        Team team = d.team(home(side) ? game.home : game.away);
        if (body.has("keepNumber") && body.get("keepNumber").getAsBoolean()) {
            for (Player player : team.players) if (player.person.equals(id)) player.number = String.valueOf(number);
        }
        List<Player> lineUp = new ArrayList<>();
        for (JsonElement element : subscriptions.asMap().values()) {
            JsonObject s = element.getAsJsonObject();
            if (!s.get("subscribedToFormation").getAsBoolean()) continue;
            Player player = new Player();
            player.person = string(s, "id");
            player.number = s.get("backNumber").getAsString();
            player.type = s.get("goalie").getAsBoolean() ? "Goalie" : s.get("captain").getAsBoolean() ? "Captain" : null;
            lineUp.add(player);
        }
        if (game.formation == null) game.formation = new LinkedHashMap<>();
        game.formation.put(side, lineUp);
        write(game, side + "/playerSubscriptions", subscription, "UPDATE");
        c.json(subscription);
    }

    /** The side's subscriptions in the tree (person id -> subscription). */
    private JsonObject subscriptions(Game game, String side) {
        JsonElement subscriptions = mRealtime.get("games/" + game.id + "/" + side + "/playerSubscriptions");
        return subscriptions instanceof JsonObject ? (JsonObject) subscriptions : new JsonObject();
    }

    private static boolean home(String side) {
        return "home".equals(side);
    }

    // ---------------------------------------------------------------- event stream

    /** Puts an item into the game's tree at element/id and records the change. */
    private void write(Game game, String element, JsonObject item, String event) {
        mRealtime.put("games/" + game.id + "/" + element + "/" + string(item, "id"), item);
        changed(game, element, string(item, "id"), item, event);
    }

    /** Records a change; the streams of the game send it. Called while holding d. */
    private void changed(Game game, String element, String id, JsonElement item, String event) {
        long timestamp = System.currentTimeMillis() / 1000;
        mChanges.computeIfAbsent(game.id, k -> new ArrayList<>()).add(new Change(timestamp,
                obj("element", element, "id", id, "event", event, "timestamp", String.valueOf(timestamp),
                        "data", item == null ? null : item.deepCopy())));
        d.notifyAll();
    }

    /** Records the game's timer when the tree's differs from the one last recorded. Called while holding d. */
    private void timerChanged(Game game) {
        JsonElement timer = mRealtime.get("games/" + game.id + "/timer");
        JsonElement last = mTimers.put(game.id, timer);
        if (last != null && !last.equals(timer)) {
            changed(game, "timer", game.id, timer, "UPDATE");
        }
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
        send(out, "retry: 2000\n\n");
        int sent = 0;
        int quiet = 0;
        while (true) {
            List<Change> next = new ArrayList<>();
            synchronized (d) {
                timerChanged(game);
                List<Change> changes = mChanges.getOrDefault(game.id, new ArrayList<>());
                if (sent == changes.size()) {
                    d.wait(500);
                    timerChanged(game);
                }
                for (; sent < changes.size(); sent++) {
                    if (changes.get(sent).timestamp > since) next.add(changes.get(sent));
                }
            }
            if (next.isEmpty() && ++quiet % 4 == 0) {
                send(out, ": keep-alive\n\n"); // also finds a client that went away
            }
            for (Change change : next) {
                JsonElement id = change.message.get("id");
                quiet = 0;
                send(out, "id: " + (id == null ? "" : id.getAsString()) + "\nevent: "
                        + change.message.get("event").getAsString() + "\ndata: " + change.message + "\n\n");
            }
        }
    }

    private static void send(OutputStream out, String text) throws IOException {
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
