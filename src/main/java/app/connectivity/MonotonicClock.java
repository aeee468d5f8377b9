package app.connectivity;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Reads Android's elapsed-realtime clock, which keeps counting through deep sleep, in nanoseconds
 * or microseconds.
 */
public final class MonotonicClock {

    public MonotonicClock() {}

    public final long elapsedMicros() {
        // The conversion truncates, so 1,999 ns gives 1 µs.
        return TimeUnit.MICROSECONDS.convert(SystemClock.elapsedRealtimeNanos(), TimeUnit.NANOSECONDS);
    }

    public final long elapsedNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
