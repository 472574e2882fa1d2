/*
 * Holds the home and away line-ups of a game as lists that are created on first access and kept,
 * so items added to a returned list stay in this formation.
 */
package nl.weldeno.slappshot.model.app;

import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;

public class Formation {

    private List<FormationItem> homeFormation;
    private List<FormationItem> awayFormation;

    public List<FormationItem> getHomeFormation() {
        if (homeFormation == null) homeFormation = new ArrayList<>();
        return homeFormation;
    }

    public List<FormationItem> getAwayFormation() {
        if (awayFormation == null) awayFormation = new ArrayList<>();
        return awayFormation;
    }

    /**
     * Any toggle other than AWAY yields the home list; a null toggle throws NullPointerException
     * in the switch.
     */
    public List<FormationItem> getTeamFormation(HomeOrAwayToggle homeOrAwayToggle) {
        switch (homeOrAwayToggle) {
            case HOME:
                return this.getHomeFormation();
            case AWAY:
                return this.getAwayFormation();
            default:
                return this.getHomeFormation();
        }
    }
}
