/*
 * Single-valued scope kind whose only constant is MATCH_FORM.
 */
package nl.weldeno.slappshot.model.app.enumeration;

public enum UserScope {
    MATCH_FORM
}
