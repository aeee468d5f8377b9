/*
 * Immutable pair of a seconds offset and one float reading, compared and hashed by both fields.
 */
package weather.chart;

public final class DataPoint {
    private final long timeSec;
    private final float value;

    public DataPoint(long timeSec, float value) {
        this.timeSec = timeSec;
        this.value = value;
    }

    public final long getTimeSec() {
        return timeSec;
    }

    public final float getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DataPoint)) {
            return false;
        }
        DataPoint that = (DataPoint) other;
        if (timeSec != that.timeSec) {
            return false;
        }
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, which keeps
        // equals consistent with Float.hashCode below.
        return Float.compare(value, that.value) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the time and the value with multiplier 31.
        return Long.hashCode(timeSec) * 31 + Float.hashCode(value);
    }

    @Override
    public String toString() {
        return "DataPoint(timeSec=" + timeSec + ", value=" + value + ")";
    }
}
