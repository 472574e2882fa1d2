/*
 * Notification states, each tied to a string status code, with a static map that turns a code back
 * into its constant.
 */
package nl.weldeno.slappshot.model.app.enumeration;

import java.util.HashMap;
import java.util.Map;

public enum NotificationStatus {
    UNSEEN("1"),
    SEEN_IN_LISTING("2"),
    READ("3");

    /**
     * Filled once by the static block below. That block runs after all constants are constructed,
     * so values() is complete; the keys are "1", "2" and "3".
     */
    private static final Map<String, NotificationStatus> lookup = new HashMap<String, NotificationStatus>();
    static {
        for (NotificationStatus s: NotificationStatus.values()) {
            lookup.put(s.getStatusCode(), s);
        }
    }

    private String statusCode;

    private NotificationStatus(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Plain HashMap lookup, so an unknown or null code yields null rather than throwing.
     */
    public static NotificationStatus getByStatusCode(String statusCode) {
        return lookup.get(statusCode);
    }

    public String getStatusCode() {
        return this.statusCode;
    }
}
