/*
 * Lifecycle of a ChangeRequest, where CREATED, ENQUEUED and RUNNING count as pending.
 */
package nl.weldeno.slappshot.model.app.enumeration;

public enum ChangeRequestState {
    CREATED,
    ENQUEUED,
    RUNNING,
    SUCCEEDED,
    FAILED,

    UNKNOWN
}
