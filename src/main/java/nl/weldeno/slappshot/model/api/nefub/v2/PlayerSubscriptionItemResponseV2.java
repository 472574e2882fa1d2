/*
 * Holds a player's subscription as returned by the API. It carries the person, back number,
 * formation id, transfer type, captain and goalie flags, formation subscription, and the change
 * reference and timestamp. Unlike the request class, it identifies the player through a full
 * PersonResponseV2 and has no keepNumber flag. Its setters allow an instance to be built or
 * changed locally as well as parsed.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.gson.annotations.SerializedName;

import nl.weldeno.slappshot.model.api.nefub.v2.enumeration.TransferTypeV2;

public class PlayerSubscriptionItemResponseV2 extends NefubApiResponseV2 {
    @SerializedName("id")
    public String id;
    @SerializedName("person")
    public PersonResponseV2 person;
    /**
     * Primitive, so a missing backNumber parses as 0, not null.
     */
    @SerializedName("backNumber")
    public int backNumber;
    @SerializedName("formationId")
    public String formationId;
    /**
     * Gson maps the string onto a TransferTypeV2 constant. A value matching no constant leaves the
     * field null.
     */
    @SerializedName("transferType")
    public TransferTypeV2 transferType;
    @SerializedName("captain")
    public boolean captain;
    @SerializedName("goalie")
    public boolean goalie;
    @SerializedName("subscribedToFormation")
    public boolean subscribedToFormation;
    @SerializedName("changeReference")
    public String changeReference;
    /**
     * Boxed, so it stays null when the key is absent. Unboxing that null to a long throws a
     * NullPointerException.
     */
    @SerializedName("changeTimestamp")
    public Long changeTimestamp;

    public void setId(String id) {
        this.id = id;
    }

    public void setPerson(PersonResponseV2 person) {
        this.person = person;
    }

    public void setBackNumber(int backNumber) {
        this.backNumber = backNumber;
    }

    public void setFormationId(String formationId) {
        this.formationId = formationId;
    }

    public void setTransferType(TransferTypeV2 transferType) {
        this.transferType = transferType;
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

    public void setChangeReference(String changeReference) {
        this.changeReference = changeReference;
    }

    public String getId() {
        return id;
    }

    public int getBackNumber() {
        return backNumber;
    }

    public String getFormationId() {
        return formationId;
    }

    public TransferTypeV2 getTransferType() {
        return transferType;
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

    public PersonResponseV2 getPerson() {
        return person;
    }

    public String getChangeReference() {
        return changeReference;
    }

    public Long getChangeTimestamp() {
        return changeTimestamp;
    }
}
