/*
 * Tracks which runtime permission the app still lacks and exposes it to the UI as a permission
 * name and a string resource, and maps warnings from the repository into domain objects. Both
 * permission lookups check the same three permissions in the same order. Creating the view model
 * refreshes warnings if the stored update time is stale. It also posts a hint unless the user has
 * dismissed it, and that dismissal is saved in the settings store.
 */
package app.widget.viewmodel

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import eu.lansario.weather.R
import app.config.LocationUtils2
import app.forecast.WarningsManager
import model.ItemGroup as ItemGroupRecord
import model.ItemRecord
import app.data.Resource
import app.data.ResourceStatus
import app.settings.SettingsStore
import app.warning.CityRepository
import app.warning.RegionWarnings
import app.warning.WarningPeriod
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PermissionViewModel3(
    private val application: Application,
    val prefs: SettingsStore,
    val repository: WarningsManager,
) : ViewModel() {

    private val mutablePermissionMessage = MutableLiveData<String?>()
    val permissionMessage: LiveData<String?> = mutablePermissionMessage

    val permissionTextRes = MutableLiveData<Int?>()

    private fun determinePermissionName(): String? {
        val ctx = application.applicationContext
        // The notification permission only counts as missing on API 33 and above, so on API 32
        // with fine location granted but background denied, the result is
        // ACCESS_BACKGROUND_LOCATION.
        val notiOk = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
            ctx,
            android.Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        if (!notiOk) return android.Manifest.permission.POST_NOTIFICATIONS
        if (!LocationUtils2.hasFineLocationPermission(application)) return android.Manifest.permission.ACCESS_FINE_LOCATION
        if (!LocationUtils2.hasBackgroundLocationPermission(application)) return android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
        return null
    }

    private fun determinePermissionTextRes(): Int? {
        val ctx = application.applicationContext
        val notiOk = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
            ctx,
            android.Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        // Keep this order in step with determinePermissionName so the text shown matches the
        // permission requested.
        if (!notiOk) return R.string.permission_notifications
        if (!LocationUtils2.hasFineLocationPermission(application)) return R.string.permission_location_fine
        if (!LocationUtils2.hasBackgroundLocationPermission(application)) return R.string.permission_location_background
        return null
    }

    // True when more than 10 minutes have passed since the stored timestamp.
    private suspend fun wasNotified(): Boolean {
        val now = System.currentTimeMillis()
        val last = prefs.getWarningsUpdateTime()
        // The minute count is truncated, so a gap of 10 minutes 59 seconds gives 10 and returns
        // false, while 11 minutes returns true.
        return TimeUnit.MILLISECONDS.toMinutes(now - last) > 10L
    }

    // --- Repository data conversion and transformations to LiveData ---
    val repositoryItems
        get() = repository.getLoadingLiveData()

    // Transformation to domain RegionWarnings for UI consumption.
    val mappedResult: LiveData<Resource<ArrayList<RegionWarnings>>> =
        repository.getWarningsLiveData().map { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    val data = ArrayList(resource.data!!.map { dto -> toDomainGroup(dto) })
                    Resource.success(data = data)
                }

                else -> Resource.error(resource.message.toString(), null)
            }
        }

    init {
        loadInitialState()

        viewModelScope.launch(Dispatchers.IO) {
            // Nothing is posted when all permissions are granted.
            determinePermissionName() ?: return@launch
            if (prefs.isPermissionHintDismissed().not()) {
                // postValue is used because this runs on the IO dispatcher.
                permissionTextRes.postValue(determinePermissionTextRes())
            }
        }
    }

    private fun loadInitialState() {
        viewModelScope.launch(Dispatchers.IO) {
            if (wasNotified()) repository.refreshWarnings()
        }
    }

    fun clearPermissionStatus() {
        viewModelScope.launch(Dispatchers.IO) {
            // The dismissal is saved first, so later calls to checkNotificationState and init see
            // it and stop posting the hint.
            prefs.setPermissionHintDismissed(true)
            permissionTextRes.postValue(null)
        }
    }

    fun refreshPermissionTextRes() {
        // This sets the value directly, so it must run on the main thread, and it ignores the
        // dismissal flag.
        permissionTextRes.value = determinePermissionTextRes()
    }

    fun checkPermission() {
        val perm = determinePermissionName()
        if (perm != null) {
            // When nothing is missing, both LiveData keep their earlier values.
            mutablePermissionMessage.value = perm
            permissionTextRes.value = determinePermissionTextRes()
        }
    }

    /**
     * Each field is asserted non-null and throws if absent; the id is the warning id as a string,
     * and the times come from the time values of start and end.
     */
    private fun toDomainItem(dto: ItemRecord) = WarningPeriod(
        id = "${dto.warningId!!}",
        level = dto.level,
        title = dto.title!!,
        text = dto.text!!,
        startTime = dto.start!!.time,
        endTime = dto.end!!.time)

    /**
     * The city code must resolve through CityRepository, or the assertion throws.
     */
    private fun toDomainGroup(dto: ItemGroupRecord) = RegionWarnings(
        CityRepository
            .findCityById(
                dto.meta!!.cityCode!!
            )!!,
        dto.items!!.map { toDomainItem(it) }.toMutableList())

    fun checkNotificationState() {
        viewModelScope.launch(Dispatchers.IO) {
            if (prefs.isPermissionHintDismissed()
                    .not()
            ) permissionTextRes.postValue(determinePermissionTextRes())
        }
    }

    fun refreshRepository() {
        viewModelScope.launch(Dispatchers.IO) {
            // This refreshes right away, without the staleness check that loadInitialState uses.
            repository.refreshWarnings()
        }
    }

}
