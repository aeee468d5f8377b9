/*
 * Immutable record of cloud cover for one time step: a seconds offset plus total, low, medium and
 * high values, with field-by-field equality, hashing and text form.
 */
package weather.chart;

public final class CloudinessDataPoint {
    /**
     * Seconds since the chart start, as produced by BitmapDataParser for each column.
     */
    private final long timeSec;
    private final float total;
    private final float low;
    private final float medium;
    private final float high;

    public CloudinessDataPoint(long timeSec, float total, float low, float medium, float high) {
        this.timeSec = timeSec;
        this.total = total;
        this.low = low;
        this.medium = medium;
        this.high = high;
    }

    public final float getHigh() {
        return high;
    }

    public final float getLow() {
        return low;
    }

    public final float getMedium() {
        return medium;
    }

    public final long getTimeSec() {
        return timeSec;
    }

    public final float getTotal() {
        return total;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CloudinessDataPoint)) {
            return false;
        }
        CloudinessDataPoint that = (CloudinessDataPoint) other;
        if (timeSec != that.timeSec) {
            return false;
        }
        // Float.compare makes NaN equal to NaN and tells 0.0 apart from -0.0, which matches
        // Float.hashCode in hashCode.
        if (Float.compare(total, that.total) != 0) {
            return false;
        }
        if (Float.compare(low, that.low) != 0) {
            return false;
        }
        if (Float.compare(medium, that.medium) != 0) {
            return false;
        }
        return Float.compare(high, that.high) == 0;
    }

    @Override
    public int hashCode() {
        // Folds all five fields with multiplier 31 in declaration order, so points that are equal
        // get equal hashes.
        return ((((Long.hashCode(timeSec) * 31 + Float.hashCode(total)) * 31 + Float.hashCode(low)) * 31
                + Float.hashCode(medium)) * 31) + Float.hashCode(high);
    }

    @Override
    public String toString() {
        return "CloudinessDataPoint(timeSec=" + timeSec + ", total=" + total + ", low=" + low
                + ", medium=" + medium + ", high=" + high + ")";
    }
}
