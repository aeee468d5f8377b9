/*
 * Keeps a mutable list of current weather items together with a Date that formatTime renders as
 * relative text, and reorders that list in place by station name, temperature or distance. sortBy
 * picks the order from a SortingMode, and the comparators live in the nested class and the
 * companion object.
 */
package app.consent.mode

import android.content.Context
import android.location.Location

import app.config.AppUtils
import app.config.distanceBetween
import app.config.toLatLng

import java.io.Serializable
import java.util.Date

import logging.Logger

import app.geo.GeoPoint

class CurrentWeatherList(
    items: MutableList<CurrentWeatherItem>,
    private var time: Date,
) : Serializable, Cloneable {

    /**
     * Only this class can reassign the list, but callers holding it can still change its contents.
     */
    var items: MutableList<CurrentWeatherItem> = items
        private set

    fun formatTime(context: Context): String {
        return AppUtils.formatRelativeTime(context, time.time)
    }

    fun sortBy(sortingMode: SortingMode, location: Location?) {
        when (sortingMode) {
            SortingMode.ALPHABET -> sortByName()
            SortingMode.TEMPERATURE -> sortByTemperature()
            // Without a location the list keeps its current order and only a log entry is written.
            SortingMode.DISTANCE -> if (location != null) {
                sortByDistance(location.toLatLng())
            } else {
                Logger.log("No location, cannot be sorted by distance")
            }
        }
    }

    private fun sortByName() {
        if (items.size > 1) {
            items.sortWith(StationNameComparator())
        }
    }

    private fun sortByTemperature() {
        // Descending: item2 is compared to item1, so 12.0 sorts before 5.0.
        items.sortWith { item1: CurrentWeatherItem, item2: CurrentWeatherItem ->
            compareTemperature(item1, item2)
        }
    }

    fun sortByDistance(myPos: GeoPoint) {
        items.sortWith { item1, item2 ->
            compareByDistance(myPos, item1, item2)
        }
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the same items list and Date.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    class StationNameComparator : Comparator<CurrentWeatherItem> {
        override fun compare(o1: CurrentWeatherItem, o2: CurrentWeatherItem): Int {
            return compareValues(o1.stationSortableName, o2.stationSortableName)
        }
    }

    companion object {
        private fun compareTemperature(item1: CurrentWeatherItem, item2: CurrentWeatherItem): Int {
            return item2.temperature.compareTo(item1.temperature)
        }

        private fun compareByDistance(
            myPos: GeoPoint,
            item1: CurrentWeatherItem,
            item2: CurrentWeatherItem
        ): Int {
            val dist1 = item1.location.distanceBetween(myPos)
            val dist2 = item2.location.distanceBetween(myPos)
            return dist1.compareTo(dist2)
        }
    }
}
