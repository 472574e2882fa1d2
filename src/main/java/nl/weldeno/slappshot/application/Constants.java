package nl.weldeno.slappshot.application;

import nl.weldeno.slappshot.model.api.nefub.v1.ClubReponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.TeamResponseV1;

/**
 * The addresses of the league API and the one setting that points every request at another server.
 */
public class Constants {

    /**
     * System property with the base URL (e.g. http://127.0.0.1:8089) of the server that answers every request
     * instead of the hosts named in the code. Without it the URLs go out as written.
     */
    public static final String SERVER_PROPERTY = "slappshot.server";

    private static final String NEFUB_IMAGES = "https://nefub.nl/images/";
    private static final String NEFUB_API_V2_GAMES = "https://scores.example/API/v2/games/";

    /**
     * @return the url itself, or, when the setting is given, the same path and query on that server
     */
    public static String toServer(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        return server + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    public static String getNefubClubImageUrl(ClubReponseV1 club, int width, int height) {
        if (club == null) {
            return null;
        }
        return NEFUB_IMAGES + "clubs/" + club.getId() + ".png?w=" + width + "&h=" + height;
    }

    public static String getNefubClubImageUrl(TeamResponseV1 team, int width, int height) {
        if (team == null) {
            return null;
        }
        return team.getClub() != null ? getNefubClubImageUrl(team.getClub(), width, height)
                : getNefubClubImageUrl(team.getId(), width, height);
    }

    public static String getNefubClubImageUrl(String teamId, int width, int height) {
        return NEFUB_IMAGES + "teams/" + teamId + ".png?w=" + width + "&h=" + height;
    }

    public static String getNefubAPIv2StartGameTimer(int gameId) {
        return NEFUB_API_V2_GAMES + gameId + "/timer/start";
    }

    public static String getNefubAPIv2StopGameTimer(int gameId) {
        return NEFUB_API_V2_GAMES + gameId + "/timer/stop";
    }

    public static String getNefubAPIv2changeGameTimer(int gameId) {
        return NEFUB_API_V2_GAMES + gameId + "/timer";
    }

    public static String getNefubAPIv2GameEvent(int gameId, String suffix) {
        return NEFUB_API_V2_GAMES + gameId + "/events" + suffix;
    }

    public static String getNefubAPIv2GameEventId(int gameId, String eventId, String suffix) {
        return NEFUB_API_V2_GAMES + gameId + "/events/" + eventId + suffix;
    }

    public static String getNefubApiV2PlayerSubscriptionById(int gameId, String homeOrAway, String subscriptionId) {
        return NEFUB_API_V2_GAMES + gameId + "/" + homeOrAway + "/player-subscriptions/" + subscriptionId;
    }
}
