package app.config

import eu.lansario.weather.R

/**
 * Перечисление типов кода погоды и соответствующие значения иконок погоды.
 *
 * @property dayIconRes Значение ресурса для дневной иконки.
 * @property nightIconRes Значение ресурса для ночной иконки.
 */
enum class WeatherIcon(val dayIconRes: Int, val nightIconRes: Int) {

    /**
     * Солнечно.
     */
    SUNNY(R.drawable.weather_sunny, R.drawable.weather_night),

    SUNNY_CLOUDS_FEW(R.drawable.weather_partly_cloudy, R.drawable.weather_partly_night),

    SUNNY_CLOUDS_MANY(R.drawable.weather_windy, R.drawable.weather_wind),

    /**
     * Пасмурно.
     */
    CLOUDY(R.drawable.weather_cloudy, R.drawable.weather_cloudy),

    /**
     * Туман.
     */
    FOGGY(R.drawable.weather_foggy, R.drawable.weather_foggy),

    /**
     * Дождь.
     */
    RAINY_LIGHT(R.drawable.weather_rain_light, R.drawable.weather_rain_light),

    /**
     * Сильный дождь.
     */
    RAINY_HEAVY(R.drawable.weather_rain_heavy, R.drawable.weather_rain_heavy),

    /**
     * Дождь со снегом.
     */
    RAINY_WITH_SNOW(R.drawable.weather_rain_wet, R.drawable.weather_rain_wet),

    /**
     * Снег.
     */
    SNOW(R.drawable.weather_snow_light, R.drawable.weather_snow_light),

    /**
     * Снег, замедленный.
     */
    SNOW_SLOW(R.drawable.weather_snow_light, R.drawable.weather_snow_light),

    SUNNY_CLOUDY_RAIN(R.drawable.weather_partly_rainy, R.drawable.weather_partly_rainy_night),

    SUNNY_CLOUDY_SNOW(R.drawable.weather_partly_snowy, R.drawable.weather_partly_snowy_night),

    STORMY_RAIN(R.drawable.weather_thunder, R.drawable.weather_thunder),

    /**
     * Several entries reuse one drawable for day and night, so isDayTime changes nothing for them.
     */
    STORMY(R.drawable.weather_thunder_storm, R.drawable.weather_thunder_storm);

    companion object {

        /**
         * Возвращает значение ресурса для соответствующего типа погоды.
         *
         * @param iconType Тип иконки погоды.
         */
        fun getIconRes(iconType: Int?, isDayTime: Boolean): Int? {
            // iconType is a 1-based position in declaration order, so 1 maps to SUNNY and 14 to
            // STORMY. Reordering or inserting entries changes which icon every stored code gets.
            // Null, zero, negative or anything above values().size gives null.
            if (iconType == null || iconType <= 0 || iconType > values().size) return null
            return if (isDayTime) values()[iconType - 1].dayIconRes else values()[iconType - 1].nightIconRes
        }
    }
}
