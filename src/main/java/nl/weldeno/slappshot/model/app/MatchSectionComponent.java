/*
 * Describes one component of a match section: a type given as free text, the TimerAction to apply,
 * and conditions made of a From and an Until value plus a ResultCondition. All fields are
 * package-private with plain accessors. The enum fields stay null and the long bounds stay zero
 * until they are set.
 */
package nl.weldeno.slappshot.model.app;

import nl.weldeno.slappshot.model.app.enumeration.ResultCondition;
import nl.weldeno.slappshot.model.app.enumeration.TimerAction;

public class MatchSectionComponent {

    String type;
    TimerAction timerAction;
    long conditionsFrom;
    long conditionsUntil;
    ResultCondition conditionsResult;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TimerAction getTimerAction() {
        return timerAction;
    }

    public void setTimerAction(TimerAction timerAction) {
        this.timerAction = timerAction;
    }

    public long getConditionsFrom() {
        return conditionsFrom;
    }

    public void setConditionsFrom(long conditionsFrom) {
        this.conditionsFrom = conditionsFrom;
    }

    public long getConditionsUntil() {
        return conditionsUntil;
    }

    public void setConditionsUntil(long conditionsUntil) {
        this.conditionsUntil = conditionsUntil;
    }

    public ResultCondition getConditionsResult() {
        return conditionsResult;
    }

    public void setConditionsResult(ResultCondition conditionsResult) {
        this.conditionsResult = conditionsResult;
    }
}
