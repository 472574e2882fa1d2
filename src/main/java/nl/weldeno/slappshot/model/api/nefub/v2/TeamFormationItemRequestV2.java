/*
 * Carries one formation entry to send as a bean extending the empty NefubApiRequestV2. It holds a
 * person id, a back number, and captain, goalie and keep-number flags.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

public class TeamFormationItemRequestV2 extends NefubApiRequestV2 {
    /**
     * Only the person's id is sent, whereas the response carries a full PersonResponseV2. With no
     * annotations, Gson uses the field names as keys.
     */
    private String personId;
    private int backNumber;
    private boolean captain;
    private boolean goalie;
    private boolean keepNumber;

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setBackNumber(int backNumber) {
        this.backNumber = backNumber;
    }

    public void setCaptain(boolean captain) {
        this.captain = captain;
    }

    public void setGoalie(boolean goalie) {
        this.goalie = goalie;
    }

    public void setKeepNumber(boolean keepNumber) {
        this.keepNumber = keepNumber;
    }

    public int getBackNumber() {
        return backNumber;
    }

    public String getPersonId() {
        return personId;
    }

    public boolean isCaptain() {
        return captain;
    }

    public boolean isGoalie() {
        return goalie;
    }

    public boolean isKeepNumber() {
        return keepNumber;
    }
}
