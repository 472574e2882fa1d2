/*
 * Four processing stages for a match form item, with no fields or behaviour attached.
 */
package nl.weldeno.slappshot.model.enumeration;

public enum MatchFormItemProcessState {
    CREATED,
    LOCALLY_PROCESSED,
    SEND_OUT,
    RECEIVED_BACK

}
