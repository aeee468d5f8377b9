package model

/**
 * The four data-usage figures of the about screen, in the order the total_space text shows them.
 * SettingsViewModel fills them with the traffic since the last reload (received, sent) and the
 * counters themselves (received, sent).
 */
data class DeviceInfo(val total: Long, val used: Long, val free: Long, val appData: Long)
