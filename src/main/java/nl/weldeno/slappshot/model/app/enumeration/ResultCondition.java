/*
 * Plain two-valued kind, DRAW or NONDRAW, with no behaviour attached.
 */
package nl.weldeno.slappshot.model.app.enumeration;

public enum ResultCondition {
    DRAW,
    NONDRAW,
}
