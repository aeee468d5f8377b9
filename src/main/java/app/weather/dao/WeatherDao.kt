package app.weather.dao

import androidx.lifecycle.LiveData

import model.ForecastMeta
import model.ItemGroup
import model.ItemRecord

/**
 * Warnings and their regions. A Kotlin interface, so that fetchForecasts is a suspend function for
 * its Kotlin callers. `all` reads observeForecasts.
 */
interface WeatherDao {

    fun observeForecasts(): LiveData<List<ItemRecord>>

    suspend fun fetchForecasts(): List<ItemGroup>

    fun insertForecastMeta(dailyForecast: ForecastMeta): Long

    fun deleteAllForecasts()

    fun insertForecasts(hourlyForecast: List<ItemRecord>)

    fun observeLocalities(): LiveData<List<ItemGroup>>

    fun deleteAllLocalities()

    val all: LiveData<List<ItemRecord>> get() = observeForecasts()
}
