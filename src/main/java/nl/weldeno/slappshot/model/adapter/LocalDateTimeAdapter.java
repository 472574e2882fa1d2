/*
 * Serializes LocalDateTime values as ISO local date-time strings and parses such strings back,
 * turning any parse failure into null instead of an exception.
 */
package nl.weldeno.slappshot.model.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Adapter for serialization/deserialization of LocalDateTime from strings with ISO_LOCAL_DATE_TIME format.
 */
public class LocalDateTimeAdapter implements JsonSerializer<LocalDateTime>, JsonDeserializer<LocalDateTime> {
    /**
     * Output has the form yyyy-MM-ddTHH:mm:ss, with a fraction only when nanoseconds are nonzero
     * and no zone or offset.
     */
    private static final DateTimeFormatter formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;

    @Override
    public JsonElement serialize(LocalDateTime localDateTime, Type srcType, JsonSerializationContext context) {
        return new JsonPrimitive(formatter.format(localDateTime));
    }

    @Override
    public LocalDateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        try{
            // A non-string element or text that does not match the format throws inside the try;
            // the catch ignores it, so callers receive null.
            return LocalDateTime.parse(json.getAsString(), formatter);
        }catch (Exception ex){
        }
        return null;
    }
}
