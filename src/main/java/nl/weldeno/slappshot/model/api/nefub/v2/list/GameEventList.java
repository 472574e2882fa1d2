/*
 * Gson wrapper that reads the JSON array under the key "events" into game event responses; getList
 * returns null when that key is absent.
 */
package nl.weldeno.slappshot.model.api.nefub.v2.list;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.weldeno.slappshot.model.api.nefub.v2.GameEventResponseV2;

public class GameEventList {

    @SerializedName("events")
    private List<GameEventResponseV2> gameEvents;

    public List<GameEventResponseV2> getList() {
        return gameEvents;
    }
}
