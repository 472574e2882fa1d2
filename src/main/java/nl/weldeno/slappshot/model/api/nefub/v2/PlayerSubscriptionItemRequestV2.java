/*
 * Carries a player's subscription settings to send to the API. These are the back number, captain
 * and goalie flags, formation subscription, and whether to keep the number, plus a change
 * reference and timestamp. It extends the empty NefubApiRequestV2 base and is a plain bean of
 * setters and getters.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.gson.annotations.SerializedName;

public class PlayerSubscriptionItemRequestV2 extends NefubApiRequestV2 {
    @SerializedName("backNumber")
    public int backNumber;
    @SerializedName("captain")
    public boolean captain;
    @SerializedName("goalie")
    public boolean goalie;
    @SerializedName("subscribedToFormation")
    public boolean subscribedToFormation;
    @SerializedName("keepNumber")
    public boolean keepNumber;
    /**
     * Unlike the fields above, this field and the next carry no annotation, so Gson uses their
     * field names as keys.
     */
    public String changeReference;
    /**
     * Primitive, so an unset timestamp is 0 rather than null, unlike the boxed Long in the
     * response class.
     */
    public long changeTimestamp;

    public void setBackNumber(int backNumber) {
        this.backNumber = backNumber;
    }

    public void setCaptain(boolean captain) {
        this.captain = captain;
    }

    public void setGoalie(boolean goalie) {
        this.goalie = goalie;
    }

    public void setSubscribedToFormation(boolean subscribedToFormation) {
        this.subscribedToFormation = subscribedToFormation;
    }

    public void setKeepNumber(boolean keepNumber) {
        this.keepNumber = keepNumber;
    }

    public void setChangeReference(String changeReference) {
        this.changeReference = changeReference;
    }

    public void setChangeTimestamp(long changeTimestamp) {
        this.changeTimestamp = changeTimestamp;
    }

    public int getBackNumber() {
        return backNumber;
    }

    public boolean isCaptain() {
        return captain;
    }

    public boolean isGoalie() {
        return goalie;
    }

    public boolean isSubscribedToFormation() {
        return subscribedToFormation;
    }

    public boolean isKeepNumber() {
        return keepNumber;
    }

    public String getChangeReference() {
        return changeReference;
    }

    public long getChangeTimestamp() {
        return changeTimestamp;
    }
}
