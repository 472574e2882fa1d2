/*
 * One shared instance is created eagerly and handed out through a package-level getter, since the
 * constructor is private. The deserializer reads the "Result", "Shots" and "Period Results"
 * members, so it needs the game element to be a JSON object.
 */
package nl.weldeno.slappshot.model.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import nl.weldeno.slappshot.model.api.nefub.v1.GameResponseV1;

/**
 * For deserializing game json; currently only checks the expected objects and returns an empty GameResponseV1.
 */
public class GameJsonDeserializer implements JsonDeserializer<GameResponseV1> {
    /**
     * The deserializer keeps no per-call state, so this one object can serve every call.
     */
    private static final JsonDeserializer<GameResponseV1> gameJsonDeserializer = new GameJsonDeserializer();

    private GameJsonDeserializer() {
    }

    static JsonDeserializer<GameResponseV1> getGameJsonDeserializer() {
        return gameJsonDeserializer;
    }

    @Override
    public GameResponseV1 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // getAsJsonObject throws IllegalStateException when the element is an array, primitive or
        // null.
        JsonObject jsonObject = json.getAsJsonObject();

        // getAsJsonObject(name) returns null for a missing key and throws ClassCastException when
        // the member exists but is not an object.
        JsonObject resultJson = jsonObject.getAsJsonObject("Result");
        JsonObject shotsJson = jsonObject.getAsJsonObject("Shots");
        JsonObject resultsJson = jsonObject.getAsJsonObject("Period Results");

        return new GameResponseV1();
    }
}
