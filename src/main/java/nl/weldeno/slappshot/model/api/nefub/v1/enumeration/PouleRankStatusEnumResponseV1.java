/*
 * Maps the rank status text of a team within a poule to four constants; the enum holds no further
 * logic.
 */
package nl.weldeno.slappshot.model.api.nefub.v1.enumeration;

import com.google.gson.annotations.SerializedName;

public enum PouleRankStatusEnumResponseV1 {
    @SerializedName("Advanced to next round")
    ADVANCED_TO_NEXT_ROUND,
    @SerializedName("Winner")
    WINNER,
    @SerializedName("Undecided")
    UNDECIDED,
    @SerializedName("Eliminated")
    ELIMINATED;
}
