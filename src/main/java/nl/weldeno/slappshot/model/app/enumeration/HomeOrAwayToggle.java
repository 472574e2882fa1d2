/*
 * Home or away side. getName gives a lowercase key, returning "home" for every value except AWAY.
 */
package nl.weldeno.slappshot.model.app.enumeration;

public enum HomeOrAwayToggle {
    HOME,
    AWAY;

    public String getName() {
        switch (this) {
            case AWAY:
                return "away";
        }
        return "home";
    }
}
