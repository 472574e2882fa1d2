/*
 * Maps official types to constants; the secretariat text here is "Secretariat", not "Match
 * secretariat".
 */
package nl.weldeno.slappshot.model.api.nefub.v1.enumeration;

import com.google.gson.annotations.SerializedName;

public enum MatchOfficialTypeEnumResponseV1 {

    @SerializedName("Referee")
    REFEREE,
    @SerializedName("Secretariat")
    SECRETARIAT;
}
