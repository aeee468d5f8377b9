// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location): holds the
// intervals the app sets; the replacement client asks the LocationManager for updates at the
// interval.
package com.google.android.gms.location;

public final class LocationRequest {

    private long interval = 3_600_000L;
    private long fastestInterval = 600_000L;
    private long maxWaitTime;

    /** @deprecated as in the library; use create(). */
    @Deprecated
    public LocationRequest() {
    }

    @Deprecated
    public static LocationRequest create() {
        return new LocationRequest();
    }

    @Deprecated
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    @Deprecated
    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    @Deprecated
    public LocationRequest setMaxWaitTime(long millis) {
        maxWaitTime = millis;
        return this;
    }

    @Deprecated
    public long getInterval() {
        return interval;
    }
}
