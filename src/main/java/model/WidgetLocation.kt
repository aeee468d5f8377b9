package model

/**
 * Settings row of a current-weather widget (`widgetCurrentWeatherData` in WidgetDatabase). The
 * callers name the four flags in several ways, matched by position: closest station = option1 =
 * autoUpdate = save = useCurrentLocation(); details = option2 = favorite = showDewPoint =
 * showSynopN(); wind = option3 = showConds = showWind(); openCalbevex = option4 = enableRefresh =
 * showCalbevex(). `name` and getStationName() read `stationId`.
 */
class WidgetLocation {
    var id: Int = 0
    var widgetId: Int = 0
    var stationId: String? = null
    var isClosestStation: Boolean = false
    var isDetails: Boolean = false
    var isWind: Boolean = false
    var isOpenCalbevex: Boolean = false

    var name: String?
        get() = stationId
        set(value) { stationId = value }

    var option1: Boolean
        get() = isClosestStation
        set(value) { isClosestStation = value }

    var option2: Boolean
        get() = isDetails
        set(value) { isDetails = value }

    var option3: Boolean
        get() = isWind
        set(value) { isWind = value }

    var option4: Boolean
        get() = isOpenCalbevex
        set(value) { isOpenCalbevex = value }

    var autoUpdate: Boolean by ::option1
    var save: Boolean by ::option1
    var favorite: Boolean by ::option2
    var showDewPoint: Boolean by ::option2
    var showConds: Boolean by ::option3
    var enableRefresh: Boolean by ::option4

    fun getStationName(): String? = stationId
    fun useCurrentLocation(): Boolean = isClosestStation
    fun showSynopN(): Boolean = isDetails
    fun showWind(): Boolean = isWind
    fun showCalbevex(): Boolean = isOpenCalbevex
}
