/*
 * Holds a player's statistics as strings from the API and parses them on demand, reading any
 * missing or unparsable value as zero. getAverage combines the parsed values into goals plus
 * assists per game, and getStringAverage formats that for display.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

public class StatisticsResponseV1 {
    @SerializedName("Number of Games")
    private String numberOfGames;

    @SerializedName("Goals")
    private String numberOfGoals;

    @SerializedName("Assists")
    private String numberOfAssists;

    @SerializedName("Penalty Time")
    private String numberOfPenaltyTime;

    @SerializedName("Match Penalty")
    private String numberOfMatchPenalties;

    public String getNumberOfGames() {return numberOfGames; }
    public String getNumberOfGoals() {return numberOfGoals; }
    public String getNumberOfAssists() {return numberOfAssists; }
    public String getNumberOfPenaltyTime() {return numberOfPenaltyTime; }
    public String getNumberOfMatchPenalties() {return numberOfMatchPenalties; }

    /**
     * Catching Exception covers both a NumberFormatException and a null value, and both give 0.
     */
    public int getIntNumberOfGames() {
        try {
            return Integer.parseInt(getNumberOfGames());
        } catch (Exception e) {
            return 0;
        }
    }

    public float getFloatNumberOfGoals() {
        try {
            return Float.parseFloat(getNumberOfGoals());
        } catch (Exception e) {
            return 0;
        }
    }

    public float getFloatNumberOfAssists() {
        try {
            return Float.parseFloat(getNumberOfAssists());
        } catch (Exception e) {
            return 0;
        }
    }

    public float getFloatNumberOfGames() {
        try {
            return Float.parseFloat(getNumberOfGames());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The guard uses the integer parse, so a games value such as "9.5" counts as zero and the
     * average is 0. Otherwise 12 goals and 6 assists over 9 games give 2.0.
     */
    public float getAverage() {
        return (getIntNumberOfGames() != 0) ? ((getFloatNumberOfGoals() + getFloatNumberOfAssists()) / getFloatNumberOfGames()) : 0;
    }

    /**
     * Formats with two decimals in the default locale, so 2.0 becomes "2.00" or "2,00" depending
     * on the device.
     */
    public String getStringAverage() {
        return String.format("%.2f", getAverage());
    }
}
