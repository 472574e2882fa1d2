/*
 * Holds the fixed properties of a game (competition, poule, location, date, start time, field,
 * officials and both teams) as public fields with matching getters.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;

/**
 * Tells the Firebase database mapper to skip stored keys that have no matching field instead of
 * warning about them.
 */
@IgnoreExtraProperties
public class GamePropertiesResponseV2 {
    public String id;
    public CompetitionResponseV2 competition;
    public PouleResponseV2 poule;
    public LocationResponseV2 location;
    /**
     * Date and start time stay plain strings; no parsing or format check happens here.
     */
    public String date;
    public String startTime;
    public String field;
    /**
     * Returned as is, so null when the key is missing.
     */
    public List<MatchOfficialResponseV2> matchOfficials;
    public TeamResponseV2 homeTeam;
    public TeamResponseV2 awayTeam;

    public String getId() {
        return id;
    }

    public CompetitionResponseV2 getCompetition() {
        return competition;
    }

    public PouleResponseV2 getPoule() {
        return poule;
    }

    public LocationResponseV2 getLocation() {
        return location;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getField() {
        return field;
    }

    public List<MatchOfficialResponseV2> getMatchOfficials() {
        return matchOfficials;
    }

    public TeamResponseV2 getHomeTeam() {
        return homeTeam;
    }

    public TeamResponseV2 getAwayTeam() {
        return awayTeam;
    }
}
