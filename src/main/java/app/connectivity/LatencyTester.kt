/*
 * Measures, one endpoint at a time, how long opening an HTTP HEAD connection takes, and reports
 * each outcome through an optional listener. testEndpoints runs each probe on its own thread and
 * waits up to the endpoint's timeout; if the probe is still running, its result is marked as timed
 * out. runLatencyTest tags the thread for traffic stats, opens the connection through
 * openConnection, times connect() with the monotonic clock, and copies the status, Location header
 * and latency into the result. Listener callbacks come in order on the caller's thread: starting,
 * one result per endpoint, then the completed list.
 */
package app.connectivity

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Utility class that can test a list of endpoints. You can then listen to the results.
 */
class LatencyTester(
    private val trafficStatsTagger: TrafficStatTagger,
    private val systemClockCompat: MonotonicClock
) {
    interface LatencyListener {
        fun onTestsStarting()
        fun onResult(result: LatencyResult)
        fun onTestsCompleted(results: ArrayList<LatencyResult>)
    }

    private val results: ArrayList<LatencyResult> = ArrayList()

    var listener: LatencyListener? = null


    fun testEndpoints(endpointList: List<Endpoint>) {
        Logger.debug(TAG, "start() called with: endpointList = ${endpointList.map { it.url }}")
        results.clear()
        listener?.onTestsStarting()
        for (endpoint in endpointList) {
            // executing each endpoint separately
            Logger.debug(TAG, "start test for: endpoint = ${endpoint.url}")
            // Starting value for each probe: status 501 and endTime -1 stay unless runLatencyTest
            // replaces them, and both timeouts are copied in as longs.
            var testResult = LatencyResult(
                endpoint.url,
                null,
                endpoint.name,
                501,
                -1L,
                null,
                endpoint.connectTimeout.toLong(),
                endpoint.timeout.toLong()
            )

            val timeoutMillis = endpoint.timeout.toLong()
            // The worker thread writes its result back into testResult, so the value read after
            // the wait is whatever it had stored by then.
            val task = Runnable { testResult = runLatencyTest(testResult, endpoint) }
            val thread = Thread(task)
            Logger.debug(TAG, "Test started for : ${endpoint.url}")
            Logger.debug(TIMEOUT_TAG, "execute() called")
            thread.start()
            // Wait for the test thread at most the endpoint's timeout, interrupting it if still running
            var finished = false
            try {
                // Blocks the caller for at most the endpoint timeout; for example, a timeout of
                // 3000 gives the probe three seconds before it is interrupted, and by
                // Thread.join's contract a timeout of 0 waits with no limit.
                thread.join(timeoutMillis)
                if (thread.isAlive) {
                    thread.interrupt()
                } else {
                    finished = true
                }
            } catch (e: InterruptedException) {
                // Raised if the calling thread itself is interrupted while waiting; finished stays
                // false, so the result below is marked as timed out.
                Logger.warning(TIMEOUT_TAG, e, e.localizedMessage)
            }
            Logger.debug(TIMEOUT_TAG, "execute() returned: $finished")

            if (!finished) { // not finished before exceeding timeout
                testResult = testResult.copy(
                    httpStatusCode = -1,
                    endTime = -1L,
                    errorMessage = "Test terminated due to timeout exceeded."
                )
            }

            Logger.debug(TAG, "Test result received: $testResult")
            results.add(testResult)
            listener?.onResult(testResult)
        }
        Logger.debug(TAG, "Test completed")
        // results is cleared at the start of each call, so this list holds only this call's results.
        listener?.onTestsCompleted(ArrayList(results))
    }

    private fun runLatencyTest(
        result: LatencyResult,
        endpoint: Endpoint
    ): LatencyResult {
        Logger.debug(TAG, "start() called with: endpoint = $endpoint")
        val tag = Thread.currentThread()
        var urlConnection: HttpURLConnection? = null
        try {
            trafficStatsTagger.tag(tag)
            urlConnection = openConnection(endpoint)
            // Only connect() is timed, in microseconds from the monotonic clock; for example,
            // 2,750 µs truncates to 2 ms after toMillis.
            val startTime = systemClockCompat.elapsedMicros()
            urlConnection.connect()
            val withPort = systemClockCompat.elapsedMicros() - startTime
            val latencyInMillis = TimeUnit.MICROSECONDS.toMillis(withPort)

            Logger.debug(TAG, "End results in Milli Seconds: $latencyInMillis")
            // Reading the response code and header sends the request and reads the response after
            // the timing has ended, so endTime covers only connection setup.
            val responseCode = urlConnection.responseCode
            val header: String? = urlConnection.getHeaderField("Location")
            return result.copy(
                localization = header,
                httpStatusCode = responseCode,
                endTime = latencyInMillis
            )
        } catch (exception: Exception) {
            Logger.warning(TAG, exception, "Error testing endpoint = ${endpoint.url}")
            return result.copy(
                errorMessage = exception.localizedMessage
            )
        } finally {
            // Runs on success and on failure, on the same worker thread that applied the tag.
            trafficStatsTagger.untag(tag)
            urlConnection?.disconnect()
        }
    }

    @Throws(IOException::class)
    fun openConnection(endpoint: Endpoint): HttpURLConnection {
        // Only the connect timeout is set here; the overall endpoint timeout is enforced by the
        // join in testEndpoints, not by a read timeout.
        val urlConnection = URL(endpoint.url).openConnection() as HttpURLConnection
        with(urlConnection) {
            // HEAD asks for headers only, and "connection: close" with caching off keeps each
            // probe from reusing an earlier socket or response.
            requestMethod = "HEAD"
            instanceFollowRedirects = endpoint.followRedirects
            connectTimeout = endpoint.connectTimeout
            useCaches = false
            setRequestProperty("connection", "close")
        }

        return urlConnection
    }

    companion object {
        private const val TAG = "HttpHeadLatencyTest"
        private const val TIMEOUT_TAG = "TimeoutHelper"
    }

}
