/*
 * Loads SDK credentials on first use by parsing the stored secret and caches the first non-null
 * result; while none is stored, each call rereads storage and returns null.
 */
package app.connectivity

class SdkCredentialsProvider(
    private val keyValueRepository: KeyValueRepository,
    private val secrets: Secrets
) {
    private var cachedCredentials: SdkCredentials? = null

    fun getCredentials(): SdkCredentials? {
        cachedCredentials?.let {
            return it
        }

        cachedCredentials = readSecret()?.let {
            secrets.parse(it).credentials
        } ?: cachedCredentials
        return cachedCredentials
    }

    private fun readSecret(): String? = keyValueRepository.getString("sdk_secret", null)
}
