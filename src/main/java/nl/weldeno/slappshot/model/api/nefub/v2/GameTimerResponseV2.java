/*
 * Models the game timer state received from the API: timeLeft, the statusEpoch it counts from, a
 * timer broken into minutes, seconds and milliseconds, and the current match section.
 * getCurrentTimeLeft combines timeLeft and statusEpoch with a current time supplied by the caller
 * to derive the remaining time. A NetworkTimeProtocol can be attached afterwards through its
 * setter.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.firebase.database.PropertyName;
import com.google.gson.annotations.SerializedName;

import nl.weldeno.slappshot.model.app.NetworkTimeProtocol;

public class GameTimerResponseV2 {
    @SerializedName("timeLeft") public long timeLeft;
    @SerializedName("timer") public GameTimerTimer timer;
    @SerializedName("status") public GameTimerStatus status;
    @SerializedName("statusEpoch") public long statusEpoch;
    @SerializedName("matchSection") public MatchSection matchSection;
    /**
     * Has no annotation, so Gson binds it by its field name. It is attached through
     * setNetworkTimeProtocol.
     */
    public NetworkTimeProtocol networkTimeProtocol;

    public long getTimeLeft() {
        return timeLeft;
    }

    public GameTimerTimer getTimer() {
        return timer;
    }

    public GameTimerStatus getStatus() {
        return status;
    }

    public long getStatusEpoch() {
        return statusEpoch;
    }

    public MatchSection getMatchSection() {
        return matchSection;
    }

    public NetworkTimeProtocol getNetworkTimeProtocol() {
        return networkTimeProtocol;
    }

    /**
     * Joins minutes and seconds with a colon as plain integers, so 12 and 30 give "12:30". A timer
     * must be present.
     */
    public String getTimerLeft() {
        return getTimer().getMinutes() + ":" + getTimer().getSeconds();
    }

    /**
     * Subtracts the time elapsed since statusEpoch from timeLeft and clamps at zero. With timeLeft
     * 600000, statusEpoch 1000 and currentTime 61000 the result is 540000, while currentTime
     * 700000 gives 0. All three values must share one unit, and the status is not consulted.
     */
    public long getCurrentTimeLeft(long currentTime) {
        long result = timeLeft - (currentTime - getStatusEpoch());
        if (result < 0)
            return 0;
        else
            return result;
    }

    public void setNetworkTimeProtocol(NetworkTimeProtocol networkTimeProtocol) {
        this.networkTimeProtocol = networkTimeProtocol;
    }

    public static class GameTimerTimer {
        @SerializedName("minutes") public int minutes;
        @SerializedName("seconds") public int seconds;
        @SerializedName("milliseconds") public int milliseconds;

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

    /**
     * The Firebase and Gson annotations give each constant the same capitalised name. These match
     * the strings GameTimerRequestV2 writes.
     */
    public enum GameTimerStatus {
        @PropertyName("Stopped")
        @SerializedName("Stopped")
        STOPPED,
        @PropertyName("Running")
        @SerializedName("Running")
        RUNNING,
        @PropertyName("Initialized")
        @SerializedName("Initialized")
        INITIALIZED
    }

    public static class MatchSection {
        @SerializedName("name") public String name;

        public String getName() {
            return name;
        }
    }
}
