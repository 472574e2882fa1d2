/*
 * Holds one game as Gson deserializes it from the API's JSON, with each field bound to the key in
 * its SerializedName annotation, and derives display and sorting values from those raw fields. The
 * list getters return an empty list when a JSON array is missing, so callers can iterate without
 * null checks, while the object getters return null when a key was absent. The date and time
 * strings are parsed into calendars again on each call. getValue gathers several derived values
 * behind one switch, so a caller can pick a value by GameValues constant. Official lookups filter
 * matchOfficials by type, and formation lookups delegate to FormationResponseV1 when one is
 * present.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.GameRoleEnumResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.MatchOfficialTypeEnumResponseV1;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;

public class GameResponseV1 {
    @SerializedName("ID")
    private String id;

    @SerializedName("Competition")
    private CompetitionResponseV1 competition;

    @SerializedName("Events")
    private List<GameEventResponseV1> gameEvents;

    @SerializedName("Poule")
    private PouleResponseV1 poule;

    @SerializedName("Home")
    private TeamResponseV1 homeTeam;

    @SerializedName("Away")
    private TeamResponseV1 awayTeam;

    @SerializedName("Location")
    private LocationResponseV1 location;

    /**
     * Expected as day-month-year joined by hyphens, because getDate, getDateTime and
     * PlayingDayResponseV1 split it on "-" and read the parts in that order.
     */
    @SerializedName("Date")
    private String dateString;

    /**
     * Expected as hours and minutes joined by a colon, because getDateTime reads time[0] and
     * time[1].
     */
    @SerializedName("Time")
    private String timeString;

    @SerializedName("Field")
    private String field;

    @SerializedName("Match Officials")
    private List<MatchOfficialResponseV1> matchOfficials;

    @SerializedName("Result")
    private CountResponseV1 results;

    @SerializedName("Shots")
    private CountResponseV1 shots;

    /**
     * Roles listed for the game in the response; isPlayer and isGameManagement decide from these.
     */
    @SerializedName("Role")
    private List<GameRoleEnumResponseV1> role;

    @SerializedName("Period results")
    private PeriodResultsResponseV1 periodResults;

    @SerializedName("Formation")
    private FormationResponseV1 formation;

    public String getId() {
        return id;
    }

    public CompetitionResponseV1 getCompetition() { return this.competition; }

    public List<GameEventResponseV1> getGameEvents() {
        return (gameEvents != null) ? gameEvents : new ArrayList<>();
    }

    public PouleResponseV1 getPoule() { return this.poule; }

    public TeamResponseV1 getHomeTeam() { return this.homeTeam; }

    public TeamResponseV1 getAwayTeam() { return this.awayTeam; }

    public LocationResponseV1 getLocation() {return this.location;}

    public String getDateString() {
        return this.dateString;
    }

    /**
     * The parts run day, month, year, and the month is lowered by one because Calendar months
     * count from zero, so "14-03-2021" gives 14 March 2021 at midnight. A null string or a part
     * that is not a number throws instead of returning null.
     */
    public Calendar getDate(){
        String[] date = this.dateString.split("-");
        return new GregorianCalendar(Integer.parseInt(date[2]), Integer.parseInt(date[1])-1, Integer.parseInt(date[0]));
    }

    public PlayingDayResponseV1 getPlayingDay(){
        return new PlayingDayResponseV1(this.dateString);
    }

    public String getTimeString() {
        return this.timeString;
    }

    /**
     * Uses the same date parsing as getDate plus the hour and minute from the time string, so
     * "14-03-2021" with "19:30" gives 14 March 2021 19:30; seconds stay zero.
     */
    public Calendar getDateTime(){
        String[] date = this.dateString.split("-");
        String[] time = this.timeString.split(":");
        return new GregorianCalendar(Integer.parseInt(date[2]), Integer.parseInt(date[1])-1, Integer.parseInt(date[0]), Integer.parseInt(time[0]), Integer.parseInt(time[1]));
    }

    public String getField() { return this.field; }

    public List<MatchOfficialResponseV1> getMatchOfficials() { return (this.matchOfficials != null) ? this.matchOfficials : new ArrayList<>(); }

    public CountResponseV1 getResults() { return this.results; }

    public CountResponseV1 getShots() { return this.shots; }

    public List<GameRoleEnumResponseV1> getRole() { return (this.role != null) ? this.role : new ArrayList<>(); }

    public PeriodResultsResponseV1 getPeriodResults() {
        return this.periodResults;
    }

    public FormationResponseV1 getFormation() {return this.formation;}

    public List<TeamFormationResponseV1> getHomeFormation(){
        return (getFormation() != null) ? getFormation().getHomeFormation() : new ArrayList<>();
    }

    public List<TeamFormationResponseV1> getAwayFormation(){
        return (getFormation() != null) ? getFormation().getAwayFormation() : new ArrayList<>();
    }

    /**
     * Lets FormationResponseV1 choose the side, and returns an empty list when the game has no
     * formation.
     */
    public List<TeamFormationResponseV1> getTeamFormation(HomeOrAwayToggle homeOrAway){
        return (getFormation() != null) ? getFormation().getTeamFormation(homeOrAway) : new ArrayList<>();
    }

    /**
     * Returns an empty string rather than a partial name when either team is missing.
     */
    public String getName() {
        if(this.getHomeTeam() != null && this.getAwayTeam() != null) {
            return String.format("%s - %s", getHomeTeam().getName(), getAwayTeam().getName());
        }
        return "";
    }

    /**
     * Any toggle value other than AWAY yields the home team.
     */
    public TeamResponseV1 getTeam(HomeOrAwayToggle homeOrAway) {
        switch(homeOrAway) {
            case HOME:
                return getHomeTeam();
            case AWAY:
                return getAwayTeam();
            default:
                return getHomeTeam();
        }
    }

    /**
     * Builds a new list on each call, keeps the response order and skips null entries; the
     * official's Order value is not used for sorting here.
     */
    public List<MatchOfficialResponseV1> getReferees() {
        List<MatchOfficialResponseV1> referees = new ArrayList<>();

        for(MatchOfficialResponseV1 matchOfficial : getMatchOfficials()) {
            if(matchOfficial != null && matchOfficial.getType() == MatchOfficialTypeEnumResponseV1.REFEREE) {
                referees.add(matchOfficial);
            }
        }

        return referees;
    }

    /**
     * refereeNumber counts from zero: with two referees, 1 returns the second and 2 returns null.
     */
    public MatchOfficialResponseV1 getReferee(int refereeNumber) {
        if(getReferees().size() - 1 >= refereeNumber){
            return getReferees().get(refereeNumber);
        }

        return null;
    }

    /**
     * Returns the first secretariat official in list order, or null when there is none.
     */
    public MatchOfficialResponseV1 getSecretariat() {
        for(MatchOfficialResponseV1 matchOfficial : getMatchOfficials()) {
            if(matchOfficial != null && matchOfficial.getType() == MatchOfficialTypeEnumResponseV1.SECRETARIAT) {
                return matchOfficial;
            }
        }

        return null;
    }

    /**
     * Uses plain concatenation, so a missing field shows as the text "null" after the prefix.
     */
    public String getFieldWithPrefix(Context context) {
        return context.getResources().getString(R.string.field) + " " + getField();
    }

    /**
     * No space is inserted, so the resource string must carry its own leading space if one is
     * wanted.
     */
    public String getTimeOclockString(Context context) {
        Resources res = context.getResources();
        return this.getTimeString() + res.getString(R.string.oclock);
    }

    /**
     * An empty role list counts as a player, so a game without role data is treated as one the
     * user plays in.
     */
    public Boolean isPlayer() {
        if(getRole() != null) {
            if(getRole().size() != 0) {
                return getRole().contains(GameRoleEnumResponseV1.PLAYER);
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * True only when REFEREE or SECRETARIAT is among the roles; an empty list gives false, the
     * opposite default to isPlayer.
     */
    public Boolean isGameManagement() {
        if(getRole() != null) {
            if(getRole().size() != 0) {
                return getRole().contains(GameRoleEnumResponseV1.REFEREE) || getRole().contains(GameRoleEnumResponseV1.SECRETARIAT);
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Each case turns one derived value into a string. FIELD falls back to "0" and the other cases
     * fall back to "", which is also the starting value. DATE and DATETIME give epoch milliseconds
     * as text. MONTH checks the month name but returns the capitalized month name followed by the
     * year.
     */
    public String getValue(Context context, GameValues gameValues) {
        String gameValue = "";

        switch (gameValues) {
            case FIELD:
                gameValue = (getField() != null) ? getField() : "0";
                break;
            case LOCATION:
                gameValue = (getLocation() != null && getLocation().getName() != null) ? getLocation().getName() : "";
                break;
            case COMPETITION:
                gameValue = (getCompetition() != null && getCompetition().getName() != null) ? getCompetition().getName() : "";
                break;
            case DATE:
                gameValue = (getDate() != null) ? String.valueOf(getDate().getTimeInMillis()) : "";
                break;
            case DATETIME:
                gameValue = (getDateTime() != null) ? String.valueOf(getDateTime().getTimeInMillis()) : "";
                break;
            case MONTH:
                gameValue = ((getPlayingDay() != null && getPlayingDay().getMonthName(context) != null) ? getPlayingDay().getMonthYear(context) : "");
                break;
            case DATENAME:
                gameValue = ((getPlayingDay() != null && getPlayingDay().getDateName(context) != null) ? getPlayingDay().getDateName(context) : "");
                break;
        }

        return gameValue;
    }

    /**
     * Chooses which derived value getValue returns.
     */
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
