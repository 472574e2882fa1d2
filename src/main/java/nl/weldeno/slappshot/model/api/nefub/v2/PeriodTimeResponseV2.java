package nl.weldeno.slappshot.model.api.nefub.v2;

/**
 * Realtime database model: the from and until times of a play or rest period of a match section.
 */
public class PeriodTimeResponseV2 {
    public long from;
    public long until;

    public long getFrom() {
        return from;
    }

    public long getUntil() {
        return until;
    }
}
