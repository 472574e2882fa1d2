/*
 * Holds one entry of a team's line-up in a game: its type, the shirt number as text and the
 * person; GameResponseV1 returns lists of these for each side.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.TeamFormationTypeEnumResponseV1;

public class TeamFormationResponseV1 {
    @SerializedName("Type")
    private TeamFormationTypeEnumResponseV1 type;

    @SerializedName("Number")
    private String number;

    @SerializedName("Person")
    private PersonResponseV1 person;

    public String getNumber() {
        return number;
    }

    public TeamFormationTypeEnumResponseV1 getType() {
        return type;
    }

    public PersonResponseV1 getPerson() {
        return person;
    }
}
