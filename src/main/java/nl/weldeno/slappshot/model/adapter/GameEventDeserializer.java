/*
 * Lets Gson build values declared as MatchFormListItemEditable by always deserializing the JSON as
 * the concrete GameEvent class.
 */
package nl.weldeno.slappshot.model.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import nl.weldeno.slappshot.model.app.GameEvent;
import nl.weldeno.slappshot.model.app.helpers.MatchFormListItemEditable;

/**
 * Used to deserialize GameEvent json into a GameEvent.
 */
public class GameEventDeserializer implements JsonDeserializer<MatchFormListItemEditable> {

    @Override
    public MatchFormListItemEditable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The target is GameEvent.class rather than typeOfT, so the context uses GameEvent's own
        // mapping instead of asking again for the interface type.
        return context.deserialize(json, GameEvent.class);
    }

}
