package weather.chart;

import app.weather.model.CalbevexEntity;

/**
 * One meteogram to show on its page: the stored image and the display settings it is drawn with.
 * Interactive requests of the chart types are drawn as charts; the others as the image, which the
 * request shows as it was served: at its own size (0 x 0) in the plain style (0).
 */
public final class CalbevexRequest {
    private final CalbevexEntity source;
    private final boolean temperatureVisible;
    private final boolean precipitationVisible;
    private final boolean windVisible;
    private final boolean pressureVisible;
    private final boolean interactive;
    private final boolean sunriseVisible;
    private final boolean animated;
    private final boolean sunshineVisible;

    public CalbevexRequest(CalbevexEntity source, boolean temperatureVisible, boolean precipitationVisible,
                           boolean windVisible, boolean pressureVisible, boolean interactive,
                           boolean sunriseVisible, boolean animated, boolean sunshineVisible) {
        this.source = source;
        this.temperatureVisible = temperatureVisible;
        this.precipitationVisible = precipitationVisible;
        this.windVisible = windVisible;
        this.pressureVisible = pressureVisible;
        this.interactive = interactive;
        this.sunriseVisible = sunriseVisible;
        this.animated = animated;
        this.sunshineVisible = sunshineVisible;
    }

    public CalbevexEntity getSource() {
        return source;
    }

    public boolean isTemperatureVisible() {
        return temperatureVisible;
    }

    public boolean isPrecipitationVisible() {
        return precipitationVisible;
    }

    public boolean isWindVisible() {
        return windVisible;
    }

    public boolean isPressureVisible() {
        return pressureVisible;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public int getImageWidth() {
        return 0;
    }

    public int getImageHeight() {
        return 0;
    }

    public int getImageStyle() {
        return CalbevexEncoder.STYLE_PLAIN;
    }
}
