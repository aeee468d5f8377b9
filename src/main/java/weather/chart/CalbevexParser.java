package weather.chart;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import app.ocr.OcrReader;
import app.weather.model.CalbevexEntity;
import y3.Aladin3DaysChart;
import y3.Aladin8DaysChart;
import y3.Alaef3DaysChart;
import y3.ChartConfig;
import y3.Ecmwf10DaysChart;

/**
 * Reads the series of a meteogram image through {@link BitmapDataParser}: temperature from row 0,
 * cloudiness from row 1 (its layers only on the ALADIN 3-day image), precipitation from row 2,
 * pressure from row 3, wind from row 4 and wind direction from row 5. The scale labels are read
 * by the OCR reader.
 */
public final class CalbevexParser {
    /** Line colour of the temperature in row 0. */
    public static final int TEMPERATURE_COLOR = 0xFFFF0000;
    /** Line colour of the pressure in row 3. */
    public static final int PRESSURE_COLOR = 0xFF0000FF;

    private final OcrReader reader;

    public CalbevexParser(OcrReader reader) {
        this.reader = reader;
    }

    /** Loads the OCR engine; must run before {@link #parse}. */
    public void prepare() {
        reader.prepare();
    }

    @SuppressWarnings("unchecked")
    public CalbevexData parse(Bitmap source, CalbevexEntity entity) {
        CalbevexType type = CalbevexType.fromValue(entity.getModelType());
        ChartConfig config = configFor(type, entity.getStartTime() != null ? entity.getStartTime().getTime() : 0L);
        List<CloudinessDataPoint> cloudiness = BitmapDataParser.parseCloudiness(config, source,
                type == CalbevexType.CALBEVEX_ALADIN_3_DAYS);
        List<DataPoint> temperature = BitmapDataParser.parseTemperatureSeries(reader, config, source, 0, TEMPERATURE_COLOR);
        List<PrecipDataPoint> precipitation = BitmapDataParser.parsePrecipitation(reader, config, source);
        List<DataPoint> pressure = BitmapDataParser.parseTemperatureSeries(reader, config, source, 3, PRESSURE_COLOR);
        WindData wind = BitmapDataParser.parseWindSeries(reader, config, source);
        List<DataPoint> windDirection = BitmapDataParser.parseWindDirection(config, source);
        return new CalbevexData(alignTo(cloudiness, temperature), cloudiness, precipitation,
                alignTo(cloudiness, pressure), wind, alignTo(cloudiness, windDirection));
    }

    /** The image geometry of a meteogram type; an unknown type throws IllegalArgumentException. */
    public static ChartConfig configFor(CalbevexType type, long startMillis) {
        if (type == null) {
            throw new IllegalArgumentException("Unknown meteogram type");
        }
        switch (type) {
            case CALBEVEX_ALADIN_3_DAYS:
                return new Aladin3DaysChart(startMillis);
            case CALBEVEX_ALADIN_8_DAYS:
                return new Aladin8DaysChart();
            case CALBEVEX_ALAEF_3_DAYS:
                return new Alaef3DaysChart();
            default:
                return new Ecmwf10DaysChart();
        }
    }

    /**
     * A line series skips the steps where its colour is hidden; these take the value of the
     * step before (or, at the start, the first value found), so the series has one point per step.
     */
    private static List<DataPoint> alignTo(List<CloudinessDataPoint> steps, List<DataPoint> series) {
        List<DataPoint> aligned = new ArrayList<>(steps.size());
        int next = 0;
        float value = series.isEmpty() ? 0f : series.get(0).getValue();
        for (CloudinessDataPoint step : steps) {
            if (next < series.size() && series.get(next).getTimeSec() == step.getTimeSec()) {
                value = series.get(next++).getValue();
            }
            aligned.add(new DataPoint(step.getTimeSec(), value));
        }
        return aligned;
    }
}
