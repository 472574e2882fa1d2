/*
 * Maps a person's role in a game, as sent in the v1 JSON, to constants.
 */
package nl.weldeno.slappshot.model.api.nefub.v1.enumeration;

import com.google.gson.annotations.SerializedName;

public enum GameRoleEnumResponseV1 {

    @SerializedName("Referee")
    REFEREE,
    @SerializedName("Match secretariat")
    SECRETARIAT,
    @SerializedName("Player")
    PLAYER;
}
