/*
 * Models one editable event in a match, such as a timed action by a team and a person in a period,
 * for use in a match form list. It can be copied two ways: the copy constructor assigns the
 * original's team, person and assist objects as they are, while copyValuesFrom passes them through
 * their own copy constructors. isValid reports whether the event holds enough data. getKeyHash
 * gives the inherited list logic an identity string and getValueHash a content string.
 */
package nl.weldeno.slappshot.model.app;

import nl.weldeno.slappshot.model.app.enumeration.GameEventType;
import nl.weldeno.slappshot.model.app.helpers.ChangeRequest;
import nl.weldeno.slappshot.model.app.helpers.MatchFormListItemEditable;

public class GameEvent extends MatchFormListItemEditable {

    private String id;
    private long timer;
    private String periodCode;
    private String periodDescription;
    private Team team;
    private GameEventType type;
    private Person person;
    private Person assist;
    private String specificationCode;
    private String specificationDescription;

    private int gameId;
    private int competitionId;

    public GameEvent() {
    }
    public GameEvent(GameEvent orig) {
        // The parent copy constructor runs first, then each field is assigned, so this event
        // refers to the same Team and Person objects as orig.
        super(orig);
        setId(orig.id);
        setTimer(orig.timer);
        setPeriodCode(orig.periodCode);
        setPeriodDescription(orig.periodDescription);
        setTeam(orig.team);
        setType(orig.type);
        setPerson(orig.person);
        setAssist(orig.assist);
        setSpecificationCode(orig.specificationCode);
        setSpecificationDescription(orig.specificationDescription);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    public String getPeriodCode() {
        return periodCode;
    }

    public void setPeriodCode(String periodCode) {
        this.periodCode = periodCode;
    }

    public String getPeriodDescription() {
        return periodDescription;
    }

    public void setPeriodDescription(String periodDescription) {
        this.periodDescription = periodDescription;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public GameEventType getType() {
        return type;
    }

    public void setType(GameEventType type) {
        this.type = type;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Person getAssist() {
        return assist;
    }

    public void setAssist(Person assist) {
        this.assist = assist;
    }

    public String getSpecificationCode() {
        return specificationCode;
    }

    public void setSpecificationCode(String specificationCode) {
        this.specificationCode = specificationCode;
    }

    public String getSpecificationDescription() {
        return specificationDescription;
    }

    public void setSpecificationDescription(String specificationDescription) {
        this.specificationDescription = specificationDescription;
    }

    public boolean isValid() {
        // A period code and a type are required. Past those, the event counts as valid if it
        // already has an id or if the inherited change reference differs from the empty string,
        // which a null reference also does because equals is called on the literal.
        if (getPeriodCode() == null) return false;
        if (getType() == null) return false;
        return getId() != null || !"".equals(getRequestChangeReference());
    }

    public void copyValuesFrom(GameEvent orig) {
        setId(orig.id);
        setTimer(orig.timer);
        setPeriodCode(orig.periodCode);
        setPeriodDescription(orig.periodDescription);
        // Unlike the copy constructor, team, person and assist here are new instances built from
        // orig's through their copy constructors.
        setTeam(new Team(orig.team));
        setType(orig.type);
        setPerson(new Person(orig.person));
        setAssist(new Person(orig.assist));
        setSpecificationCode(orig.specificationCode);
        setSpecificationDescription(orig.specificationDescription);
    }

    @Override
    public String getKeyHash() {
        // String.valueOf on a null id gives the four-letter text null, not an empty string.
        return String.valueOf(getId());
    }

    @Override
    public String getValueHash() {
        // Returns the empty string before any field is read, which also keeps getType().name() and
        // getTeam().getId() from being called on null.
        if (getType() == null || getTeam() == null) return "";
        String person = getPerson() != null ? getPerson().getId() : "";
        String assist = getAssist() != null ? getAssist().getId() : "";
        // Fields are joined with underscores and a missing person or assist becomes empty. For
        // example, timer 90, period 2, type X, team 7, person 4, no assist and specification S
        // give 90_2_X_7_4__S. A null period or specification code appears as the text null.
        return "" + getTimer() + "_" + getPeriodCode() + "_" + getType().name() + "_" + getTeam().getId() + "_" + person + "_" + assist + "_" + getSpecificationCode();
    }

    public void copyChangeRequest(ChangeRequest changeRequest) {
    }

    public GameEvent getGameEvent() {
        // Returns this same instance, not a copy.
        return this;
    }
}
