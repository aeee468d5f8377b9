/*
 * A task result that carries app, SDK, Android and config version details plus a reflection
 * string. populateJson writes these under fixed upper-case keys. Of the overridden identity
 * fields, only timeOfResult is written; id, taskId, taskName, jobType and dataEndpoint are not.
 */
package app.connectivity

import org.json.JSONObject

data class ReflectionResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    private val appVersion: String,
    private val sdkVersionCode: String,
    private val databaseVersionCode: Int,
    private val androidReleaseName: String,
    private val deviceSdkInt: String,
    private val clientVersionCode: Long,
    private val cohortId: String,
    private val configRevision: Int,
    private val configId: Int,
    private val configHash: String,
    private val reflection: String
) : TaskResult() {

    override fun populateJson(jsonObject: JSONObject) {
        jsonObject.put("TIME", timeOfResult)
        jsonObject.put("APP_VRS_CODE", appVersion)
        jsonObject.put("DC_VRS_CODE", sdkVersionCode)
        jsonObject.put("DB_VRS_CODE", databaseVersionCode)
        jsonObject.put("ANDROID_VRS", androidReleaseName)
        jsonObject.put("ANDROID_SDK", deviceSdkInt)
        jsonObject.put("CLIENT_VRS_CODE", clientVersionCode)
        jsonObject.put("COHORT_ID", cohortId)
        jsonObject.put("REPORT_CONFIG_REVISION", configRevision)
        jsonObject.put("REPORT_CONFIG_ID", configId)
        jsonObject.put("CONFIG_HASH", configHash)
        jsonObject.put("REFLECTION", reflection)
    }

    companion object {
        /**
         * Returns a new instance that differs only in id, because data class copy builds a new
         * object and leaves the original unchanged.
         */
        fun copyWithId(result: ReflectionResult, id: Long) = result.copy(id =  id)
    }
}
