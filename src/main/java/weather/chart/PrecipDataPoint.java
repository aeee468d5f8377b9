/*
 * Immutable rain and snow amounts for one time step, keyed by seconds since the chart start, with
 * value-based equality, hashing and text form.
 */
package weather.chart;

public final class PrecipDataPoint {
    private final long timeSec;
    private final float rain;
    private final float snow;

    public PrecipDataPoint(long timeSec, float rain, float snow) {
        this.timeSec = timeSec;
        this.rain = rain;
        this.snow = snow;
    }

    public final float getRain() {
        return rain;
    }

    public final float getSnow() {
        return snow;
    }

    public final long getTimeSec() {
        return timeSec;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PrecipDataPoint)) {
            return false;
        }
        PrecipDataPoint that = (PrecipDataPoint) other;
        if (timeSec != that.timeSec) {
            return false;
        }
        // Checks based on Float.compare let NaN match NaN and keep 0.0 and -0.0 apart, in step
        // with Float.hashCode.
        if (Float.compare(rain, that.rain) != 0) {
            return false;
        }
        return Float.compare(snow, that.snow) == 0;
    }

    @Override
    public int hashCode() {
        // Folds time, rain and snow with multiplier 31, in that order.
        return (Long.hashCode(timeSec) * 31 + Float.hashCode(rain)) * 31 + Float.hashCode(snow);
    }

    @Override
    public String toString() {
        return "PrecipDataPoint(timeSec=" + timeSec + ", rain=" + rain + ", snow=" + snow + ")";
    }
}
