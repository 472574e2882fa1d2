package nl.weldeno.slappshot.model.api.nefub.v2;

/**
 * Realtime database model: when a match section component applies, from a time until an optional
 * time (null: no end), and for which result ("Draw", "NonDraw" or null).
 */
public class ComponentConditionResponseV2 {
    public long from;
    public Long until;
    public String result;

    public long getFrom() {
        return from;
    }

    public Long getUntil() {
        return until;
    }

    public String getResult() {
        return result;
    }
}
