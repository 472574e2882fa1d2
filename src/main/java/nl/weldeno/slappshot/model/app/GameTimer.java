/*
 * Carries a snapshot of a game clock: the timer value, its status, a timestamp, the current match
 * section period number and a NetworkTimeProtocol record whose timestamps yield a clock offset and
 * round-trip delay estimate. The accessors only read and write the fields, with no checks.
 */
package nl.weldeno.slappshot.model.app;

import nl.weldeno.slappshot.model.app.enumeration.GameTimerStatus;

public class GameTimer extends GameElement {

    private long timer;
    private GameTimerStatus status;
    private long timestamp;
    private int matchSectionPeriodNumber;

    /**
     * Null until it is set, so callers must check it before asking for an offset or delay.
     */
    private NetworkTimeProtocol networkTimeProtocol;

    public long getTimer() {
        return timer;
    }

    public GameTimerStatus getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getMatchSectionPeriodNumber() {
        return matchSectionPeriodNumber;
    }

    public NetworkTimeProtocol getNetworkTimeProtocol() {
        return networkTimeProtocol;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    public void setStatus(GameTimerStatus status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMatchSectionPeriodNumber(int matchSectionPeriodNumber) {
        this.matchSectionPeriodNumber = matchSectionPeriodNumber;
    }

    public void setNetworkTimeProtocol(NetworkTimeProtocol networkTimeProtocol) {
        this.networkTimeProtocol = networkTimeProtocol;
    }
}
