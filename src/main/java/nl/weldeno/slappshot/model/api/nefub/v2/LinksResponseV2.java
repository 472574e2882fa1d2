/*
 * Groups the links under a game's "_links" key: the game's own link and its event stream link,
 * each a LinkItemResponseV2.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.gson.annotations.SerializedName;

public class LinksResponseV2 {
    @SerializedName("self")
    private LinkItemResponseV2 self;
    @SerializedName("eventStream")
    private LinkItemResponseV2 eventStream;

    public LinkItemResponseV2 getSelf() {
        return self;
    }

    public LinkItemResponseV2 getEventStream() {
        return eventStream;
    }
}
