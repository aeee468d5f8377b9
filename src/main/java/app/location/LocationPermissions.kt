package app.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import app.config.LocationUtils2

/** The location permissions as the app settings screen asks for and gives them up. */
object LocationPermissions {

    fun hasBackgroundPermission(context: Context): Boolean =
        LocationUtils2.hasBackgroundLocationPermission(context)

    /**
     * Answers true at once when background location is held. Otherwise it opens the app's system
     * settings, the only place where "allow all the time" can be granted, and answers false.
     */
    fun requestLocationPermission(context: Context, onResult: (Boolean) -> Unit) {
        if (hasBackgroundPermission(context)) {
            onResult(true)
            return
        }
        context.startActivity(appSettingsIntent(context))
        onResult(false)
    }

    /**
     * From Android 13 the app gives its location permissions up itself (they go when the process
     * next ends); before that the user removes them in the app's system settings.
     */
    fun revokeLocationPermission(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.revokeSelfPermissionsOnKill(
                listOf(
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        } else {
            context.startActivity(appSettingsIntent(context))
        }
    }

    private fun appSettingsIntent(context: Context) =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
