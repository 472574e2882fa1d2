/*
 * Plain two-valued kind, KNOCKOUT or GROUPMATCH, with no behaviour attached.
 */
package nl.weldeno.slappshot.model.app.enumeration;

public enum MatchType {
    KNOCKOUT,
    GROUPMATCH,
}
