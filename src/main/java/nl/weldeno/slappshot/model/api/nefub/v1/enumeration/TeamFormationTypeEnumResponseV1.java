/*
 * Maps the formation role text, captain or goalie, to constants.
 */
package nl.weldeno.slappshot.model.api.nefub.v1.enumeration;

import com.google.gson.annotations.SerializedName;

public enum TeamFormationTypeEnumResponseV1 {
    @SerializedName("Captain")
    CAPTAIN,
    @SerializedName("Goalie")
    GOALIE;
}
