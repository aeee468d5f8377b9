package model

/**
 * Settings row of a meteogram widget (`widgetCalbevexData` in WidgetDatabase): the meteogram type,
 * the locality, one location flag and six flags for the rows of the meteogram image. Its writers
 * name the values in several ways, matched by position and type (the settings screen's order:
 * use current location, then the rows 0-5 of the image: temperature, cloud cover, precipitation,
 * pressure, wind speed, wind direction):
 * calbevexType = title; locationId = localityId = refreshInterval;
 * isTemperatureEnabled = useCurrentLocation = showGrid;
 * isPressureEnabled = firstDisplayOption = showWind; isHumidityEnabled = second = showPrecipitation;
 * isWindEnabled = third = showTemperature; isPrecipitationEnabled = fourth = showPressure;
 * isCloudEnabled = fifth = showHumidity; isSnowEnabled = sixth = showClouds.
 * The cached image is named after the type, so `fileName` and getCacheKey() read calbevexType.
 */
class Meteogram2 {
    var id: Int = 0
    var widgetId: Int = 0
    var locationId: Int? = null
    var calbevexType: String? = null
    var isTemperatureEnabled: Boolean = false
    var isPressureEnabled: Boolean = false
    var isHumidityEnabled: Boolean = false
    var isWindEnabled: Boolean = false
    var isPrecipitationEnabled: Boolean = false
    var isCloudEnabled: Boolean = false
    var isSnowEnabled: Boolean = false

    var title: String? by ::calbevexType
    var localityId: Int? by ::locationId
    var refreshInterval: Int
        get() = locationId ?: 0
        set(value) { locationId = value }
    var useCurrentLocation: Boolean by ::isTemperatureEnabled
    var showGrid: Boolean by ::isTemperatureEnabled
    var firstDisplayOption: Boolean by ::isPressureEnabled
    var showWind: Boolean by ::isPressureEnabled
    var secondDisplayOption: Boolean by ::isHumidityEnabled
    var showPrecipitation: Boolean by ::isHumidityEnabled
    var thirdDisplayOption: Boolean by ::isWindEnabled
    var showTemperature: Boolean by ::isWindEnabled
    var fourthDisplayOption: Boolean by ::isPrecipitationEnabled
    var showPressure: Boolean by ::isPrecipitationEnabled
    var fifthDisplayOption: Boolean by ::isCloudEnabled
    var showHumidity: Boolean by ::isCloudEnabled
    var sixthDisplayOption: Boolean by ::isSnowEnabled
    var showClouds: Boolean by ::isSnowEnabled

    val fileName: String? get() = calbevexType

    fun getCacheKey(): String? = calbevexType
}
