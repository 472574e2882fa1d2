/*
 * Gson model of the home and away formations, each a list of team formations, with lookup by a
 * home-or-away toggle.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;

public class FormationResponseV1 {
    @SerializedName("Home")
    private List<TeamFormationResponseV1> homeFormation;

    @SerializedName("Away")
    private List<TeamFormationResponseV1> awayFormation;

    public List<TeamFormationResponseV1> getHomeFormation() {
        // A missing list gives a fresh empty list on each call instead of null.
        if (homeFormation != null) {
            return homeFormation;
        } else {
            return new ArrayList<>();
        }
    }

    public List<TeamFormationResponseV1> getAwayFormation() {
        if (awayFormation != null) {
            return awayFormation;
        } else {
            return new ArrayList<>();
        }
    }

    public List<TeamFormationResponseV1> getTeamFormation(HomeOrAwayToggle teamType) {
        // A null toggle makes the switch throw NullPointerException.
        switch (teamType) {
            case HOME:
                return getHomeFormation();
            case AWAY:
                return getAwayFormation();
            default:
                // Any toggle value other than HOME or AWAY falls back to the home formation.
                return getHomeFormation();
        }
    }
}
