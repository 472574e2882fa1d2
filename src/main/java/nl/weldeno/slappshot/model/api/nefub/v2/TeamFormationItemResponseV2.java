/*
 * Holds one formation entry as returned by the API: the entry id, the back number and the full
 * person. Its setters let entries also be built locally.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.gson.annotations.SerializedName;

public class TeamFormationItemResponseV2 extends NefubApiResponseV2 {
    /**
     * Primitive, so an absent back number reads as 0.
     */
    @SerializedName("backNumber") public int backNumber;
    @SerializedName("id") public String id;
    @SerializedName("person") public PersonResponseV2 person;

    public void setId(String id) {
        this.id = id;
    }

    public void setPerson(PersonResponseV2 person) {
        this.person = person;
    }

    public void setBackNumber(int backNumber) {
        this.backNumber = backNumber;
    }

    public String getId() {
        return id;
    }

    public int getBackNumber() {
        return backNumber;
    }

    public PersonResponseV2 getPerson() {
        return person;
    }
}
