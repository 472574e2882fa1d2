/*
 * HTTP verbs a ChangeRequest can record; ChangeRequest treats only POST and PUT as changes.
 */
package nl.weldeno.slappshot.model.app.enumeration;

public enum ChangeRequestMethod {
    GET,
    POST,
    PUT,
    DELETE,
    PATCH
}
