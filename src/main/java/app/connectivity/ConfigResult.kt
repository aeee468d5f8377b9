package app.connectivity

/*
* Represents the result of retrieving the config
* Success: The config was successfully retrieved
* Failure: Retrieving the config failed with an exception
*/
sealed class ConfigResult {
    data class Success(val config: SdkConfig) : ConfigResult()
    /**
     * A failed retrieval is returned as a value, not thrown, so callers must handle both cases.
     */
    data class Failure(val exception: Exception) : ConfigResult()
}
