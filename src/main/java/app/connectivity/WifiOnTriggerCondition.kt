/*
 * Lets a task trigger when Wi-Fi matches the configured type: ON requires a connected Wi-Fi
 * network, and any other type requires it to be disconnected.
 */
package app.connectivity

class WifiOnTriggerCondition(
    private val wifiOnTriggerType: WifiOnTriggerType,
    private val dataSource: WifiDataSource
) : TriggerCondition(dataSource) {

    override val triggerState: WifiTriggerState = wifiOnTriggerType.toTriggerState()

    override fun shouldTrigger(task: Task): Boolean =
        if (wifiOnTriggerType == WifiOnTriggerType.ON) dataSource.networkStatus.isWifiConnected()
        else !dataSource.networkStatus.isWifiConnected()
}
