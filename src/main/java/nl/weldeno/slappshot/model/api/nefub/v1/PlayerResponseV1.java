/*
 * Holds one player entry from the API: the shirt number as text, the person read from the "Player"
 * key, and that player's statistics.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

public class PlayerResponseV1 {
    @SerializedName("Number")
    private String number;

    @SerializedName("Player")
    private PersonResponseV1 person;

    @SerializedName("Statistics")
    private StatisticsResponseV1 statistics;

    public String getNumber() { return number; };
    public PersonResponseV1 getPerson() { return person; };
    public StatisticsResponseV1 getStatistics() { return statistics; };
}
