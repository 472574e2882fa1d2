/*
 * Enumerates the event kinds a v2 game event can carry. Each constant has a Gson @SerializedName
 * equal to its own name, so JSON text is matched by that annotation and not by the Java
 * identifier; renaming a constant keeps parsing intact only while its annotation text stays the
 * same. A JSON value that matches no annotation deserializes to null in Gson.
 */
package nl.weldeno.slappshot.model.api.nefub.v2.enumeration;

import com.google.gson.annotations.SerializedName;

public enum GameEventType {
    @SerializedName("GOAL")
    GOAL,
    @SerializedName("TWO_MINUTE_PENALTY")
    TWO_MINUTE_PENALTY,
    @SerializedName("TWO_PLUS_TWO_MINUTE_PENALTY")
    TWO_PLUS_TWO_MINUTE_PENALTY,
    @SerializedName("FIVE_MINUTE_PENALTY")
    FIVE_MINUTE_PENALTY,
    @SerializedName("TEN_MINUTE_PENALTY")
    TEN_MINUTE_PENALTY,
    @SerializedName("MATCH_PENALTY")
    MATCH_PENALTY,
    @SerializedName("TIME_OUT")
    TIME_OUT,
    @SerializedName("OWN_GOAL")
    OWN_GOAL,
    @SerializedName("PENALTY_SHOT")
    PENALTY_SHOT,
    @SerializedName("MISSED_PENALTY_SHOT")
    MISSED_PENALTY_SHOT,
    @SerializedName("PENALTY_SHOT_IN_5X5_SERIES")
    PENALTY_SHOT_IN_5X5_SERIES,
    @SerializedName("MISSED_PENALTY_SHOT_IN_5X5_SERIES")
    MISSED_PENALTY_SHOT_IN_5X5_SERIES,
    @SerializedName("PENALTY_SHOT_IN_1X1_SERIES")
    PENALTY_SHOT_IN_1X1_SERIES,
    @SerializedName("MISSED_PENALTY_SHOT_IN_1X1_SERIES")
    MISSED_PENALTY_SHOT_IN_1X1_SERIES;

}
