package weather.chart;

import java.util.List;

/** The two series of the wind row: speed, and the gusts drawn as bars ("rain" to its readers). */
public final class WindData {
    private final List<DataPoint> speed;
    private final List<DataPoint> rain;

    public WindData(List<DataPoint> speed, List<DataPoint> rain) {
        this.speed = speed;
        this.rain = rain;
    }

    public List<DataPoint> getSpeed() {
        return speed;
    }

    public List<DataPoint> getRain() {
        return rain;
    }
}
