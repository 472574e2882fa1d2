/*
 * Maps the event type text of a game to constants, and tells which of them change the score.
 */
package nl.weldeno.slappshot.model.api.nefub.v1.enumeration;

import com.google.gson.annotations.SerializedName;

public enum GameEventTypeEnumResponseV1 {

    @SerializedName("Goal")
    GOAL,
    @SerializedName("Own goal")
    OWN_GOAL,
    @SerializedName("Penalty shot")
    PENALTY_SHOT,
    @SerializedName("Missed penalty shot")
    MISSED_PENALTY_SHOT,
    @SerializedName("Two-minute team penalty")
    TWO_MINUTE_PENALTY,
    @SerializedName("Two+Two-minute team penalty")
    TWO_PLUS_TWO_MINUTE_PENALTY,
    @SerializedName("Five-minute team penalty")
    FIVE_MINUTE_PENALTY,
    /**
     * Both penalty texts decode to the same constant, so the difference between them is lost after
     * parsing.
     */
    @SerializedName(value = "Ten-minute personal penalty", alternate= "Two+Ten-minute personal penalty")
    TEN_MINUTE_PERSONAL_PENALTY,
    @SerializedName("Match penalty")
    MATCH_PENALTY,
    @SerializedName("Time-Out")
    TIME_OUT,
    @SerializedName(value = "-", alternate="")
    GENERIC;

    /**
     * Returns a boxed Boolean that is true for a goal, an own goal or a penalty shot; a missed
     * penalty shot, every penalty and a time-out give false.
     */
    public Boolean isGoal() {
        switch (this) {
            case GOAL:
            case OWN_GOAL:
            case PENALTY_SHOT:
                return true;
            default:
                return false;
        }
    }
}
