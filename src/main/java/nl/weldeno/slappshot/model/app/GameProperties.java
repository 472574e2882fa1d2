/*
 * Holds the descriptive data of one game: competition, poule, location, home and away team, date
 * and start time as text, field, match officials, and the overall and per-period result and shot
 * scores. Every field is public and also has an accessor. copyValuesFrom fills this instance from
 * another by creating a new object for each object-valued field and a new list for each list, so
 * the copy shares none of those top-level objects or lists with the original.
 */
package nl.weldeno.slappshot.model.app;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GameProperties extends GameElement {

    /**
     * These fields are public, so code can read or replace them without going through the setters,
     * which only assign.
     */
    public String id;
    public LocalDateTime startRealtimeUpdateLocateDateTime;
    public LocalDateTime endRealtimeUpdateLocateDateTime;
    public Competition competition;
    public Poule poule;
    public Location location;
    public Team homeTeam;
    public Team awayTeam;
    public String dateString;
    /**
     * Stored as text. getStartTimeHourAndMinute trims it to its first five characters.
     */
    public String startTime;
    public String field;
    public List<MatchOfficial> matchOfficials;
    public Score result;
    public Score shots;
    public List<Score> periodResults;
    public List<Score> periodShots;

    public GameProperties() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Competition getCompetition() {
        return competition;
    }

    public void setCompetition(Competition competition) {
        this.competition = competition;
    }

    public Poule getPoule() {
        return poule;
    }

    public void setPoule(Poule poule) {
        this.poule = poule;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStartTimeHourAndMinute() {
        // StringUtils.left keeps at most the first five characters and returns null for a null
        // start time. For example, 19:30:00 becomes 19:30, and a string shorter than five
        // characters is returned unchanged.
        return StringUtils.left(startTime, 5);
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public List<MatchOfficial> getMatchOfficials() {
        return matchOfficials;
    }

    public void setMatchOfficials(List<MatchOfficial> matchOfficials) {
        this.matchOfficials = matchOfficials;
    }

    public Score getResult() {
        return result;
    }

    public void setResult(Score result) {
        this.result = result;
    }

    public Score getShots() {
        return shots;
    }

    public void setShots(Score shots) {
        this.shots = shots;
    }

    public List<Score> getPeriodResults() {
        return periodResults;
    }

    public void setPeriodResults(List<Score> periodResults) {
        this.periodResults = periodResults;
    }

    public List<Score> getPeriodShots() {
        return periodShots;
    }

    public void setPeriodShots(List<Score> periodShots) {
        this.periodShots = periodShots;
    }

    public Team getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(Team homeTeam) {
        this.homeTeam = homeTeam;
    }

    public Team getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(Team awayTeam) {
        this.awayTeam = awayTeam;
    }

    public LocalDateTime getStartRealtimeUpdateLocateDateTime() {
        return LocalDateTime.now().minusMinutes(5);
    }

    public void setStartRealtimeUpdateLocateDateTime(LocalDateTime startRealtimeUpdateLocateDateTime) {
        this.startRealtimeUpdateLocateDateTime = startRealtimeUpdateLocateDateTime;
    }

    public LocalDateTime getEndRealtimeUpdateLocateDateTime() {
        return LocalDateTime.now().plusMinutes(5);
    }

    public void setEndRealtimeUpdateLocateDateTime(LocalDateTime endRealtimeUpdateLocateDateTime) {
        this.endRealtimeUpdateLocateDateTime = endRealtimeUpdateLocateDateTime;
    }

    /**
     * Reads orig's fields directly, not through its getters. Strings are assigned as they are,
     * while each object-valued field gets a fresh instance built from orig's value.
     */
    public void copyValuesFrom(GameProperties orig) {
        setId(orig.id);
        setCompetition(new Competition(orig.competition));
        setPoule(new Poule(orig.poule));
        setLocation(new Location(orig.location));
        setDateString(orig.dateString);
        setStartTime(orig.startTime);
        setField(orig.field);
        // A null list in orig becomes an empty list here rather than null, so code using the copy
        // can iterate without a null check. Each official is a new instance filled by its own
        // copyValuesFrom.
        List<MatchOfficial> matchOfficials = new ArrayList<>();
        if (orig.matchOfficials != null) {
            for (MatchOfficial matchOfficial : orig.matchOfficials) {
                MatchOfficial newMatchOfficial = new MatchOfficial();
                newMatchOfficial.copyValuesFrom(matchOfficial);
                matchOfficials.add(newMatchOfficial);
            }
        }
        setMatchOfficials(matchOfficials);
        setResult(new Score(orig.result));
        setShots(new Score(orig.shots));
        // Period results are rebuilt here, and period shots below, the same way: one new Score per
        // source entry, kept in the same order as orig's list.
        List<Score> periodResults = new ArrayList<>();
        if (orig.periodResults != null) {
            for (Score periodResult : orig.periodResults) {
                periodResults.add(new Score(periodResult));
            }
        }
        setPeriodResults(periodResults);
        List<Score> periodShots = new ArrayList<>();
        if (orig.periodShots != null) {
            for (Score periodShot : orig.periodShots) {
                periodShots.add(new Score(periodShot));
            }
        }
        setPeriodShots(periodShots);
        // The teams, like competition, poule, location and the two scores above, are rebuilt
        // through copy constructors that receive orig's value even when it is null, so the result
        // for a null source depends on those constructors.
        setHomeTeam(new Team(orig.homeTeam));
        setAwayTeam(new Team(orig.awayTeam));
        setStartRealtimeUpdateLocateDateTime(orig.startRealtimeUpdateLocateDateTime);
        setEndRealtimeUpdateLocateDateTime(orig.endRealtimeUpdateLocateDateTime);
    }
}
