/*
 * Carries one game event to be sent, with public fields that can be set directly or through
 * setters and read back through getters. String fields default to null, and the two long fields
 * default to 0 when never set.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

public class GameEventRequestV2 extends NefubApiRequestV2 {
    public String periodCode;
    /**
     * Stored as a long, wider than the int time of the event response, so any time read from a
     * response fits here.
     */
    public long time;
    public String teamId;
    public String personId;
    public String assistId;
    public String type;
    public String specificationCode;
    /**
     * The change reference and timestamp are stored as given; nothing here creates or checks them.
     */
    public String changeReference;
    /**
     * Stays 0 when never set rather than null, so it cannot be told apart from a real value of 0.
     */
    public long changeTimestamp;

    public String getPeriodCode() {
        return periodCode;
    }

    public long getTime() {
        return time;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getPersonId() {
        return personId;
    }

    public String getAssistId() {
        return assistId;
    }

    public String getType() {
        return type;
    }

    public String getSpecificationCode() {
        return specificationCode;
    }

    public String getChangeReference() {
        return changeReference;
    }

    public long getChangeTimestamp() {
        return changeTimestamp;
    }

    public void setPeriodCode(String periodCode) {
        this.periodCode = periodCode;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setAssistId(String assistId) {
        this.assistId = assistId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSpecificationCode(String specificationCode) {
        this.specificationCode = specificationCode;
    }

    public void setChangeReference(String changeReference) {
        this.changeReference = changeReference;
    }

    public void setChangeTimestamp(long changeTimestamp) {
        this.changeTimestamp = changeTimestamp;
    }
}
