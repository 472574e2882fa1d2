/*
 * Gathers what is known about one game: teams, competition, poule, location, date and field,
 * officials, line-ups, player subscriptions, timer, configuration, events and a match form
 * summary. Side-dependent getters take a HomeOrAwayToggle and route to the home or away member,
 * falling back to home in their default branch. Formation and player subscriptions are created
 * lazily and stored, so lists reached through them can be edited in place, whereas the event and
 * official getters hand back a fresh empty list when nothing is set.
 */
package nl.weldeno.slappshot.model.app;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;

public class Game {
    private String id;
    private Competition competition;
    private Poule poule;
    private Team homeTeam;
    private Team awayTeam;
    private Location location;
    private String dateString;
    private String startTime;
    private String field;
    private List<MatchOfficial> matchOfficials;
    private Formation formation;
    private PlayerSubscriptions playerSubscriptions;
    private GameTimer gameTimer;
    private GameConfig gameConfig;
    private List<MatchEventListItem> gameEvents;
    private List<FormationItem> homeTeamFormation;
    private List<FormationItem> awayTeamFormation;
    private MatchFormSummary matchFormSummary;

    public String getId() {
        return id;
    }

    public Competition getCompetition() {
        return competition;
    }

    /**
     * The empty list returned for a null field is not stored, so adding to it leaves the game
     * without events; call setGameEvents to keep them.
     */
    public List<MatchEventListItem> getGameEvents() {
        if (gameEvents == null) return new ArrayList<>();
        return gameEvents;
    }

    public Poule getPoule() {
        return poule;
    }

    public Team getHomeTeam() {
        return homeTeam;
    }

    public Team getAwayTeam() {
        return awayTeam;
    }

    public Location getLocation() {
        return location;
    }

    public String getDateString() {
        return dateString;
    }


    public String getField() {
        return field;
    }

    /**
     * As with getGameEvents, an empty result for a null field is detached from the game.
     */
    public List<MatchOfficial> getMatchOfficials() {
        if (matchOfficials == null) return new ArrayList<>();
        return matchOfficials;
    }

    /**
     * Creates and keeps a Formation on first call, so getHomeFormation, getAwayFormation and
     * getTeamFormation all reach the same stored lists.
     */
    public Formation getFormation() {
        if (formation == null) this.formation = new Formation();
        return formation;
    }

    public PlayerSubscriptions getPlayerSubscriptions() {
        if (playerSubscriptions == null) this.playerSubscriptions = new PlayerSubscriptions();
        return playerSubscriptions;
    }

    public List<FormationItem> getHomeFormation() {
        return this.getFormation().getHomeFormation();
    }

    public List<FormationItem> getAwayFormation() {
        return this.getFormation().getAwayFormation();
    }

    public List<FormationItem> getTeamFormation(HomeOrAwayToggle homeOrAwayToggle) {
        return this.getFormation().getTeamFormation(homeOrAwayToggle);
    }

    /**
     * Joins both team names with " - "; if either team is missing the result is an empty string
     * rather than half a name.
     */
    public String getName() {
        if (getHomeTeam() != null && getAwayTeam() != null) {
            return getHomeTeam().getName() + " - " + getAwayTeam().getName();
        }
        return "";
    }

    public List<PlayerSubscriptionItem> getHomePlayerSubscriptions() {
        return this.getPlayerSubscriptions().getHomePlayerSubscription();
    }

    public List<PlayerSubscriptionItem> getAwayPlayerSubscriptions() {
        return this.getPlayerSubscriptions().getAwayPlayerSubscription();
    }

    /**
     * A null toggle throws NullPointerException in the switch; the default branch returns the home
     * list.
     */
    public List<PlayerSubscriptionItem> getPlayerSubscriptions(HomeOrAwayToggle homeOrAwayToggle) {
        switch (homeOrAwayToggle) {
            case HOME:
                return this.getHomePlayerSubscriptions();
            case AWAY:
                return this.getAwayPlayerSubscriptions();
            default:
                return this.getHomePlayerSubscriptions();
        }
    }

    public Team getTeam(HomeOrAwayToggle homeOrAwayToggle) {
        switch (homeOrAwayToggle) {
            case HOME:
                return this.getHomeTeam();
            case AWAY:
                return this.getAwayTeam();
            default:
                return this.getHomeTeam();
        }
    }

    public GameConfig getGameConfig() {
        return gameConfig;
    }

    public MatchFormSummary getMatchFormSummary() {
        return matchFormSummary;
    }

    /**
     * Reads the localized field label from string resources and appends a space and the field
     * value.
     */
    public String getFieldWithPrefix(Context context) {
        return context.getResources().getString(R.string.field) + " " + getField();
    }

    /**
     * Wraps the array with Arrays.asList, so the stored list is fixed-size and backed by the
     * array: adding or removing events later throws UnsupportedOperationException, and writes to
     * the array show through.
     */
    public void setGameEvents(MatchEventListItem[] gameEvents) {
        this.setGameEvents(Arrays.asList(gameEvents));
    }

    public void setGameEvents(List<MatchEventListItem> gameEvents) {
        this.gameEvents = gameEvents;
    }

    public GameTimer getGameTimer() {
        return gameTimer;
    }

    public void setGameTimer(GameTimer gameTimer) {
        this.gameTimer = gameTimer;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCompetition(Competition competition) {
        this.competition = competition;
    }

    public void setPoule(Poule poule) {
        this.poule = poule;
    }

    public void setHomeTeam(Team homeTeam) {
        this.homeTeam = homeTeam;
    }

    public void setAwayTeam(Team awayTeam) {
        this.awayTeam = awayTeam;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setMatchOfficials(List<MatchOfficial> matchOfficials) {
        this.matchOfficials = matchOfficials;
    }

    /**
     * Replacing the formation detaches lists obtained earlier from getHomeFormation or
     * getAwayFormation, so edits to them no longer reach this game.
     */
    @Deprecated
    public void setFormation(Formation formation) {
        this.formation = formation;
    }

    public void setHomeTeamFormation(List<FormationItem> homeTeamFormation) {
        this.homeTeamFormation = homeTeamFormation;
    }

    public void setAwayTeamFormation(List<FormationItem> awayTeamFormation) {
        this.awayTeamFormation = awayTeamFormation;
    }

    public void setGameConfig(GameConfig gameConfig) {
        this.gameConfig = gameConfig;
    }

    public void setMatchFormSummary(MatchFormSummary matchFormSummary) {
        this.matchFormSummary = matchFormSummary;
    }

    /**
     * Named selectors for game properties; the enum itself carries no behavior.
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
