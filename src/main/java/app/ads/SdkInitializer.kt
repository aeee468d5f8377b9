/*
 * Starts the AppLovin SDK with MAX as its mediation provider and the SDK key from the app's string
 * resources. Initialization runs asynchronously, and its callback only logs that it finished.
 */
package app.ads

import android.app.Application
import app.settings.SettingsStore
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import eu.lansario.weather.R
import javax.inject.Inject
import logging.Logger

/** Starts the ad SDK (AppLovin MAX) once the user has consented to ads. */
class SdkInitializer @Inject constructor(private val prefs: SettingsStore) {

    fun initializeSdks(application: Application) {
        // The builder takes the SDK key and the application context.
        val config = AppLovinSdkInitializationConfiguration
            .builder(application.getString(R.string.applovin_key), application)
            .setMediationProvider(AppLovinMediationProvider.MAX)
            .build()
        AppLovinSdk.getInstance(application).initialize(config) {
            Logger.info("Ad SDK initialized")
        }
    }
}
