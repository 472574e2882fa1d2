/*
 * Stand-in for the league server, for runs and tests on this machine only: the game timer of the
 * league API v2, which the match form writes to. Each write changes games/<id>/timer of the
 * realtime tree (RealtimeApi), so every listener sees it.
 *   PUT   /API/v2/games/<id>/timer/start  {"timestamp"}                 -> Running from that instant
 *   PUT   /API/v2/games/<id>/timer/stop   {"timestamp", "timer"}        -> Stopped at that timer
 *   PATCH /API/v2/games/<id>/timer        {"timestamp", "timer", "matchSectionPeriodNumber", "status"}
 * Answer: the timer as the tree then holds it; a refusal answers 409 (or 400) with a message.
 */
package leagueserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import leagueserver.LeagueData.Game;

import static leagueserver.Json.obj;

final class V2TimerApi {

    private static final List<String> STATUSES = List.of("Running", "Stopped", "Initialized");

    private final LeagueData d;
    private final RealtimeApi mRealtime;

    V2TimerApi(LeagueData data) {
        d = data;
        mRealtime = RealtimeApi.of(data);
    }

    void register(LeagueServer server) {
        for (Game game : d.games) {
            String base = "/API/v2/games/" + game.id + "/timer";
            server.route(base + "/start", c -> start(c, game.id));
            server.route(base + "/stop", c -> stop(c, game.id));
            server.route(base, c -> change(c, game.id));
        }
    }

    private void start(Call c, String gameId) throws IOException {
        c.requireMethod("PUT");
        JsonObject body = c.bodyJson();
        if ("Running".equals(status(gameId))) throw new Call.Failure(409, "De timer loopt al.");
        answer(c, gameId, obj("status", "Running", "timestamp", number(body, "timestamp")));
    }

    private void stop(Call c, String gameId) throws IOException {
        c.requireMethod("PUT");
        JsonObject body = c.bodyJson();
        if (!"Running".equals(status(gameId))) throw new Call.Failure(409, "De timer staat al stil.");
        answer(c, gameId, obj("status", "Stopped", "timestamp", number(body, "timestamp"), "timer", number(body, "timer")));
    }

    private void change(Call c, String gameId) throws IOException {
        c.requireMethod("PATCH");
        JsonObject body = c.bodyJson();
        String status = body.has("status") ? body.get("status").getAsString() : null;
        if (!STATUSES.contains(status)) throw new Call.Failure(400, "Onbekende timerstatus " + status);
        long period = number(body, "matchSectionPeriodNumber");
        if (!hasSection(gameId, period)) throw new Call.Failure(400, "Onbekend wedstrijddeel " + period);
        answer(c, gameId, obj("status", status, "timestamp", number(body, "timestamp"), "timer", number(body, "timer"),
                "matchSectionPeriodNumber", period));
    }

    private void answer(Call c, String gameId, JsonObject change) throws IOException {
        mRealtime.patch(timerPath(gameId), change);
        c.json(mRealtime.get(timerPath(gameId)));
    }

    private static String timerPath(String gameId) {
        return "games/" + gameId + "/timer";
    }

    private String status(String gameId) {
        JsonElement status = mRealtime.get(timerPath(gameId) + "/status");
        return status == null ? null : status.getAsString();
    }

    private boolean hasSection(String gameId, long period) {
        JsonElement sections = mRealtime.get("games/" + gameId + "/config/matchSections");
        if (!(sections instanceof JsonObject)) return false;
        for (Map.Entry<String, JsonElement> section : ((JsonObject) sections).entrySet()) {
            if (section.getValue().getAsJsonObject().get("periodNumber").getAsLong() == period) return true;
        }
        return false;
    }

    private static long number(JsonObject body, String key) {
        try {
            return body.get(key).getAsLong();
        } catch (RuntimeException e) {
            throw new Call.Failure(400, "Missing number " + key);
        }
    }
}
