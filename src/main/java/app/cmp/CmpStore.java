package app.cmp;

import config.CmpConfig;

import com.inmobi.cmp.core.cmpapi.status.CmpStatus;
import com.inmobi.cmp.core.cmpapi.status.DisplayStatus;

import java.util.LinkedHashMap;

/**
 * Store for Consent Management Platform (CMP) state.
 * 
 * This object provides a centralized location for storing and retrieving CMP-related
 * configuration parameters and state information.
 */
public final class CmpStore {
    // The map is created but not kept
    static {
        new LinkedHashMap<>();
    }

    /**
     * Current status of the CMP
     */
    public static CmpStatus status = CmpStatus.LOADING;

    // Only touches the display status; the value is not kept
    static {
        DisplayStatus displayStatus = DisplayStatus.VISIBLE;
    }

    /**
     * CMP configuration
     */
    public static CmpConfig config = null;

    /**
     * Publisher string
     */
    public static String publisherString = null;

    /**
     * Consent string
     */
    public static String consentString = null;

    /**
     * Created after the static fields above. Its methods read and write those static fields, so
     * every instance shares one state.
     */
    public static final CmpStore INSTANCE = new CmpStore();

    /**
     * Returns the current status of the CMP.
     */
    public final CmpStatus getStatus() {
        // Starts as LOADING. There is no setter here; the public field is assigned directly to
        // change it.
        return status;
    }

    /**
     * Sets the CMP configuration.
     */
    public final void setConfig(CmpConfig config) {
        // Writes the shared static field. Passing null clears it, and getConfig then returns null.
        CmpStore.config = config;
    }

    /**
     * Gets the publisher string.
     *
     * @return The publisher string or null if not set
     */
    public final String getPublisherString() {
        return publisherString;
    }

    /**
     * Sets the publisher string.
     */
    public final void setPublisherString(String publisherString) {
        // Shared static state: the last write from any caller wins.
        CmpStore.publisherString = publisherString;
    }

    /**
     * Sets the consent string.
     */
    public final void setConsentString(String consentString) {
        CmpStore.consentString = consentString;
    }

    /**
     * Gets the CMP configuration.
     *
     * @return The CMP configuration or null if not set
     */
    public final CmpConfig getConfig() {
        return config;
    }

    /**
     * Gets the consent string.
     *
     * @return The consent string or null if not set
     */
    public final String getConsentString() {
        return consentString;
    }
}
