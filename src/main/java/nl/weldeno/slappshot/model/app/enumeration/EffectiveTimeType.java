/*
 * Plain three-valued kind, FULL, SEMI or NONE, with no behaviour attached.
 */
package nl.weldeno.slappshot.model.app.enumeration;

public enum EffectiveTimeType {
    FULL,
    SEMI,
    NONE
}
