/*
 * Holds the four timestamps of one clock-sync exchange. t0 and t3 can be stamped from the local
 * clock in milliseconds, while t1 and t2 are set from numbers or from text. These give the
 * round-trip delay and the clock offset.
 */
package nl.weldeno.slappshot.model.app;

public class NetworkTimeProtocol {

    private long t0;
    private long t1;
    private long t2;
    private long t3;

    public void setT0(long t0) {
        this.t0 = t0;
    }
    public void setT0(String t0) {
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric text, and the
        // other string setters behave the same way.
        this.t0 = Long.parseLong(t0);
    }

    public void setT1(long t1) {
        this.t1 = t1;
    }
    public void setT1(String t1) {
        this.t1 = Long.parseLong(t1);
    }

    public void setT2(long t2) {
        this.t2 = t2;
    }
    public void setT2(String t2) {
        this.t2 = Long.parseLong(t2);
    }

    public void setT3(long t3) {
        this.t3 = t3;
    }
    public void setT3(String t3) {
        this.t3 = Long.parseLong(t3);
    }

    public long getT0() {
        return t0;
    }

    public long getT3() {
        return t3;
    }

    public long getRoundTripDelay() {
        // Elapsed local time minus the time between t1 and t2. For example, t0 1000, t1 1600, t2
        // 1610 and t3 1030 give 30 minus 10, which is 20.
        return (t3-t0) - (t2-t1);
    }

    public long getOffset() {
        // The same example gives (600 + 580) / 2 = 590. Long division truncates toward zero, so an
        // odd sum loses its remainder.
        return ((t1-t0) + (t2-t3)) / 2;
    }

    public void setT0withCurrentTime() {
        setT0(getCurrentTime());
    }

    public void setT3withCurrentTime() {
        setT3(getCurrentTime());
    }

    private long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
