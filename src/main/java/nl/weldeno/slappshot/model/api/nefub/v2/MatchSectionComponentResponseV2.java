/*
 * Describes one component of a match section: a type, a timer action and optional conditions. Its
 * accessors flatten the conditions into plain values.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

public class MatchSectionComponentResponseV2 {
    public String type;
    public String timerAction;
    public ComponentConditionResponseV2 conditions;

    public String getType() {
        return type;
    }

    public String getTimerAction() {
        return timerAction;
    }

    public ComponentConditionResponseV2 getConditions() {
        return conditions;
    }

    /**
     * Returns -1 when there are no conditions, so callers must treat -1 as "not set".
     */
    public long getConditionsFrom() {
        if (getConditions() == null)
            return -1;
        else
            return getConditions().getFrom();
    }

    /**
     * Also returns -1 when conditions exist but their until value is null.
     */
    public long getConditionsUntil() {
        if (getConditions() == null || getConditions().getUntil() == null)
            return -1;
        else
            return getConditions().getUntil();
    }

    public String getConditionsResult() {
        if (getConditions() == null)
            return null;
        else
            return getConditions().getResult();
    }
}
