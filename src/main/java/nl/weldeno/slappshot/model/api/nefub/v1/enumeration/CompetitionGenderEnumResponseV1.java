/*
 * Maps the Dutch gender values of a competition to constants, and each constant to the string
 * resource id used to show it.
 */
package nl.weldeno.slappshot.model.api.nefub.v1.enumeration;

import com.google.gson.annotations.SerializedName;

import nl.weldeno.slappshot.R;

public enum CompetitionGenderEnumResponseV1 {

    @SerializedName("Heren")
    MEN,
    @SerializedName("Dames")
    WOMEN,
    @SerializedName("Mixed")
    MIXED;

    public int getName() {
        switch (this) {
            case MIXED:
                return R.string.genderMixed;
            case MEN:
                return R.string.genderMen;
            case WOMEN:
                return R.string.genderWomen;
        }
        // No constant reaches this; it falls back to the men label.
        return R.string.genderMen;
    }
}
