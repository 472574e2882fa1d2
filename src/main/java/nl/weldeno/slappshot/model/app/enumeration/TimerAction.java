/*
 * Plain three-valued action kind, PLAYPAUSE, STARTNEXTSECTION or DISABLED.
 */
package nl.weldeno.slappshot.model.app.enumeration;

public enum TimerAction {
    PLAYPAUSE,
    STARTNEXTSECTION,
    DISABLED
}
