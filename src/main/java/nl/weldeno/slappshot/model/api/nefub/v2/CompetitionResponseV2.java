/*
 * Holds a competition's id and name from the v2 JSON as public fields under lowercase keys.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.gson.annotations.SerializedName;

public class CompetitionResponseV2 {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
}
