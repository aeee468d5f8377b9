/*
 * Holds the settings screen state: an enabled flag, a logging flag, network traffic figures and
 * one-shot events, all read from or written to SettingsStore on the IO dispatcher. Construction
 * loads the stored flags and computes traffic figures without moving the stored baseline.
 * reloadStats first resets the baseline to the current counters. Switching logging off detaches
 * the file logger and deletes the log file; switching it on attaches the logger again.
 * syncEnabledState inverts the stored enabled flag and reports the new value on two streams.
 */
package app.widget.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.AppUtils
import app.config.FileLogger
import app.config.SingleEventLiveData
import app.settings.SettingsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import model.DeviceInfo
import java.io.File

class SettingsViewModel(
    val application: Application,
    val prefs: SettingsStore,
    val fileLoggingTree: FileLogger
) : ViewModel() {

    private val _enabledState = MutableLiveData<Boolean>()
    private val _statsState = MutableLiveData<DeviceInfo>()
    private val _recordingState = MutableLiveData<Boolean>()
    private val _clearEvents = SingleEventLiveData<Boolean>()
    private val _logCleaner = SingleEventLiveData<Any>()
    private val _debugEvents = SingleEventLiveData<Boolean>()

    val enabledState: LiveData<Boolean> get() = _enabledState
    val statsState: LiveData<DeviceInfo> get() = _statsState
    val recordingState: LiveData<Boolean> get() = _recordingState
    val clearEvents: LiveData<Boolean> get() = _clearEvents
    val logCleaner: LiveData<Any> get() = _logCleaner
    val debugEvents: LiveData<Boolean> get() = _debugEvents

    /**
     * Both loads launch separate coroutines, so the order of their first posts is not fixed.
     */
    init {
        loadInitialState()
        loadStats(false)
    }

    private fun loadInitialState() {
        viewModelScope.launch(Dispatchers.IO) {
            _enabledState.postValue(prefs.isEnabled())
            _recordingState.postValue(prefs.isLoggingEnabled())
        }
    }

    /**
     * Traffic is reported as counter minus stored baseline. For example, 5000 bytes received
     * against a baseline of 3000 gives 2000.
     */
    private fun loadStats(update: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val receivedBytes = AppUtils.getReceivedBytes()
            val sentBytes = AppUtils.getSentBytes()
            // On update the current counters become the new baseline
            if (update) {
                prefs.setReceivedBytesBaseline(receivedBytes)
                prefs.setSentBytesBaseline(sentBytes)
            }
            // The baselines are read back after any write, so with update=true both deltas come
            // out as 0.
            val savedReceived = prefs.getReceivedBytesBaseline()
            val savedSent = prefs.getSentBytesBaseline()
            // If a counter is below its baseline, the delta is negative; nothing here clamps it.
            val deltaReceived = receivedBytes - savedReceived
            val deltaSent = sentBytes - savedSent
            // The deltas come first, then the absolute counter values.
            _statsState.postValue(DeviceInfo(deltaReceived, deltaSent, receivedBytes, sentBytes))
        }
    }

    fun reloadStats() {
        loadStats(true)
    }

    fun setLoggingEnabled(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            prefs.setLoggingEnabled(enabled)
            _recordingState.postValue(enabled)
            // clearEvents receives the same boolean as recordingState, for both enabling and
            // disabling.
            _clearEvents.postValue(enabled)
            if (!enabled) {
                // The file logger is detached before the file at
                // filesDir/logs/weather_debug_log.txt is deleted.
                Logger.removeFileLogger(fileLoggingTree)
                val logFile = File(File(application.filesDir, "logs"), "weather_debug_log.txt")
                if (logFile.exists()) {
                    logFile.delete()
                }
            } else {
                Logger.addFileLogger(fileLoggingTree)
            }
            Logger.debug("Logging enabled: $enabled")
        }
    }

    fun clearLogs() {
        // This only clears the _logCleaner event value; no log file is touched here.
        _logCleaner.clearValue()
    }

    fun syncEnabledState() {
        viewModelScope.launch(Dispatchers.IO) {
            val current = prefs.isEnabled()
            // Each call inverts the stored value. For example, a stored true becomes false, and
            // false is then posted to both enabledState and debugEvents.
            val newState = !current
            prefs.setEnabled(newState)
            _enabledState.postValue(newState)
            _debugEvents.postValue(newState)
        }
    }
}
