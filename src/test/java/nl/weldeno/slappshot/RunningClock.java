package nl.weldeno.slappshot;

import android.os.SystemClock;

/**
 * The host's part: under Robolectric the device clock stands still unless a test moves it, but the app (Volley's
 * networkTimeMs) tells a network answer from a cached one by the time it took. This keeps the clock running, 1 ms per
 * real ms at least, as a device's does.
 */
public final class RunningClock {
    private static Thread sTicker;

    public static synchronized void start() {
        if (sTicker != null) return;
        sTicker = new Thread(() -> {
            while (true) {
                SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1);
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "running-clock");
        sTicker.setDaemon(true);
        sTicker.start();
    }
}
