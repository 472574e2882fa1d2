/*
 * Gson model of a home and away count stored as strings; getResult joins them as "home - away",
 * for example "3 - 1".
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

public class CountResponseV1 {
    @SerializedName("Home")
    private String home;

    @SerializedName("Away")
    private String away;

    public String getHome() {
        return home;
    }

    public String getAway() {
        return away;
    }

    public String getResult() {
        // A side that is absent from the JSON is printed as the text "null".
        return this.getHome() + " - " + this.getAway();
    }
}
