/*
 * Maps a person's gender text to constants, and each constant to the string resource id shown for
 * it.
 */
package nl.weldeno.slappshot.model.api.nefub.v1.enumeration;

import com.google.gson.annotations.SerializedName;

import nl.weldeno.slappshot.R;

public enum PersonGenderEnumResponseV1 {

    @SerializedName("Male")
    MALE,
    @SerializedName("Female")
    FEMALE;

    public int getName() {
        switch(this) {
            case MALE:
                return R.string.man;
            case FEMALE:
                return R.string.woman;
        }
        // No constant reaches this fallback.
        return R.string.man;
    }
}
