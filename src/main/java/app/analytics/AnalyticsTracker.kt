package app.analytics

import android.os.Bundle
import logging.Logger

/**
 * The app's usage events. No analytics service runs here, so each event goes to the Logger.
 */
class AnalyticsTracker {

    fun logEvent(name: String, params: Bundle?) {
        Logger.info("Event %s %s", name, params)
    }

    fun trackEvent(name: String, params: Bundle?) = logEvent(name, params)
}
