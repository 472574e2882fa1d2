/*
 * Holds a realtime game-timer snapshot mapped by Gson: the remaining time, a status, the epoch at
 * which that status was set, and the current match section with its period number.
 * getCurrentTimeLeft projects the remaining time forward from statusEpoch to a clock reading from
 * the caller and never goes below zero. The nested MatchSection holds a section name and a playing
 * time, and GameTimerTimer holds separate minutes, seconds and milliseconds fields.
 */
package nl.weldeno.slappshot.model.api.nefub.realtime;

import com.google.gson.annotations.SerializedName;

public class GameTimerResponseV2 {

    @SerializedName("timer")
    public long timer;
    @SerializedName("timeLeft")
    public long timeLeft;
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("status")
    public String status;
    @SerializedName("matchSection")
    public MatchSection matchSection;
    @SerializedName("statusEpoch")
    public long statusEpoch;
    @SerializedName("matchSectionPeriodNumber")
    public int matchSectionPeriodNumber;

    public long getTimer() {
        return timer;
    }

    public String getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getMatchSectionPeriodNumber() {
        return matchSectionPeriodNumber;
    }

    public long getStatusEpoch() {
        return statusEpoch;
    }

    public MatchSection getMatchSection() {
        return matchSection;
    }

    public long getCurrentTimeLeft(long currentTimestamp) {
        // The time elapsed since statusEpoch is taken from timeLeft, so the caller's timestamp
        // must use the same unit as statusEpoch and timeLeft. Example: timeLeft 60000, statusEpoch
        // 1000 and currentTimestamp 16000 give 60000 - 15000 = 45000.
        long currentTimeLeft = timeLeft - (currentTimestamp - getStatusEpoch());

        // Once more time has passed than was left, the result is clamped to 0 rather than returned
        // as a negative value.
        if (currentTimeLeft < 0) {
            return 0;
        } else
            return currentTimeLeft;
    }

    public static class GameTimerTimer {

        @SerializedName("minutes")
        public int minutes;
        @SerializedName("seconds")
        public int seconds;
        @SerializedName("milliseconds")
        public int milliseconds;

        public int getMinutes() {
            return minutes;
        }

        public int getSeconds() {
            return seconds;
        }

        public int getMilliseconds() {
            return milliseconds;
        }
    }

    public static class MatchSection {

        @SerializedName("name")
        public String name;
        /**
         * Without SerializedName, Gson maps this field under its own name, playingTimeMs.
         */
        public long playingTimeMs;

        public String getName() {
            return name;
        }

        public long getPlayingTimeMs() {
            return playingTimeMs;
        }
    }
}
