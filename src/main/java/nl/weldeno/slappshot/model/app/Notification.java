package nl.weldeno.slappshot.model.app;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.weldeno.slappshot.model.app.enumeration.NotificationStatus;
import nl.weldeno.slappshot.model.app.enumeration.ObjectType;

/**
 * A message of the message centre: the screen it points at (object id, type and section), its title
 * and description, when it arrived and whether it was seen. The push service fills one from a
 * NotificationPushMessageResponseV1 with ModelMapper (loose matching on these field names);
 * NotificationDao builds them with the builder.
 */
public class Notification {

    private String objectId;
    /** The type name as sent and stored, e.g. "Game" or "PlayingDay". */
    private String objectType;
    private String objectSection;
    private String messageTitle;
    private String messageDescription;
    /** Milliseconds since the epoch. */
    private Long timestamp;
    private NotificationStatus status;

    public Notification() {
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * The type whose name matches the stored one, or null for no or an unknown type.
     */
    public ObjectType getObjectType() {
        for (ObjectType type : ObjectType.values()) {
            if (type.getName().equalsIgnoreCase(objectType)) {
                return type;
            }
        }
        return null;
    }

    public String getObjectSection() {
        return objectSection;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageDescription() {
        return messageDescription;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public NotificationStatus getStatus() {
        return status;
    }

    public void setStatus(NotificationStatus status) {
        this.status = status;
    }

    /**
     * The arrival as "dd-MM-yyyy HH:mm", or "" without a timestamp.
     */
    public String getFormattedDateTime() {
        if (timestamp == null) {
            return "";
        }
        return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(timestamp));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final Notification notification = new Notification();

        public Builder withObjectId(String objectId) {
            notification.objectId = objectId;
            return this;
        }

        public Builder withObjectType(String objectType) {
            notification.objectType = objectType;
            return this;
        }

        public Builder withObjectSection(String objectSection) {
            notification.objectSection = objectSection;
            return this;
        }

        public Builder withMessageTitle(String messageTitle) {
            notification.messageTitle = messageTitle;
            return this;
        }

        public Builder withMessageDescription(String messageDescription) {
            notification.messageDescription = messageDescription;
            return this;
        }

        /**
         * @param timestamp milliseconds since the epoch as text (as stored), or null
         */
        public Builder withTimestamp(String timestamp) {
            notification.timestamp = timestamp == null ? null : Long.valueOf(timestamp);
            return this;
        }

        /**
         * @param statusCode the code of a NotificationStatus ("1", "2" or "3")
         */
        public Builder withStatus(String statusCode) {
            notification.status = NotificationStatus.getByStatusCode(statusCode);
            return this;
        }

        public Notification build() {
            return notification;
        }
    }
}
