/*
 * Holds the score and shot counts of a single game period.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

public class PeriodResultResponseV1 {
    @SerializedName("Result")
    private CountResponseV1 result;

    @SerializedName("Shots")
    private CountResponseV1 shots;

    public CountResponseV1 getResult() {
        return result;
    }

    public CountResponseV1 getShots() {
        return shots;
    }
}
