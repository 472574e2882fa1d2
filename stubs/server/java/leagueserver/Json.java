/*
 * Stand-in for the league server, for runs and tests on this machine only: small builders for
 * the JSON answers.
 */
package leagueserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Json {

    private Json() {
    }

    /** obj("Key", value, ...): null values are left out; values are strings, numbers, booleans or JSON. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    static void put(JsonObject object, String key, Object value) {
        if (value == null) return;
        if (value instanceof JsonElement) object.add(key, (JsonElement) value);
        else if (value instanceof Number) object.addProperty(key, (Number) value);
        else if (value instanceof Boolean) object.addProperty(key, (Boolean) value);
        else object.addProperty(key, value.toString());
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) array.add(item);
        return array;
    }

    static JsonArray strings(Iterable<String> items) {
        JsonArray array = new JsonArray();
        for (String item : items) array.add(item);
        return array;
    }
}
