package app.location

/** The location settings a request needs, checked by [LocationSettingsChecker]. */
data class LocationSettingsRequest2(val locationRequest: LocationRequest2)
