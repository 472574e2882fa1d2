/*
 * Holds the poule a game belongs to, with its id and name.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.gson.annotations.SerializedName;

public class PouleResponseV2 {
    @SerializedName("id") public String id;
    @SerializedName("name") public String name;
}
