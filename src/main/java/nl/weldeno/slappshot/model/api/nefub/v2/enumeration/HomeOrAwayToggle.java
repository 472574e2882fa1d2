/*
 * Picks one of the two sides of a game, home or away.
 */
package nl.weldeno.slappshot.model.api.nefub.v2.enumeration;

public enum HomeOrAwayToggle {
    HOME, AWAY
}
