/*
 * Gson fills these fields from the radar JSON by their serialized names: the product, base_url,
 * and a frames array whose entries carry id and dt. The fields have no initial values and the
 * getters return them as parsed, so any key absent from the JSON reads as null, and the list is
 * not copied.
 */
package eu.lansario.weather.dto;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import eu.lansario.weather.api.UtcDateTypeAdapter;

/**
 * Radar product with its frames, newest first; a frame's image is at base url + frame id.
 */
public class RadarMetaData {

    @SerializedName("product")
    private String product;

    @SerializedName("base_url")
    private String baseUrl;

    @SerializedName("frames")
    private List<Frame> radarFrames;

    public String getProduct() {
        return product;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public List<Frame> getRadarFrames() {
        return radarFrames;
    }

    public static class Frame {

        @SerializedName("id")
        private String id;

        /**
         * dt is turned into a Date by UtcDateTypeAdapter, not by Gson's default date parsing.
         */
        @JsonAdapter(UtcDateTypeAdapter.class)
        @SerializedName("dt")
        private Date timestamp;

        public String getId() {
            return id;
        }

        public Date getTimestamp() {
            return timestamp;
        }
    }
}
