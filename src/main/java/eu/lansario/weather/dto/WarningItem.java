package eu.lansario.weather.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One warning: its event, level, text and time span in epoch seconds.
 */
public class WarningItem {

    @SerializedName("event")
    private Event event;

    @SerializedName("level")
    private Integer level;

    @SerializedName("text")
    private String text;

    @SerializedName("start")
    private Long startTime;

    @SerializedName("end")
    private Long endTime;

    public Event getEvent() {
        return event;
    }

    public Integer getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    /** The kind of warning: its key (e.g. "BURKA") and description. */
    public static class Event {

        @SerializedName("key")
        private String key;

        @SerializedName("description")
        private String description;

        public String getKey() {
            return key;
        }

        public String getDescription() {
            return description;
        }
    }
}
