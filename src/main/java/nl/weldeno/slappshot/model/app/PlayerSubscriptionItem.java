package nl.weldeno.slappshot.model.app;

import nl.weldeno.slappshot.model.app.helpers.MatchFormListItemEditable;

/**
 * One player of a team as subscribed for a game: back number, captain, goalie, whether the player
 * is in the formation, and whether the back number is to be kept (sent with a change only; the
 * server does not return it).
 */
public class PlayerSubscriptionItem extends MatchFormListItemEditable {

    private String id;
    private int backNumber;
    private Person person;
    private boolean captain;
    private boolean goalie;
    private boolean subscribedToFormation;
    private boolean keepNumber;

    public PlayerSubscriptionItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getBackNumber() {
        return backNumber;
    }

    public void setBackNumber(int backNumber) {
        this.backNumber = backNumber;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public boolean isCaptain() {
        return captain;
    }

    public void setCaptain(boolean captain) {
        this.captain = captain;
    }

    public boolean isGoalie() {
        return goalie;
    }

    public void setGoalie(boolean goalie) {
        this.goalie = goalie;
    }

    public boolean isSubscribedToFormation() {
        return subscribedToFormation;
    }

    public void setSubscribedToFormation(boolean subscribedToFormation) {
        this.subscribedToFormation = subscribedToFormation;
    }

    public boolean isKeepNumber() {
        return keepNumber;
    }

    public void setKeepNumber(boolean keepNumber) {
        this.keepNumber = keepNumber;
    }

    /**
     * Replaces the values with those of orig; the person is rebuilt instead of shared. The
     * envelope and the change request are not copied.
     */
    public void copyValuesFrom(PlayerSubscriptionItem orig) {
        setId(orig.id);
        setBackNumber(orig.backNumber);
        setPerson(orig.person != null ? new Person(orig.person) : null);
        setCaptain(orig.captain);
        setGoalie(orig.goalie);
        setSubscribedToFormation(orig.subscribedToFormation);
        setKeepNumber(orig.keepNumber);
    }

    /**
     * Valid with a person that has an id, plus either a remote id or a change reference.
     */
    public boolean isValid() {
        if (getPerson() == null || getPerson().getId() == null || "".equals(getPerson().getId())) return false;
        return getId() != null || !"".equals(getRequestChangeReference());
    }

    /**
     * A player is subscribed once per team, so the person id is the key.
     */
    @Override
    public String getKeyHash() {
        return getPerson() != null ? String.valueOf(getPerson().getId()) : "";
    }

    /**
     * Person id, back number and the three flags joined by underscores, e.g. "12_7_true_false_true".
     * keepNumber is left out: the server never returns it.
     */
    @Override
    public String getValueHash() {
        return getKeyHash() + "_" + getBackNumber() + "_" + isCaptain() + "_" + isGoalie() + "_" + isSubscribedToFormation();
    }
}
