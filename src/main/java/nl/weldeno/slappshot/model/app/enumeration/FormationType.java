/*
 * Plain two-valued kind, CAPTAIN or GOALIE, with no behaviour attached.
 */
package nl.weldeno.slappshot.model.app.enumeration;

public enum FormationType {
    CAPTAIN,
    GOALIE,
}
