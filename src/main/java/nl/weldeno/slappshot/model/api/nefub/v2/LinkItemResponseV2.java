/*
 * Holds one link from a game's "_links" block: its href, an accept value, and an optional last
 * event id that stays null when absent.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.gson.annotations.SerializedName;

public class LinkItemResponseV2 {
    @SerializedName("href") private String href;
    @SerializedName("accept") private String accept;
    @SerializedName("lastEventId") private Long lastEventId;

    public String getHref() {
        return href;
    }

    public String getAccept() {
        return accept;
    }

    public Long getLastEventId() {
        return lastEventId;
    }
}
