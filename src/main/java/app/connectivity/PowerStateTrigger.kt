/*
 * A power-state trigger source that reports its connected and disconnected states and can read the
 * current charging status.
 */
package app.connectivity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

class PowerStateTrigger(private val context: Context) : TriggerDataSource() {

    private val state = WifiTriggers.TriggerType.POWER_STATE_TRIGGER
    private val triggerTypes: List<WifiTriggers.WifiTriggerState> =
        listOf(WifiTriggers.WifiTriggerState.POWER_CONNECTED, WifiTriggers.WifiTriggerState.POWER_DISCONNECTED)

    override fun getType(): WifiTriggers.TriggerType = state

    override fun getData(): List<WifiTriggers.WifiTriggerState> = triggerTypes

    fun isPowerConnected(): Boolean {
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Passing a null receiver returns the last sticky battery intent without subscribing to
        // later broadcasts.
        val batteryStatus = context.registerReceiver(null, intentFilter)
        val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // Only the charging and full states count as connected, so a missing intent (status -1)
        // gives false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL
    }
}
