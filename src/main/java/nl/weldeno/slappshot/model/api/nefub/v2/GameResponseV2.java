/*
 * Holds one game as Gson parses it from the v2 API JSON, with each field bound to its JSON key
 * through @SerializedName. Besides plain getters it offers null-tolerant views. The list getters
 * fall back to a fresh empty list. The formation getters delegate to FormationResponseV2 only when
 * a formation was parsed. getTeam picks a side by HomeOrAwayToggle. Events and the game timer have
 * setters, so they can be replaced after parsing.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.api.nefub.v2.enumeration.HomeOrAwayToggle;

public class GameResponseV2 {
    @SerializedName("gameTimer") private GameTimerResponseV2 gameTimer;
    @SerializedName("events") private List<GameEventResponseV2> gameEvents;
    @SerializedName("id") private String id;
    @SerializedName("_links") private LinksResponseV2 links;
    @SerializedName("location") private LocationResponseV2 location;
    @SerializedName("competition") private CompetitionResponseV2 competition;
    @SerializedName("poule") private PouleResponseV2 poule;
    @SerializedName("homeTeam") private TeamResponseV2 homeTeam;
    @SerializedName("awayTeam") private TeamResponseV2 awayTeam;
    @SerializedName("startTime") private String startTime;
    @SerializedName("date") private String dateString;
    /**
     * Bound to the key exactly as written, with the space and capitals. MatchOfficialResponseV2
     * declares no fields of its own.
     */
    @SerializedName("Match Officials") private List<MatchOfficialResponseV2> matchOfficials;
    /**
     * The key is the capitalised "Field". The raw value is what getFieldWithPrefix appends after
     * the prefix.
     */
    @SerializedName("Field") private String field;
    @SerializedName("formation") private FormationResponseV2 formation;

    public String getId() {
        return id;
    }

    public CompetitionResponseV2 getCompetition() {
        return competition;
    }

    /**
     * When events were parsed, this returns the stored list itself, so changes through it alter
     * this game. Otherwise each call returns a new empty list, and changes to that list are lost.
     */
    public List<GameEventResponseV2> getGameEvents() {
        if (gameEvents != null) {
            return gameEvents;
        } else {
            return new ArrayList<>();
        }
    }

    public PouleResponseV2 getPoule() {
        return poule;
    }

    public TeamResponseV2 getHomeTeam() {
        return homeTeam;
    }

    public TeamResponseV2 getAwayTeam() {
        return awayTeam;
    }

    public LocationResponseV2 getLocation() {
        return location;
    }

    public String getDateString() {
        return dateString;
    }

    public String getField() {
        return field;
    }

    /**
     * Same fallback as getGameEvents: the stored list when present, otherwise a throwaway empty
     * list.
     */
    public List<MatchOfficialResponseV2> getMatchOfficials() {
        if (matchOfficials != null) {
            return matchOfficials;
        } else {
            return new ArrayList<>();
        }
    }

    public FormationResponseV2 getFormation() {
        return formation;
    }

    /**
     * Delegates to the formation when one was parsed. Without one, all three formation getters
     * return a new empty list instead of null.
     */
    public List<TeamFormationItemResponseV2> getHomeFormation() {
        if (getFormation() != null)
            return getFormation().getHomeFormation();
        else
            return new ArrayList<>();
    }

    public List<TeamFormationItemResponseV2> getAwayFormation() {
        if (getFormation() != null)
            return getFormation().getAwayFormation();
        else
            return new ArrayList<>();
    }

    public List<TeamFormationItemResponseV2> getTeamFormation(HomeOrAwayToggle homeOrAwayToggle) {
        if (getFormation() != null)
            return getFormation().getTeamFormation(homeOrAwayToggle);
        else
            return new ArrayList<>();
    }

    /**
     * Joins both team names with " - ", so home "A" and away "B" give "A - B". If either team is
     * missing, the result is an empty string.
     */
    public String getName() {
        if (getHomeTeam() != null && getAwayTeam() != null) {
            return getHomeTeam().getName() + " - " + getAwayTeam().getName();
        }
        return "";
    }

    /**
     * HOME and AWAY pick their own side. Any other constant falls through the switch to the home
     * team.
     */
    public TeamResponseV2 getTeam(HomeOrAwayToggle homeOrAway) {
        switch (homeOrAway) {
            case HOME:
                return getHomeTeam();
            case AWAY:
                return getAwayTeam();
        }
        return getHomeTeam();
    }

    /**
     * Reads the localised field resource string, then appends a space and the raw field value.
     */
    public String getFieldWithPrefix(Context context) {
        return context.getResources().getString(R.string.field) + " " + getField();
    }

    public LinksResponseV2 getLinks() {
        return links;
    }

    /**
     * Arrays.asList wraps the array as a fixed-size list backed by it. Later writes to the array
     * show through, and add or remove on the stored list throw.
     */
    public void setGameEvents(GameEventResponseV2[] gameEventArray) {
        setGameEvents(Arrays.asList(gameEventArray));
    }

    public void setGameEvents(List<GameEventResponseV2> gameEvents) {
        this.gameEvents = gameEvents;
    }

    public GameTimerResponseV2 getGameTimer() {
        return gameTimer;
    }

    public void setGameTimer(GameTimerResponseV2 gameTimer) {
        this.gameTimer = gameTimer;
    }

    public enum GameValues {
        FIELD,
        LOCATION,
        COMPETITION,
        DATE,
        DATETIME,
        MONTH,
        DATENAME
    }
}
