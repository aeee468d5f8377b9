/*
 * Exposes one LiveData of LocationResult2 values, built once per ViewModel from the application
 * context.
 */
package app.widget.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.location.LocationLiveData
import app.location.LocationResult2

class WeatherDataViewModel(
    private val application: Application,
) : ViewModel() {

    val weatherData: LiveData<LocationResult2> = LocationLiveData(application)
}
