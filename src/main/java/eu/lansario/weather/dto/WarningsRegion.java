package eu.lansario.weather.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The warnings of one district, by its key (e.g. "BA").
 */
public class WarningsRegion {

    @SerializedName("key")
    private String key;

    @SerializedName("warnings")
    private List<WarningItem> warnings;

    public String getKey() {
        return key;
    }

    public List<WarningItem> getWarnings() {
        return warnings;
    }
}
