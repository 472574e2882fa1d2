/*
 * Gson model of a club with its ID, name, place and the list of its teams.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClubReponseV1 {
    @SerializedName("ID")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Place")
    private String place;
    @SerializedName("Teams")
    private List<TeamResponseV1> teams;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlace() {
        return place;
    }

    public List<TeamResponseV1> getTeams() {
        // The parsed list itself is returned, so changes made by callers alter this object. When
        // the JSON had no teams, each call returns a new empty list, and anything added to it is
        // lost.
        if (teams != null) {
            return teams;
        } else {
            return new ArrayList<>();
        }
    }
}
