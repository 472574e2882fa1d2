/*
 * Holds the home and away line-ups of a game and picks one by a home or away toggle; both lists
 * fall back to empty when missing.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.model.api.nefub.v2.enumeration.HomeOrAwayToggle;

public class FormationResponseV2 {

    @SerializedName("home")
    private List<TeamFormationItemResponseV2> homeFormation;
    @SerializedName("away")
    private List<TeamFormationItemResponseV2> awayFormation;

    public List<TeamFormationItemResponseV2> getHomeFormation() {
        // A new empty list is returned on each call when the field is null, so additions made to
        // it are lost.
        return homeFormation != null ? homeFormation : new ArrayList<>();
    }

    public List<TeamFormationItemResponseV2> getAwayFormation() {
        return awayFormation != null ? awayFormation : new ArrayList<>();
    }

    /**
     * A null toggle makes the switch throw a NullPointerException; any constant other than AWAY
     * gets the home line-up.
     */
    public List<TeamFormationItemResponseV2> getTeamFormation(HomeOrAwayToggle homeOrAway) {
        switch (homeOrAway) {
            case HOME:
                return getHomeFormation();
            case AWAY:
                return getAwayFormation();
            default:
                return getHomeFormation();
        }
    }
}
