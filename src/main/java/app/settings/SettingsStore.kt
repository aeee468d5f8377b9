/*
 * Wraps the app's default SharedPreferences in typed, suspendable getters and setters. Each
 * accessor resolves its key from a string resource at call time and delegates to one of the
 * generic getInt/getLong/getString/getBoolean/getStringSet helpers or their set counterparts.
 * Defaults come either from literals or from integer, boolean, string and string-array resources,
 * so a key that has never been written reads as the resource value. Some values are encoded as
 * text: integers as decimal strings, and a GeoPoint as two formatted coordinates joined by ';'.
 * Several getters read another getter's key, so those pairs of names share one stored value.
 */
package app.settings

import eu.lansario.weather.R

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import app.geo.GeoPoint
import radar.RadarProduct

/**
 * Holds only the Application; the preferences object is fetched lazily on first use, so
 * constructing a store does no preference I/O.
 */
class SettingsStore(
    private val application: Application
) {
    /**
     * Null until the first access through preferences; after that it keeps the default
     * SharedPreferences instance for the lifetime of this store.
     */
    private var cachedPrefs: SharedPreferences? = null

    private val preferences: SharedPreferences
        get() {
            // Fills the cache on first use. The !! below cannot fail after this branch, because
            // nothing in this class sets cachedPrefs back to null.
            if (cachedPrefs == null) {
                cachedPrefs = PreferenceManager.getDefaultSharedPreferences(application)
            }
            return cachedPrefs!!
        }

    /**
     * Returns defaultValue when the key is absent. None of these helpers contains a suspension
     * point, so they run entirely on the caller's coroutine dispatcher. A value of another type
     * stored under the same key makes the platform getter throw ClassCastException.
     */
    suspend fun getInt(key: String, defaultValue: Int): Int =
        preferences.getInt(key, defaultValue)

    suspend fun setInt(key: String, value: Int?) {
        // A null value throws NullPointerException before the editor is touched. commit() persists
        // synchronously on the calling thread and returns a success flag, which is not passed back
        // to callers.
        preferences.edit().putInt(key, value!!).commit()
    }

    suspend fun getLong(key: String, defaultValue: Long): Long =
        preferences.getLong(key, defaultValue)

    suspend fun setLong(key: String, value: Long?) {
        // Same rules as setInt: a null value throws before anything is written, and the commit
        // result is dropped.
        preferences.edit().putLong(key, value!!).commit()
    }

    /**
     * A null defaultValue is allowed, so callers get null for a key that was never written.
     */
    suspend fun getString(key: String, defaultValue: String?): String? =
        preferences.getString(key, defaultValue)

    suspend fun setString(key: String, value: String) {
        // Every setter in this class ends in a commit() like this one. A value written here is
        // visible to the next get call, because the platform updates its in-memory map during the
        // commit.
        preferences.edit().putString(key, value).commit()
    }

    suspend fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        preferences.getBoolean(key, defaultValue)

    suspend fun setBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).commit()
    }

    /**
     * Returns the given default set when the key is absent. The nullable return type lets the
     * typed wrappers below decide whether to assert non-null.
     */
    suspend fun getStringSet(key: String, defaultValue: Set<String>): Set<String>? =
        preferences.getStringSet(key, defaultValue)

    suspend fun getCurrentWeatherUpdateTime(): Long =
        getLong(application.getString(R.string.key_1405), 0)

    suspend fun setCurrentWeatherUpdateTime(value: Long) =
        setLong(application.getString(R.string.key_1405), value)

    suspend fun getPrecipitationUpdateTime(): Long =
        getLong(application.getString(R.string.key_1321), 0)

    suspend fun setPrecipitationUpdateTime(value: Long) =
        setLong(application.getString(R.string.key_1321), value)

    /**
     * Absent key reads as 0, like the update-time pairs around it.
     */
    suspend fun getLongSetting3(): Long =
        getLong(application.getString(R.string.key_1327), 0)

    suspend fun setLongSetting3(value: Long) =
        setLong(application.getString(R.string.key_1327), value)

    suspend fun getTextForecastUpdateTime(): Long =
        getLong(application.getString(R.string.key_1401), 0)

    suspend fun setTextForecastUpdateTime(value: Long) =
        setLong(application.getString(R.string.key_1401), value)

    suspend fun getWarningsUpdateTime(): Long =
        getLong(application.getString(R.string.key_1488), 0)

    suspend fun setWarningsUpdateTime(value: Long) =
        setLong(application.getString(R.string.key_1488), value)

    suspend fun getPromoShownTimestamp(): Long =
        getLong(application.getString(R.string.key_1049), 0)

    suspend fun setPromoShownTimestamp(value: Long) =
        setLong(application.getString(R.string.key_1049), value)

    suspend fun getLongSetting7(): Long =
        getLong(application.getString(R.string.key_1446), 0)

    suspend fun setLongSetting7(value: Long) =
        setLong(application.getString(R.string.key_1446), value)

    suspend fun getLongSetting8(): Long =
        getLong(application.getString(R.string.key_1773), 0)

    suspend fun setLongSetting8(value: Long) =
        setLong(application.getString(R.string.key_1773), value)

    suspend fun getLongSetting9(): Long =
        getLong(application.getString(R.string.key_1774), 0)

    suspend fun setLongSetting9(value: Long) =
        setLong(application.getString(R.string.key_1774), value)

    suspend fun getLongSetting10(): Long =
        getLong(application.getString(R.string.key_1776), 0)

    suspend fun setLongSetting10(value: Long) =
        setLong(application.getString(R.string.key_1776), value)

    /**
     * Unlike the other int getters here, the fallback comes from R.integer.default_1057. Changing
     * that resource changes what installs without a stored value see.
     */
    suspend fun getIntSetting1(): Int =
        getInt(
            application.getString(R.string.key_1057),
            application.resources.getInteger(R.integer.default_1057)
        )

    suspend fun setIntSetting1(value: Int) =
        setInt(application.getString(R.string.key_1057), value)

    /**
     * An unset key reads as index 0.
     */
    suspend fun getCalbevexLocationIndex(): Int =
        getInt(application.getString(R.string.key_1064), 0)

    suspend fun setCalbevexLocationIndex(value: Int) =
        setInt(application.getString(R.string.key_1064), value)

    suspend fun getSavedTab(): Int =
        getInt(application.getString(R.string.key_1265), 0)

    suspend fun setSavedTab(value: Int) =
        setInt(application.getString(R.string.key_1265), value)

    /**
     * Incrementing the count takes a get followed by a set. Nothing here combines them into one
     * step, so two concurrent callers can both read the same value.
     */
    suspend fun getAppOpenCount(): Int =
        getInt(application.getString(R.string.key_1403), 0)

    suspend fun setAppOpenCount(value: Int) =
        setInt(application.getString(R.string.key_1403), value)

    /**
     * Reads 0 until the first set, so a caller comparing against a real version code sees any
     * stored code as newer than an unset one.
     */
    suspend fun getLastVersionCode(): Int =
        getInt(application.getString(R.string.key_1450), 0)

    suspend fun setLastVersionCode(value: Int) =
        setInt(application.getString(R.string.key_1450), value)

    suspend fun getIntSetting6(): Int =
        getInt(application.getString(R.string.key_1493), 0)

    suspend fun setIntSetting6(value: Int) =
        setInt(application.getString(R.string.key_1493), value)

    /**
     * No default: returns null until setString1 has been called.
     */
    suspend fun getString1(): String? =
        getString(
            application.getString(R.string.key_1404),
            null
        )

    suspend fun setString1(value: String) =
        setString(application.getString(R.string.key_1404), value)

    suspend fun getString2(): String? =
        getString(
            application.getString(R.string.key_1777),
            null
        )

    suspend fun setString2(value: String) =
        setString(application.getString(R.string.key_1777), value)

    /**
     * The boolean getters down to getBooleanSetting5 default to the literal false and each has a
     * matching setter.
     */
    suspend fun getBooleanSetting1(): Boolean =
        getBoolean(application.getString(R.string.key_1407), false)

    suspend fun setBooleanSetting1(value: Boolean) =
        setBoolean(application.getString(R.string.key_1407), value)

    suspend fun getBooleanSetting2(): Boolean =
        getBoolean(application.getString(R.string.key_1340), false)

    suspend fun setBooleanSetting2(value: Boolean) =
        setBoolean(application.getString(R.string.key_1340), value)

    suspend fun getBooleanSetting3(): Boolean =
        getBoolean(application.getString(R.string.key_1343), false)

    suspend fun setBooleanSetting3(value: Boolean) =
        setBoolean(application.getString(R.string.key_1343), value)

    suspend fun getBooleanSetting4(): Boolean =
        getBoolean(application.getString(R.string.key_1475), false)

    suspend fun setBooleanSetting4(value: Boolean) =
        setBoolean(application.getString(R.string.key_1475), value)

    suspend fun getBooleanSetting5(): Boolean =
        getBoolean(application.getString(R.string.key_1477), false)

    suspend fun setBooleanSetting5(value: Boolean) =
        setBoolean(application.getString(R.string.key_1477), value)

    /**
     * From here the booleans take their fallback from a bool resource named after the key. This
     * one, and several that follow, have no setter in this class.
     */
    suspend fun getBooleanSetting6(): Boolean =
        getBoolean(
            application.getString(R.string.key_1058),
            application.resources.getBoolean(R.bool.default_1058)
        )

    suspend fun getBooleanSetting7(): Boolean =
        getBoolean(
            application.getString(R.string.key_1060),
            application.resources.getBoolean(R.bool.default_1060)
        )

    suspend fun getBooleanSetting8(): Boolean =
        getBoolean(
            application.getString(R.string.key_1061),
            application.resources.getBoolean(R.bool.default_1061)
        )

    suspend fun getBooleanSetting9(): Boolean =
        getBoolean(
            application.getString(R.string.key_1076),
            application.resources.getBoolean(R.bool.default_1076)
        )

    suspend fun getBooleanSetting10(): Boolean =
        getBoolean(
            application.getString(R.string.key_1234),
            application.resources.getBoolean(R.bool.default_1234)
        )

    /**
     * Writes the same key_1234 that getBooleanSetting10 reads with its resource default.
     */
    suspend fun setBooleanSetting10(value: Boolean) =
        setBoolean(application.getString(R.string.key_1234), value)

    suspend fun getCalbevexPreferGps(): Boolean =
        getBoolean(
            application.getString(R.string.key_1050),
            application.resources.getBoolean(R.bool.default_1050)
        )

    suspend fun getBooleanSetting12(): Boolean =
        getBoolean(
            application.getString(R.string.key_1052),
            application.resources.getBoolean(R.bool.default_1052)
        )

    suspend fun getBooleanSetting13(): Boolean =
        getBoolean(
            application.getString(R.string.key_1054),
            application.resources.getBoolean(R.bool.default_1054)
        )

    suspend fun getBooleanSetting14(): Boolean =
        getBoolean(
            application.getString(R.string.key_1055),
            application.resources.getBoolean(R.bool.default_1055)
        )

    suspend fun getBooleanSetting15(): Boolean =
        getBoolean(
            application.getString(R.string.key_1062),
            application.resources.getBoolean(R.bool.default_1062)
        )

    suspend fun getBooleanSetting16(): Boolean =
        getBoolean(
            application.getString(R.string.key_1069),
            application.resources.getBoolean(R.bool.default_1069)
        )

    suspend fun getBooleanSetting17(): Boolean =
        getBoolean(
            application.getString(R.string.key_1074),
            application.resources.getBoolean(R.bool.default_1074)
        )

    suspend fun getBooleanSetting18(): Boolean =
        getBoolean(
            application.getString(R.string.key_1079),
            application.resources.getBoolean(R.bool.default_1079)
        )

    suspend fun getWarningNotifications(): Boolean =
        getBoolean(
            application.getString(R.string.key_1072),
            application.resources.getBoolean(R.bool.default_1072)
        )

    suspend fun getBooleanSetting20(): Boolean =
        getBoolean(
            application.getString(R.string.key_1073),
            application.resources.getBoolean(R.bool.default_1073)
        )

    suspend fun getCalbevexAutoUpdate(): Boolean =
        getBoolean(
            application.getString(R.string.key_1240),
            application.resources.getBoolean(R.bool.default_1240)
        )

    /**
     * Literal default false, with a setter, unlike the resource-backed flags just above.
     */
    suspend fun getWarningsForceUpdate(): Boolean =
        getBoolean(application.getString(R.string.key_1807), false)

    suspend fun setWarningsForceUpdate(value: Boolean) =
        setBoolean(application.getString(R.string.key_1807), value)

    suspend fun getBooleanSetting23(): Boolean =
        getBoolean(
            application.getString(R.string.key_1144),
            application.resources.getBoolean(R.bool.default_1144)
        )

    suspend fun setBooleanSetting23(value: Boolean) =
        setBoolean(application.getString(R.string.key_1144), value)

    suspend fun getBooleanSetting24(): Boolean =
        getBoolean(
            application.getString(R.string.key_1146),
            application.resources.getBoolean(R.bool.default_1146)
        )

    suspend fun setBooleanSetting24(value: Boolean) =
        setBoolean(application.getString(R.string.key_1146), value)

    suspend fun getBooleanSetting25(): Boolean =
        getBoolean(application.getString(R.string.key_1224), false)

    suspend fun setBooleanSetting25(value: Boolean) =
        setBoolean(application.getString(R.string.key_1224), value)

    suspend fun getCalbevexAutoRefresh(): Boolean =
        getBoolean(
            application.getString(R.string.key_1237),
            application.resources.getBoolean(R.bool.default_1237)
        )

    suspend fun setCalbevexAutoRefresh(value: Boolean) =
        setBoolean(application.getString(R.string.key_1237), value)

    suspend fun getBooleanSetting27(): Boolean =
        getBoolean(application.getString(R.string.key_1349), false)

    suspend fun setBooleanSetting27(value: Boolean) =
        setBoolean(application.getString(R.string.key_1349), value)

    /**
     * Write-only within this class: no getter here reads key_1297.
     */
    suspend fun setBooleanSetting28(value: Boolean) =
        setBoolean(application.getString(R.string.key_1297), value)

    /**
     * The !! relies on getStringSet returning the non-null set built from R.array.default_1143
     * whenever the key is missing.
     */
    suspend fun getStringSet1(): Set<String> =
        getStringSet(
            application.getString(R.string.key_1143),
            application.resources.getStringArray(R.array.default_1143).toSet()
        )!!

    suspend fun getString3(): String? =
        getString(
            application.getString(R.string.key_1612),
            null
        )

    suspend fun setString3(value: String) =
        setString(application.getString(R.string.key_1612), value)

    /**
     * The value is kept as text and parsed with toInt(). A stored "15" yields 15, while
     * non-numeric text, whether stored or supplied by default_1610, throws NumberFormatException.
     * The !! relies on the string resource default being non-null.
     */
    suspend fun getIntFromString1(): Int =
        getString(
            application.getString(R.string.key_1610),
            application.getString(R.string.default_1610)
        )!!
            .toInt()

    /**
     * Writes value.toString(), e.g. 15 becomes "15", which is the form getIntFromString1 parses
     * back.
     */
    suspend fun setIntAsString1(value: Int) =
        setString(application.getString(R.string.key_1610), value.toString())

    /**
     * Same text-to-int scheme as getIntFromString1, with its own key and default resource.
     */
    suspend fun getIntFromString2(): Int =
        getString(
            application.getString(R.string.key_1608),
            application.getString(R.string.default_1608)
        )!!
            .toInt()

    suspend fun setIntAsString2(value: Int) =
        setString(application.getString(R.string.key_1608), value.toString())

    /**
     * Same text-to-int scheme, paired with setIntAsString3.
     */
    suspend fun getIntFromString3(): Int =
        getString(
            application.getString(R.string.key_1609),
            application.getString(R.string.default_1609)
        )!!
            .toInt()

    suspend fun setIntAsString3(value: Int) =
        setString(application.getString(R.string.key_1609), value.toString())

    /**
     * Non-null result: an unset key yields the default_1611 string, so the !! only depends on that
     * resource.
     */
    suspend fun getString4(): String =
        getString(
            application.getString(R.string.key_1611),
            application.getString(R.string.default_1611)
        )!!

    suspend fun setString4(value: String) =
        setString(application.getString(R.string.key_1611), value)

    suspend fun getString5(): String? =
        getString(
            application.getString(R.string.key_1694),
            null
        )

    suspend fun setString5(value: String) =
        setString(application.getString(R.string.key_1694), value)

    /**
     * The fallback is default_1611, the same resource getString4 uses, not one named after
     * key_1696. No setter for this key appears here.
     */
    suspend fun getString6(): String =
        getString(
            application.getString(R.string.key_1696),
            application.getString(R.string.default_1611)
        )!!

    /**
     * Paired with setString7; an unset key yields default_1697.
     */
    suspend fun getString7(): String =
        getString(
            application.getString(R.string.key_1697),
            application.getString(R.string.default_1697)
        )!!

    suspend fun setString7(value: String) =
        setString(application.getString(R.string.key_1697), value)

    // Stored as the two coordinates separated by ';'
    suspend fun getGeoPoint(): GeoPoint? {
        // A missing key makes the whole chain null, so the method returns null. A stored
        // "12.5;-3.25" splits into ["12.5", "-3.25"].
        val split = getString(
            application.getString(R.string.key_1671),
            null
        )?.split(";")

        return split?.let { GeoPoint(it[0].toDouble(), it[1].toDouble()) }
    }

    suspend fun setGeoPoint(geoPoint: GeoPoint?) {
        // A null point clears the stored value instead of writing text, so a later getGeoPoint
        // returns null.
        if (geoPoint != null) {
            val formatter: NumberFormat = DecimalFormat(
                "#.####",
                DecimalFormatSymbols.getInstance(Locale.ENGLISH)
            )

            // Produces "latitude;longitude", the layout getGeoPoint splits. Precision beyond four
            // decimals is lost on the round trip.
            setString(
                application.getString(R.string.key_1671),
                formatter.format(geoPoint.latitude) +
                    ';' +
                    formatter.format(geoPoint.longitude)
            )
        } else {
            // putString with a null value removes the key in SharedPreferences, so this goes
            // straight to the editor rather than through setString, whose parameter is non-null.
            preferences
                .edit()
                .putString(
                    application.getString(R.string.key_1671),
                    null
                )
                .commit()
        }
    }

    // Named settings. Where a name is one of the numbered settings above, it reads that one; a
    // setting that a preference screen writes is read under the screen's key.

    private fun key(resId: Int): String = application.getString(resId)

    /**
     * getAppThemeMode reads this same key and setAppThemeMode writes it, so the three names share
     * one stored string, null until first set.
     */
    suspend fun getThemeMode(): String? = getString(key(R.string.prefs_theme_mode_key), null)

    suspend fun getAppThemeMode(): String? = getThemeMode()

    suspend fun setAppThemeMode(value: String) = setString(key(R.string.prefs_theme_mode_key), value)

    suspend fun setLocationConsent(value: Boolean) = setBoolean(key(R.string.settings_key_dark_mode), value)

    /**
     * isLoggingEnabled is an alias for this getter, and setLoggingEnabled writes the same key.
     */
    suspend fun isFileLoggingEnabled(): Boolean = getBoolean(key(R.string.settings_key_file_logging), false)

    suspend fun isLoggingEnabled(): Boolean = isFileLoggingEnabled()

    suspend fun setLoggingEnabled(value: Boolean) = setBoolean(key(R.string.settings_key_file_logging), value)

    suspend fun isEnabled(): Boolean = getBoolean(key(R.string.settings_key_enabled), false)

    suspend fun setEnabled(value: Boolean) = setBoolean(key(R.string.settings_key_enabled), value)

    /**
     * Both byte baselines read 0 until first set.
     */
    suspend fun getReceivedBytesBaseline(): Long = getLong(key(R.string.settings_key_received_bytes), 0)

    suspend fun setReceivedBytesBaseline(value: Long) = setLong(key(R.string.settings_key_received_bytes), value)

    suspend fun getSentBytesBaseline(): Long = getLong(key(R.string.settings_key_sent_bytes), 0)

    suspend fun setSentBytesBaseline(value: Long) = setLong(key(R.string.settings_key_sent_bytes), value)

    /**
     * An unset key reads as version 0.
     */
    suspend fun getLocalitiesVersion(): Int = getInt(key(R.string.settings_key_localities_version), 0)

    suspend fun setLocalitiesVersion(value: Int) = setInt(key(R.string.settings_key_localities_version), value)

    /**
     * Falls back to R.integer.location_id_default. getDefaultLocalityId uses the same resource
     * default under a different key, so both read equal values until either key is written.
     */
    suspend fun getSelectedCalbevexId(): Int =
        getInt(key(R.string.settings_key_selected_calbevex), application.resources.getInteger(R.integer.location_id_default))

    suspend fun setSelectedCalbevexId(value: Int) = setInt(key(R.string.settings_key_selected_calbevex), value)

    suspend fun getDefaultLocalityId(): Int =
        getInt(key(R.string.settings_key_default_locality), application.resources.getInteger(R.integer.location_id_default))

    suspend fun getCalbevexBorders(): Boolean = getBoolean(key(R.string.settings_key_calbevex_borders), false)

    suspend fun getLightningEnabled(): Boolean = getBoolean(key(R.string.settings_key_lightning), false)

    suspend fun setLightningEnabled(value: Boolean) = setBoolean(key(R.string.settings_key_lightning), value)

    /**
     * Reads the same key as getLightningEnabled, so setLightningEnabled controls both.
     */
    suspend fun isLinetOverlayEnabled(): Boolean = getLightningEnabled()

    /**
     * Reads the key that setLastRadarUpdate writes; an unset key gives 0.
     */
    suspend fun getLastRefreshTime(): Long = getLong(key(R.string.settings_key_last_radar_update), 0)

    suspend fun setLastRadarUpdate(value: Long) = setLong(key(R.string.settings_key_last_radar_update), value)

    suspend fun getRadarFramesEnabled(): Boolean = getBoolean(key(R.string.settings_key_radar_frames), false)

    suspend fun setRadarFramesEnabled(value: Boolean) = setBoolean(key(R.string.settings_key_radar_frames), value)

    /**
     * Literal defaults apply until first set: frame count 4, frame size 2 and frame limit 500.
     */
    suspend fun getFrameCount(): Int = getInt(key(R.string.settings_key_frame_count), 4)

    suspend fun setFrameCount(value: Int) = setInt(key(R.string.settings_key_frame_count), value)

    suspend fun getFrameSize(): Int = getInt(key(R.string.settings_key_frame_size), 2)

    suspend fun setFrameSize(value: Int) = setInt(key(R.string.settings_key_frame_size), value)

    suspend fun getFrameLimit(): Int = getInt(key(R.string.settings_key_frame_limit), 500)

    suspend fun setFrameLimit(value: Int) = setInt(key(R.string.settings_key_frame_limit), value)

    /**
     * A stored string wins over the default. The !! needs RadarProduct.PRODUCT_CAPPI_2KM.code to
     * be non-null whenever nothing is stored.
     */
    suspend fun getProductType(): String =
        getString(key(R.string.settings_key_product_type), RadarProduct.PRODUCT_CAPPI_2KM.code)!!

    suspend fun setProductType(value: String) = setString(key(R.string.settings_key_product_type), value)

    suspend fun getMapType(): String? = getString(key(R.string.settings_key_map_type), null)

    suspend fun setMapType(value: String) = setString(key(R.string.settings_key_map_type), value)

    /**
     * Same default code as getProductType but a separate key, pref_appwidget_product. The two
     * settings can therefore diverge once either is written, and no setter for this one appears
     * here.
     */
    suspend fun getRadarProductCode(): String =
        getString(key(R.string.pref_appwidget_product), RadarProduct.PRODUCT_CAPPI_2KM.code)!!

    /**
     * Kept as a string; null until setRadarTimestamp has been called.
     */
    suspend fun getRadarTimestamp(): String? = getString(key(R.string.settings_key_radar_timestamp), null)

    suspend fun setRadarTimestamp(value: String) = setString(key(R.string.settings_key_radar_timestamp), value)

    /**
     * Default comes from R.bool.global_warning_default. getWarnClosestRegion returns this same
     * value.
     */
    suspend fun getShowNotifications(): Boolean =
        getBoolean(key(R.string.settings_show_notification), application.resources.getBoolean(R.bool.global_warning_default))

    /**
     * Uses the same default array as getStringSet1 but a different key, so the two sets match only
     * while both keys are unset. The !! relies on that non-null default.
     */
    suspend fun getSelectedRegionKeys(): Set<String> =
        getStringSet(
            key(R.string.settings_notification_cities),
            application.resources.getStringArray(R.array.default_1143).toSet()
        )!!

    /** The notification screen's switch covers the region the user is in as well. */
    suspend fun getWarnClosestRegion(): Boolean = getShowNotifications()

    /**
     * Literal default false; no setter for it in this class.
     */
    suspend fun getNotifyOnlyAboveLevelOne(): Boolean = getBoolean(key(R.string.settings_key_notify_above_level_one), false)

    /**
     * Write-only within this class: no getter here reads settings_key_update_failed.
     */
    suspend fun setUpdateFailed(value: Boolean) = setBoolean(key(R.string.settings_key_update_failed), value)

    /**
     * Paired with setPermissionHintDismissed; an unset key reads false.
     */
    suspend fun isPermissionHintDismissed(): Boolean = getBoolean(key(R.string.settings_key_permission_hint_dismissed), false)

    suspend fun setPermissionHintDismissed(value: Boolean) =
        setBoolean(key(R.string.settings_key_permission_hint_dismissed), value)

    /** The selected text-forecast locality; the first tab's until one is chosen. */
    suspend fun getForecastLocality(): String? =
        getString(key(R.string.settings_key_forecast_locality), key(R.string.pref_locality_NO00002_key))

    /**
     * Once written, this value replaces the fallback that getForecastLocality substitutes, which
     * is the resolved text of pref_locality_NO00002_key.
     */
    suspend fun setForecastLocality(value: String) = setString(key(R.string.settings_key_forecast_locality), value)

    /**
     * Null until setSortMode has been called.
     */
    suspend fun getSortMode(): String? = getString(key(R.string.settings_key_sort_mode), null)

    suspend fun setSortMode(value: String) = setString(key(R.string.settings_key_sort_mode), value)

    suspend fun getRecentStations(): Boolean = getBoolean(key(R.string.settings_key_recent_stations), false)

    /**
     * getShowLocation returns this same stored boolean, so the two cannot differ.
     */
    suspend fun isCurrentWeatherDarkTheme(): Boolean = getBoolean(key(R.string.settings_key_current_weather_widget_dark), false)

    suspend fun getShowLocation(): Boolean = isCurrentWeatherDarkTheme()

    /**
     * Literal default false; no setter for this key appears here.
     */
    suspend fun isCalbevexDarkTheme(): Boolean = getBoolean(key(R.string.settings_key_calbevex_widget_dark), false)

    /**
     * getCropRadar is an alias for this getter; both read settings_key_radar_crop, false when
     * unset.
     */
    suspend fun isRadarCropEnabled(): Boolean = getBoolean(key(R.string.settings_key_radar_crop), false)

    suspend fun getCropRadar(): Boolean = isRadarCropEnabled()
}
