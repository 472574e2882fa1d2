/*
 * Plain two-valued progress flag, IN_PROGRESS or DONE, held by HasStatus.
 */
package nl.weldeno.slappshot.model.app.enumeration;

public enum Status {
    IN_PROGRESS,
    DONE,
}
