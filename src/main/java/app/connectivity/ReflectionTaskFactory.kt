/*
 * Builds a new ServiceStateDetectorImpl on every createTask call, from the three dependencies
 * given at construction.
 */
package app.connectivity

class ReflectionTaskFactory(
    private val nrStateRegexMatcher: NrStateRegexMatcher,
    private val deviceSdk: BuildInfo,
    private val serviceStateParcelMapper: ServiceStateParcelMapper
) {

    fun createTask(): ServiceStateDetector {
        return ServiceStateDetectorImpl(nrStateRegexMatcher, deviceSdk, serviceStateParcelMapper)
    }
}
