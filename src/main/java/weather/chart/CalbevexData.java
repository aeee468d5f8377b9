package weather.chart;

import java.util.List;

/**
 * The series read from one meteogram image. Every list holds one point per time step, in the
 * same order, so one index addresses the same step in all of them.
 */
public final class CalbevexData {
    private final List<DataPoint> temperature;
    private final List<CloudinessDataPoint> cloudiness;
    private final List<PrecipDataPoint> precipitation;
    private final List<DataPoint> pressure;
    private final WindData auxiliary;
    private final List<DataPoint> windDirection;

    public CalbevexData(List<DataPoint> temperature, List<CloudinessDataPoint> cloudiness,
                        List<PrecipDataPoint> precipitation, List<DataPoint> pressure,
                        WindData auxiliary, List<DataPoint> windDirection) {
        this.temperature = temperature;
        this.cloudiness = cloudiness;
        this.precipitation = precipitation;
        this.pressure = pressure;
        this.auxiliary = auxiliary;
        this.windDirection = windDirection;
    }

    public List<DataPoint> getTemperature() {
        return temperature;
    }

    public List<CloudinessDataPoint> getCloudiness() {
        return cloudiness;
    }

    public List<PrecipDataPoint> getPrecipitation() {
        return precipitation;
    }

    public List<DataPoint> getPressure() {
        return pressure;
    }

    public WindData getAuxiliary() {
        return auxiliary;
    }

    public List<DataPoint> getWindDirection() {
        return windDirection;
    }
}
