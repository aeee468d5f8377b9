/*
 * Three forecast quantities; a private entries list is built from values().
 */
package weather.chart;

public enum ForecastMetric {
    TEMPERATURE,
    WIND,
    PRESSURE;

    private static final kotlin.enums.EnumEntries lookup = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
