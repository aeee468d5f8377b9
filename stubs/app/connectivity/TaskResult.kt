// Stand-in for the connectivity measurement SDK's base of task results (the SDK is not served
// here): the fields each result names and how it writes itself into a report.
package app.connectivity

import org.json.JSONObject

abstract class TaskResult {
    abstract val id: Long
    abstract val taskId: Long
    abstract val taskName: String
    abstract val jobType: String
    abstract val dataEndpoint: String
    abstract val timeOfResult: Long

    abstract fun populateJson(jsonObject: JSONObject)
}
