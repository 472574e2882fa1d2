/*
 * Builds a Notification from JSON holding a "Notification" object with "Screen" and "Message"
 * objects. Screen supplies the ID, Type and Section, and Message supplies the Title and
 * Description. Callers get one shared instance through a package-level getter.
 */
package nl.weldeno.slappshot.model.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import nl.weldeno.slappshot.model.app.Notification;

public class NotificationMessageJsonDeserializer implements JsonDeserializer<Notification> {
    private static final JsonDeserializer<Notification> notificationMessageJsonDeserializer = new NotificationMessageJsonDeserializer();


    static JsonDeserializer<Notification> getNotificationMessageJsonDeserializer() {
        return notificationMessageJsonDeserializer;
    }

    @Override
    public Notification deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // This is created before the try, so a failure at any later step still returns a non-null,
        // default-constructed Notification.
        Notification notification = new Notification();
        try {
            JsonObject jsonObject = json.getAsJsonObject();
            JsonObject notificationJson = jsonObject.getAsJsonObject("Notification");

            JsonObject messageJson = notificationJson.getAsJsonObject("Message");
            JsonObject screenJson = notificationJson.getAsJsonObject("Screen");

            // All five keys must be present. A missing key makes get return null and getAsString
            // throw, and the catch then keeps the empty notification from before the try.
            notification = Notification.newBuilder()
                    .withObjectId(screenJson.get("ID").getAsString())
                    .withObjectType(screenJson.get("Type").getAsString())
                    .withObjectSection(screenJson.get("Section").getAsString())
                    .withMessageTitle(messageJson.get("Title").getAsString())
                    .withMessageDescription(messageJson.get("Description").getAsString())
                    .build();
        } catch (Exception ex) {
            // malformed json: fall back to an empty notification
        }
        return notification;
    }
}
