/*
 * Carries a game timer update to send: the timer value, its status, a timestamp and the period
 * number. toJson builds the outgoing JSONObject by hand with org.json. It writes the status as the
 * capitalised string from getStatusString rather than as the enum constant.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.gson.annotations.SerializedName;

import nl.weldeno.slappshot.model.api.nefub.v2.enumeration.GameTimerStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTimerRequestV2 {
    @SerializedName("timer") public long timer;
    /**
     * This GameTimerStatus comes from the enumeration package. It is a different type from the
     * enum nested in GameTimerResponseV2, so values must be mapped between the two.
     */
    @SerializedName("status") public GameTimerStatus status;
    @SerializedName("timestamp") public long timestamp;
    @SerializedName("matchSectionPeriodNumber") public int matchSectionPeriodNumber;

    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    public GameTimerStatus getStatus() {
        return status;
    }

    public void setStatus(GameTimerStatus status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getMatchSectionPeriodNumber() {
        return matchSectionPeriodNumber;
    }

    public void setMatchSectionPeriodNumber(int matchSectionPeriodNumber) {
        this.matchSectionPeriodNumber = matchSectionPeriodNumber;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", getTimestamp());
            jsonObject.put("timer", getTimer());
            jsonObject.put("matchSectionPeriodNumber", getMatchSectionPeriodNumber());
            jsonObject.put("status", getStatusString());
        } catch (JSONException ignored) { }
        return jsonObject;
    }

    /**
     * Maps each status to the same capitalised names the response enum uses. Any other constant
     * falls back to "Initialized".
     */
    public String getStatusString() {
        switch (getStatus()) {
            case INITIALIZED:
                return "Initialized";
            case STOPPED:
                return "Stopped";
            case RUNNING:
                return "Running";
            default:
                return "Initialized";
        }

    }
}
