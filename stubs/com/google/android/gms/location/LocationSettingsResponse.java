// Stand-in for com.google.android.gms.location.LocationSettingsResponse (play-services-location):
// the answer of a settings check that found a location provider on.
package com.google.android.gms.location;

public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }

    @Override
    public String toString() {
        return "LocationSettingsResponse[location on]";
    }
}
