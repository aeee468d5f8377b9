/*
 * Sends a right-to-be-forgotten request for this device to the backend, off the calling thread.
 * forgetUser reads the stored SDK credentials and schedules sendForgetRequest on the executor; the
 * listener receives the Boolean on whatever thread the executor uses. sendForgetRequest skips the
 * call when the API URL, device id time or client secret is empty. Otherwise it posts a JSON body
 * with client id and secret headers to the forget-me path.
 */
package app.connectivity

import java.util.concurrent.Executor
import org.json.JSONObject

class RightToBeForgottenApi(
    private val executor: Executor,
    private val secureInfoRepository: SdkCredentialsProvider,
    private val commonNetworkUtils: NetworkUtils
) {

    companion object {
        private const val TAG = "RightToBeForgottenApi"
    }

    fun forgetUser(
        deviceIdTime: String,
        packageName: String,
        appVersionCode: Long,
        listener: ResultListener
    ) {
        val sdkCredentials = secureInfoRepository.getCredentials()

        // Null credentials become three empty strings, which the checks in sendForgetRequest treat
        // as not yet initialised.
        val apiUrl: String = sdkCredentials?.apiUrl ?: ""
        val clientId: String = sdkCredentials?.clientId ?: ""
        val clientSecret: String = sdkCredentials?.clientSecret ?: ""
        // Fixed value sent as dc_vrs_code in the request payload.
        val sdkVersionCode = "87.4.0"

        Logger.debug(
            TAG, "forgetUser() called with: \napiUrl = [" + apiUrl +
                    "]\ndeviceIdTime = [" + deviceIdTime + "]\nclientId = [" + clientId +
                    "], \npackageName = [" + packageName +
                    "], \nappVersionCode = [" + appVersionCode +
                    "], \nsdkVersionCode = [" + sdkVersionCode + "]" +
                    ", \nlistener = [" + listener + "]"
        )

        executor.execute {
            listener.onResult(
                sendForgetRequest(
                    deviceIdTime,
                    clientId,
                    clientSecret,
                    packageName,
                    appVersionCode,
                    sdkVersionCode,
                    apiUrl
                )
            )
        }
    }

    private fun sendForgetRequest(
        deviceIdTime: String,
        clientId: String,
        clientSecret: String,
        packageName: String,
        appVersionCode: Long,
        sdkVersionCode: String,
        apiUrl: String
    ): Boolean {
        // Each not-ready case returns true, the same value a successful post gives; false comes
        // only from post itself or from an exception while building or sending the request.
        if (apiUrl.isEmpty()) {
            Logger.debug(TAG, "Calling RTBF too soon: apiUrl is not yet initialised")
            return true
        }

        if (deviceIdTime.isEmpty()) {
            Logger.debug(TAG, "Calling RTBF too soon: deviceIdTime is not set yet")
            return true
        }

        if (clientSecret.isEmpty()) {
            Logger.debug(TAG, "Calling RTBF too soon: clientSecret is not yet initialised")
            return true
        }

        // The path is appended to apiUrl as is, ending with a trailing slash.
        val actionUrl = "$apiUrl/forget-me/"
        return try {
            val payload = JSONObject()
            payload.put("device_id_time", deviceIdTime)
            payload.put("package_name", packageName)
            payload.put("app_vrs_code", appVersionCode)
            payload.put("dc_vrs_code", sdkVersionCode)

            val payloadAsString = payload.toString()

            // The header declares gzip, but post receives the plain JSON string, so any
            // compression depends on post.
            val requestHeader: Map<String, String> = mapOf(
                "Accept" to "*/*",
                "Content-Encoding" to "gzip",
                "X-CLIENT-ID" to clientId,
                "X-CLIENT-SECRET" to clientSecret
            )

            val result = commonNetworkUtils.post(
                actionUrl, requestHeader, payloadAsString
            )
            Logger.debug(TAG, "result: $result")
            result
        } catch (ex: Exception) {
            Logger.exception(TAG, ex)
            false
        }
    }
}
