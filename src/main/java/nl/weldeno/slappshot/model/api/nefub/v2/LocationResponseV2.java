/*
 * Holds a game's location as parsed by Gson: its id, name and city.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.gson.annotations.SerializedName;

public class LocationResponseV2 {
    @SerializedName("id") public String id;
    @SerializedName("name") public String name;
    @SerializedName("city") public String city;
}
