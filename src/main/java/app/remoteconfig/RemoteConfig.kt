package app.remoteconfig

import androidx.annotation.XmlRes
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The app's remote settings (Firebase Remote Config); the bundled defaults hold until a fetch brings others. */
class RemoteConfig private constructor(private val config: FirebaseRemoteConfig) {

    fun getBoolean(key: String): Boolean = config.getBoolean(key)

    fun getLong(key: String): Long = config.getLong(key)

    /** Null when the key has no value. */
    fun getString(key: String): String? = config.getString(key).ifEmpty { null }

    /** Loads the defaults from an XML resource; the callback tells whether that succeeded. */
    fun setDefaultsAsync(@XmlRes defaults: Int, callback: (Boolean) -> Unit) {
        config.setDefaultsAsync(defaults).addOnCompleteListener { callback(it.isSuccessful) }
    }

    companion object {
        fun get(): RemoteConfig = RemoteConfig(FirebaseRemoteConfig.getInstance())
    }
}
