/*
 * Represents one row in a match form list of events, with the type, period and description each
 * held as a key paired with a local value. getKeyHash and getValueHash build the same string from
 * the period key, time, event type key, team id and person id, so a change to any of these changes
 * both hashes. Assist and description appear in neither.
 */
package nl.weldeno.slappshot.model.app;

import nl.weldeno.slappshot.model.app.helpers.MatchFormListItemEditable;

public class MatchEventListItem extends MatchFormListItemEditable {

    private int id;
    private KeyLocalValue gameEventType;
    private KeyLocalValue period;
    private int time;
    private Team team;
    private Person person;
    private Person assist;
    private KeyLocalValue description;

    /**
     * The id is not a parameter, so it stays 0 until setId is called.
     */
    public MatchEventListItem(KeyLocalValue gameEventType, KeyLocalValue period, int time, Team team, Person person,  Person assist, KeyLocalValue description) {
        this.gameEventType = gameEventType;
        this.period = period;
        this.time = time;
        this.team = team;
        this.person = person;
        this.assist = assist;
        this.description = description;
    }

    public MatchEventListItem() {

    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGameEventType(KeyLocalValue gameEventType) {
        this.gameEventType = gameEventType;
    }

    public void setPeriod(KeyLocalValue period) {
        this.period = period;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public void setAssist(Person assist) {
        this.assist = assist;
    }

    public void setDescription(KeyLocalValue description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public KeyLocalValue getGameEventType() {
        return gameEventType;
    }

    public KeyLocalValue getPeriod() {
        return period;
    }

    public int getTime() {
        return time;
    }

    public Team getTeam() {
        return team;
    }

    public Person getPerson() {
        return person;
    }

    public Person getAssist() {
        return assist;
    }

    public KeyLocalValue getDescription() {
        return description;
    }

    @Override
    public String getKeyHash() {
        // Each missing part becomes an empty string, and the parts are joined without separators.
        // For example, period A, time 5, type B, team 3 and person 7 give A5B37, and with no team
        // or person the result is A5B.
        String period = getPeriod() != null ? getPeriod().getKey() : "";
        String gameEventType = getGameEventType() != null ? getGameEventType().getKey() : "";
        String team = getTeam() != null ? "" + getTeam().getId() : "";
        String person = getPerson() != null ? "" + getPerson().getId() : "";
        return "" + period + getTime() + gameEventType + team + person;
    }

    @Override
    public String getValueHash() {
        String period = getPeriod() != null ? getPeriod().getKey() : "";
        String gameEventType = getGameEventType() != null ? getGameEventType().getKey() : "";
        String team = getTeam() != null ? "" + getTeam().getId() : "";
        String person = getPerson() != null ? "" + getPerson().getId() : "";
        return "" + period + getTime() + gameEventType + team + person;
    }
}
