/*
 * Models a push notification payload as parsed by Gson: a top-level "Notification" object holding
 * a "Message" with title and description and a "Screen" with ID, section and type strings. The
 * nested classes are plain holders with getters only, filled by field reflection. Each getter
 * returns null when its key is missing, so callers walking
 * getNotificationPush().getNotificationScreen() must check every level.
 */
package nl.weldeno.slappshot.model.api.slappshot;

import com.google.gson.annotations.SerializedName;

public class NotificationPushMessageResponseV1 {

    @SerializedName("Notification")
    private NotificationPush notificationPush;

    public NotificationPush getNotificationPush() {
        return notificationPush;
    }

    /**
     * Declared non-static, so outside Gson an instance needs an enclosing response object, and the
     * two classes nested below likewise need an enclosing NotificationPush.
     */
    public class NotificationPush {

        @SerializedName("Message")
        private NotificationMessage notificationMessage;
        @SerializedName("Screen")
        private NotificationScreen notificationScreen;

        public NotificationMessage getNotificationMessage() {
            return notificationMessage;
        }

        public NotificationScreen getNotificationScreen() {
            return notificationScreen;
        }

        public class NotificationMessage {
            @SerializedName("Description")
            private String messageDescription;
            @SerializedName("Title")
            private String messageTitle;

            public String getMessageTitle() {
                return messageTitle;
            }

            public String getMessageDescription() {
                return messageDescription;
            }
        }

        public class NotificationScreen {

            @SerializedName("ID")
            private String objectId;
            @SerializedName("Section")
            private String objectSection;
            @SerializedName("Type")
            private String objectType;

            public String getObjectId() {
                return objectId;
            }

            public String getObjectType() {
                return objectType;
            }

            public String getObjectSection() {
                return objectSection;
            }
        }
    }

}
