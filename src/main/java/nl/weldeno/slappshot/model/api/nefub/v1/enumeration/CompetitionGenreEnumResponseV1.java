/*
 * Maps the lowercase JSON genre values of a competition to constants, and each constant to the
 * string resource id used to show it.
 */
package nl.weldeno.slappshot.model.api.nefub.v1.enumeration;

import com.google.gson.annotations.SerializedName;

import nl.weldeno.slappshot.R;

public enum CompetitionGenreEnumResponseV1 {
    @SerializedName("competitie")
    COMPETITION,
    @SerializedName("beker")
    CUP,
    @SerializedName("benelux")
    BENELUX,
    @SerializedName("interland")
    INTERLAND,
    @SerializedName("jeugd")
    YOUTH;

    public int getName() {
        switch (this) {
            case COMPETITION:
                return R.string.genreCompetition;

            case CUP:
                return R.string.genreCup;

            case BENELUX:
                return R.string.genreBenelux;

            case INTERLAND:
                return R.string.genreInterland;

            case YOUTH:
                return R.string.genreYouth;
        }

        // No constant reaches this; 0 is not a valid Android resource id, so it could not be used
        // to look up a label.
        return 0;
    }
}
