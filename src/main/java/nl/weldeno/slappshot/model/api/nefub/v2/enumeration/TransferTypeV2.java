/*
 * Transfer kinds paired with a lower-case name.
 */
package nl.weldeno.slappshot.model.api.nefub.v2.enumeration;

public enum TransferTypeV2 {
    DAY;

    public String getName() {
        switch (this) {
            // The default label shares DAY's branch, so any constant yields "day".
            default:
            case DAY:
                return "day";
        }
    }
}
