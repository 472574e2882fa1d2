/*
 * Holds the two playing days found under "Previous" and "Next"; each getter returns the field as
 * decoded, so null when its key is missing.
 */
package nl.weldeno.slappshot.model.api.nefub.v1.helper;

import com.google.gson.annotations.SerializedName;

import nl.weldeno.slappshot.model.api.nefub.v1.PlayingDayResponseV1;

public class PreviousAndNextPlayingDayResponseV1 {
    @SerializedName("Previous")
    private PlayingDayResponseV1 previous;
    @SerializedName("Next")
    private PlayingDayResponseV1 next;

    public PlayingDayResponseV1 getPrevious() {
        return this.previous;
    }

    public PlayingDayResponseV1 getNext() {
        return this.next;
    }
}
