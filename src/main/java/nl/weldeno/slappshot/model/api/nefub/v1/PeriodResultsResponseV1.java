/*
 * Groups a game's three period results, read from the keys "Period 1" to "Period 3", and offers
 * access by period number plus a check that all three are complete.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

public class PeriodResultsResponseV1 {
    @SerializedName("Period 1")
    private PeriodResultResponseV1 periodResult1;

    @SerializedName("Period 2")
    private PeriodResultResponseV1 periodResult2;

    @SerializedName("Period 3")
    private PeriodResultResponseV1 periodResult3;

    public PeriodResultResponseV1 getPeriodResult1() {
        return periodResult1;
    }

    public PeriodResultResponseV1 getPeriodResult2() {
        return periodResult2;
    }

    public PeriodResultResponseV1 getPeriodResult3() {
        return periodResult3;
    }

    /**
     * Periods count from 1; any number outside 1 to 3 returns null.
     */
    public PeriodResultResponseV1 getPeriodResult(int periodNumber) {
        switch (periodNumber) {
            case 1:
                return getPeriodResult1();
            case 2:
                return getPeriodResult2();
            case 3:
                return getPeriodResult3();
            default:
                return null;
        }
    }

    /**
     * Only the scores are checked, so a period with missing shots still counts as complete.
     */
    public Boolean hasFullPeriodResults() {
        return getPeriodResult1() != null && getPeriodResult1().getResult() != null &&
                getPeriodResult2() != null && getPeriodResult2().getResult() != null &&
                getPeriodResult3() != null && getPeriodResult3().getResult() != null;
    }
}
