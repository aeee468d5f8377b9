package weather.chart;

public enum ForecastMetric {
    TEMPERATURE,
    WIND,
    PRESSURE;

    /**
     * Built from values(), so the constants' declaration order is the order passed in.
     */
    private static final l4.a_2 lookup = l4.b_2.a(values());
}
