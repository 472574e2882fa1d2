/*
 * Holds one recently visited object screen, filled field by field through Builder from stored text
 * values. getTimeAgo turns the stored seconds into a localized phrase in the largest whole unit.
 */
package nl.weldeno.slappshot.model.app;

import android.content.Context;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.app.enumeration.ObjectType;

/**
 * A recently visited object screen. The timestamp is in seconds since the epoch, as RecentVisitedDao
 * stores it.
 */
public class RecentVisited {
    private String objectId;
    private ObjectType objectType;
    private String objectName;
    private String objectSection;
    private Long timestamp;

    public String getObjectId() {
        return objectId;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getObjectSection() {
        return objectSection;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setObjectSection(String objectSection) {
        this.objectSection = objectSection;
    }

    /**
     * How long ago the visit was, in the largest whole unit: "5 minuten geleden".
     */
    public String getTimeAgo(Context context) {
        // A missing timestamp, or one in the future, counts as 0 seconds.
        long seconds = timestamp == null ? 0 : Math.max(0, System.currentTimeMillis() / 1000 - timestamp);
        // Units run from largest to smallest, with a month taken as 30 days and a year as 365
        // days. The three arrays are matched by index.
        long[] unitSeconds = {365L * 24 * 3600, 30L * 24 * 3600, 7L * 24 * 3600, 24 * 3600, 3600, 60, 1};
        int[] one = {R.string.yearAgo, R.string.monthAgo, R.string.weekAgo, R.string.dayAgo, R.string.hourAgo, R.string.minuteAgo, R.string.secondAgo};
        int[] more = {R.string.yearsAgo, R.string.monthsAgo, R.string.weeksAgo, R.string.daysAgo, R.string.hoursAgo, R.string.minutesAgo, R.string.secondsAgo};
        // Example: 7300 seconds gives 0 for year down to day and 2 for hour, so hoursAgo is used
        // with 2. Exactly 3600 gives count 1 and hourAgo. At 0 seconds the loop reaches the last
        // unit with count 0 and uses secondsAgo with 0.
        for (int i = 0; i < unitSeconds.length; i++) {
            long count = seconds / unitSeconds[i];
            if (count > 0 || i == unitSeconds.length - 1) {
                return count == 1 ? context.getString(one[i]) : context.getString(more[i], count);
            }
        }
        // Not reached, because the last unit always returns.
        return "";
    }

    public static class Builder {
        private final RecentVisited recentVisited = new RecentVisited();

        public Builder withObjectId(String objectId) {
            recentVisited.objectId = objectId;
            return this;
        }

        /**
         * Takes the type name as ObjectType.getName() gives it, e.g. "PlayingDay".
         */
        public Builder withObjectType(String objectType) {
            // The name is uppercased to match the enum constant, so "PlayingDay" becomes
            // PLAYINGDAY. A null name throws NullPointerException, and an unknown one throws
            // IllegalArgumentException from valueOf.
            recentVisited.objectType = ObjectType.valueOf(objectType.toUpperCase());
            return this;
        }

        public Builder withObjectName(String objectName) {
            recentVisited.objectName = objectName;
            return this;
        }

        public Builder withObjectSection(String objectSection) {
            recentVisited.objectSection = objectSection;
            return this;
        }

        /**
         * Seconds since the epoch as a decimal string; null leaves the timestamp unset.
         */
        public Builder withTimestamp(String timestamp) {
            // Text that is not a whole number throws NumberFormatException here.
            recentVisited.timestamp = timestamp == null ? null : Long.valueOf(timestamp);
            return this;
        }

        public RecentVisited build() {
            return recentVisited;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
