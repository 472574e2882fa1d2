package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a game's event stream: the event name, the changed element with its id, and the
 * timestamp to resume the stream from. Each is null when its key is missing.
 */
public class SseMessageResponseV2 {
    @SerializedName("event")
    public String event;
    @SerializedName("element")
    public String element;
    @SerializedName("id")
    public String id;
    @SerializedName("timestamp")
    public String timestamp;

    public String getEvent() {
        return event;
    }

    public String getElement() {
        return element;
    }

    public String getId() {
        return id;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
