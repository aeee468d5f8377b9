package app.location;

import android.location.Location;
import androidx.annotation.Nullable;

/**
 * One emission of LocationLiveData. A result made from the cached last-known fix is still
 * loading: a fresh fix is on its way. `lastLocation` reads `location`.
 */
public final class LocationResult2 {
    @Nullable private final Location location;
    private final boolean loading;

    public LocationResult2(@Nullable Location location) {
        this(location, false);
    }

    public LocationResult2(@Nullable Location location, boolean loading) {
        this.location = location;
        this.loading = loading;
    }

    @Nullable
    public Location getLocation() {
        return location;
    }

    @Nullable
    public Location getLastLocation() {
        return location;
    }

    public boolean isLoading() {
        return loading;
    }
}
