/*
 * Kinds of match events. getDescription maps each constant to a string resource id for display,
 * and isGoal and isPenalty sort the constants into scoring and timed-penalty groups. No constant
 * belongs to both groups.
 */
package nl.weldeno.slappshot.model.app.enumeration;

import nl.weldeno.slappshot.R;

public enum GameEventType {
    GOAL,
    OWN_GOAL,
    TWO_MINUTE_PENALTY,
    TWO_PLUS_TWO_MINUTE_PENALTY,
    FIVE_MINUTE_PENALTY,
    TEN_MINUTE_PENALTY,
    MATCH_PENALTY,
    TIME_OUT,
    PENALTY_SHOT,
    MISSED_PENALTY_SHOT,
    PENALTY_SHOT_IN_5X5_SERIES,
    MISSED_PENALTY_SHOT_IN_5X5_SERIES,
    PENALTY_SHOT_IN_1X1_SERIES,
    MISSED_PENALTY_SHOT_IN_1X1_SERIES,

    OTHER,
    ;

    /**
     * Returns an R.string id chosen by the constant alone. A constant with no case here, currently
     * only OTHER, falls through to R.string.empty.
     */
    public int getDescription(String description) {
        switch (this) {
            case GOAL:
                return R.string.goal;
            case OWN_GOAL:
                return R.string.own_goal;
            case TWO_MINUTE_PENALTY:
                return R.string.two_minute_penalty;
            case TWO_PLUS_TWO_MINUTE_PENALTY:
                return R.string.two_plus_two_minute_penalty;
            case FIVE_MINUTE_PENALTY:
                return R.string.five_minute_penalty;
            case TEN_MINUTE_PENALTY:
                return R.string.two_plus_ten_minute_penalty;
            case MATCH_PENALTY:
                return R.string.match_penalty;
            case TIME_OUT:
                return R.string.time_out;
            case PENALTY_SHOT:
                return R.string.penalty_shot;
            case MISSED_PENALTY_SHOT:
                return R.string.missed_penalty_shot;
            case PENALTY_SHOT_IN_5X5_SERIES:
                return R.string.penalty_shot_in_5x5_series;
            case MISSED_PENALTY_SHOT_IN_5X5_SERIES:
                return R.string.missed_penalty_shot_in_5x5_series;
            case PENALTY_SHOT_IN_1X1_SERIES:
                return R.string.penalty_shot_in_1x1_series;
            case MISSED_PENALTY_SHOT_IN_1X1_SERIES:
                return R.string.missed_penalty_shot_in_1x1_series;
        }
        return R.string.empty;
    }

    /**
     * Returns a boxed Boolean that is true only for GOAL, OWN_GOAL and PENALTY_SHOT. The 5x5 and
     * 1x1 series shots and all missed shots fall to the default of false.
     */
    public Boolean isGoal() {
        switch (this) {
            case GOAL:
            case OWN_GOAL:
            case PENALTY_SHOT:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for the two-minute, two-plus-two, five-minute, ten-minute and match penalties.
     * PENALTY_SHOT and its variants are not penalties here, so isGoal and isPenalty are never both
     * true.
     */
    public Boolean isPenalty() {
        switch (this) {
            case TWO_MINUTE_PENALTY:
            case TWO_PLUS_TWO_MINUTE_PENALTY:
            case FIVE_MINUTE_PENALTY:
            case TEN_MINUTE_PENALTY:
            case MATCH_PENALTY:
                return true;
            default:
                return false;
        }
    }
}
