/*
 * Maps the field-variant values of a competition to constants, and each constant to a string
 * resource id; the labels reuse resources whose names carry a genre prefix.
 */
package nl.weldeno.slappshot.model.api.nefub.v1.enumeration;

import com.google.gson.annotations.SerializedName;

import nl.weldeno.slappshot.R;

public enum CompetitionTypeEnumResponseV1 {

    @SerializedName("Grootveld")
    BIGFIELD,
    @SerializedName("Kleinveld")
    SMALLFIELD,
    @SerializedName("Zwitsers")
    SWISS;

    public int getName() {
        switch (this) {
            case BIGFIELD:
                return R.string.genreBigField;

            case SMALLFIELD:
                return R.string.genreSmallField;

            case SWISS:
                return R.string.genreSwissVariant;
        }

        // Reached by no constant.
        return 0;
    }
}
