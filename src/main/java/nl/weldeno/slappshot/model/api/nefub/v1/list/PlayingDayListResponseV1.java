/*
 * Unwraps the "Playing Days" array of a v1 response, a key with a space; getList returns the field
 * itself, so null when the key is missing.
 */
package nl.weldeno.slappshot.model.api.nefub.v1.list;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.weldeno.slappshot.model.api.nefub.v1.PlayingDayResponseV1;

public class PlayingDayListResponseV1 {
    @SerializedName("Playing Days")
    private List<PlayingDayResponseV1> playingDays;

    public List<PlayingDayResponseV1> getList() {
        return this.playingDays;
    }
}
