package app.location

import android.content.Context

/**
 * Returns a new instance on each request
 */
abstract class LocationFactory {
    /**
     * Named companion, so Java reaches these as
     * LocationFactory.Factory.createLastLocationFetcher(...).
     */
    companion object Factory {
        fun createLastLocationFetcher(context: Context) = LastLocationFetcher(context)
        fun createSettingsChecker(context: Context) = LocationSettingsChecker(context)
    }
}
