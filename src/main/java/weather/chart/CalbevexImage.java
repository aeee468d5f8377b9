package weather.chart;

import android.graphics.Bitmap;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import y3.ChartConfig;

/**
 * A meteogram image ready to show: the bitmap, the geometry of its type, the meteogram's own time
 * (its start, {@link #getDate()}) and when it was downloaded ({@link #getLastUpdated()}). The
 * charts read the series from the bitmap, which {@link #getSource()} also gives.
 */
public final class CalbevexImage {
    /** How often the meteograms are renewed; an image downloaded longer ago is out of date. */
    public static final long UPDATE_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(2);

    private final Bitmap bitmap;
    private final ChartConfig config;
    private final String modelType;
    private final Date date;
    private final Date lastUpdated;

    public CalbevexImage(Bitmap bitmap, ChartConfig config, String modelType, Date date, Date lastUpdated) {
        this.bitmap = bitmap;
        this.config = config;
        this.modelType = modelType;
        this.date = date;
        this.lastUpdated = lastUpdated;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getSource() {
        return bitmap;
    }

    public ChartConfig getConfig() {
        return config;
    }

    public String getModelType() {
        return modelType;
    }

    public Date getDate() {
        return date;
    }

    public Date getStartTime() {
        return date;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public boolean isUpToDate() {
        return System.currentTimeMillis() - lastUpdated.getTime() < UPDATE_INTERVAL_MILLIS;
    }
}
