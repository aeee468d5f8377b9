/*
 * Decides whether a task has fresh enough connectivity data, treating the job as finished when
 * either the last location or the stored public IP is recent. execute first checks the last
 * location against the task's location freshness settings. It then parses the stored public IP
 * JSON and compares its timestamp with the task's public IP maximum age. Both outcomes record the
 * execution time, task name and result state before notifying the listener.
 */
package app.connectivity

import org.json.JSONException
import org.json.JSONObject

class FreshLocationOrWifiIpJob(
    private val dateTimeRepository: DateTimeRepository,
    private val locationRepository: LocationRepository,
    private val devicePublicIpRepository: DevicePublicIpRepository,
    jobIdFactory: JobIdFactory
) : JobBase(jobIdFactory) {

    override fun getJobName() =
        "FRESH_LOCATION_OR_WIFI_IP"

    override fun execute(timeOfResult: Long, taskName: String, dataEndpoint: String, recordDataSize: Boolean) {

        super.execute(timeOfResult, taskName, dataEndpoint, recordDataSize)

        val isRecentLocation = locationRepository.getLastLocation().isRecent(
            dateTimeRepository,
            getTaskConfig().freshnessConfig.locationConfig
        )
        val isRecentPublicIp = hasRecentPublicIp(
            devicePublicIpRepository,
            dateTimeRepository
        )

        // An error is reported only when both checks fail; one fresh source is enough to finish.
        if (!isRecentLocation && !isRecentPublicIp) {
            Logger.debug(
                "FreshLocationOrWifiIpJob",
                "[$taskName:$timeOfResult] Does not have a recent location or recent public ip"
            )
            // These fields are assigned before the listener runs, so they already hold this run's
            // values when the listener is called.
            executionTime = timeOfResult
            currentTaskName = taskName
            state = JobStatus.JobResult.ERROR
            this.listener?.onJobComplete(
                getJobName(),
                "[$taskName:$timeOfResult] Does not have a recent location or recent public ip"
            )
        } else {
            Logger.debug(
                "FreshLocationOrWifiIpJob",
                "[$taskName:$timeOfResult] finished with isRecentLocation = $isRecentLocation, isRecentPublicIp = $isRecentPublicIp"
            )
            executionTime = timeOfResult
            currentTaskName = taskName
            state = JobStatus.JobResult.FINISHED
            this.listener?.onJobComplete(getJobName())
        }
    }

    private fun hasRecentPublicIp(
        devicePublicIpRepository: DevicePublicIpRepository,
        dateTimeRepository: DateTimeRepository
    ): Boolean {
        val publicIpJson = devicePublicIpRepository.getPublicIpJson()
        // A blank string means no IP was stored, so it counts as not recent without attempting to
        // parse.
        if (publicIpJson.isBlank()) return false
        return try {
            // A missing "1" object or "time" field raises JSONException, which the catch below
            // turns into false.
            val obj = JSONObject(publicIpJson).get("1") as JSONObject
            val publicIpTime = obj.getLong("time")

            // Example: with maxAgeMs 60000 and a clock of 1000000, a time of 940000 or later
            // passes, while a time of 0 always fails.
            publicIpTime > 0 && publicIpTime >=
                    System.currentTimeMillis() - getTaskConfig().freshnessConfig.publicIpConfig.maxAgeMs
        } catch (exception: JSONException) {
            false
        }
    }
}
