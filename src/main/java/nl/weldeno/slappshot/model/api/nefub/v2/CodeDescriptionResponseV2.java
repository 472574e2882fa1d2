package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.gson.annotations.SerializedName;

/**
 * A coded value with its display text, such as the period of an event ("P1", "1e periode") or the
 * specification of a penalty.
 */
public class CodeDescriptionResponseV2 {
    @SerializedName("code")
    public String code;
    @SerializedName("description")
    public String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
