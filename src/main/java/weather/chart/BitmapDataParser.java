/*
 * Recovers forecast numbers from a rendered chart bitmap by reading pixel colors. Each public
 * parse method forwards to a private extractor. The extractor builds one chart row's rectangle
 * from ChartConfig, trims it by the left and right plot paddings, and visits one pixel column per
 * time step from the chart start to the end of the time span. Within a column it scans downward
 * for exact ARGB color matches and maps the matching row linearly onto a value range; the
 * temperature-style series, precipitation and wind take that range from numbers read by OCR from
 * the axis labels left of the row. Results are lists of DataPoint, CloudinessDataPoint or
 * PrecipDataPoint, or a WindData pair, stamped with seconds since the chart start, and no state
 * survives between calls.
 */
package weather.chart;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import y3.ChartConfig;
import app.ocr.OcrReader;
import util.NumberFormatter;

/**
 * Declared abstract and made only of static methods, so callers use it without creating an
 * instance.
 */
public abstract class BitmapDataParser {
    /**
     * Without isTablet only total is measured from pixels; low stays at its starting 0, and medium
     * and high are forced to 0.
     */
    public static final List parseCloudiness(ChartConfig config, Bitmap bitmap, boolean isTablet) {
        return extractCloudiness(config, bitmap, isTablet);
    }

    /**
     * Columns with no pixel exactly equal to lineColor produce no point, and both axis labels must
     * read as plain integers or Integer.parseInt throws NumberFormatException.
     */
    public static final List parseTemperatureSeries(OcrReader parser, ChartConfig chartConfig, Bitmap bitmap, int rowIndex, int lineColor) {
        return extractSeries(parser, chartConfig, bitmap, rowIndex, lineColor);
    }

    /**
     * Reads the row at index 2 into exactly one PrecipDataPoint per time step.
     */
    public static final List parsePrecipitation(OcrReader parser, ChartConfig chartConfig, Bitmap bitmap) {
        return extractPrecipitation(parser, chartConfig, bitmap);
    }

    /**
     * Reads two series from the row at index 4, both scaled by the same pair of OCR'd labels.
     */
    public static final WindData parseWindSeries(OcrReader parser, ChartConfig chartConfig, Bitmap bitmap) {
        return extractWindSeries(parser, chartConfig, bitmap);
    }

    /**
     * Reads the row at index 5 and maps heights onto 0 to 360 without any OCR.
     */
    public static final List parseWindDirection(ChartConfig chartConfig, Bitmap bitmap) {
        return extractWindDirection(chartConfig, bitmap);
    }

    private static final List extractCloudiness(ChartConfig chartConfig, Bitmap bitmap, boolean isTablet) {
        ArrayList arrayList = new ArrayList();
        // Row index 1: its top is one row height plus one spacing below chartTop, e.g. chartTop
        // 100, rowHeight 80 and spacing 20 give top 200 and bottom 280.
        Rect rect = new Rect(chartConfig.getChartLeft(), chartConfig.getChartTop() + chartConfig.getRowHeight() + chartConfig.getRowSpacing(), chartConfig.getChartLeft() + chartConfig.getChartWidth(), chartConfig.getChartTop() + chartConfig.getRowHeight() + chartConfig.getRowSpacing() + chartConfig.getRowHeight());
        Rect plotRect = new Rect(rect.left + chartConfig.getPlotPaddingLeft(), rect.top, rect.right - chartConfig.getPlotPaddingRight(), rect.bottom);
        // Number of intervals by integer division: a 48 h span with 3 h steps gives 16, and the
        // loop below runs steps 0 through 16, so 17 columns.
        long hours = TimeUnit.MILLISECONDS.toHours(chartConfig.getTimeSpanMillis()) / chartConfig.getStepHours();
        // Spacing comes from the padded plot width, and columns are offset from plotRect.left.
        // When hours is 0 this is Infinity, step 0 times it is NaN, and the int cast gives x = 0.
        float stepWidth = (float) plotRect.width() / hours;
        if (0 <= hours) {
            long step = 0;
            while (true) {
                // The column offset is truncated toward zero: with a plot width of 400 and 16
                // intervals stepWidth is 25.0, so step 3 reads x 75 and the last step reads x 400.
                int x = (int) (step * stepWidth);
                // Timestamp in seconds from the chart start: step 3 with 3 h steps is 9 h, so
                // 32400.
                long seconds = TimeUnit.HOURS.toSeconds(chartConfig.getStepHours() * step);
                int plotHeight = plotRect.height();
                float total = 0.0f;
                float low = 0.0f;
                // medium, high and the four side maxima start at -1, the marker that the fallback
                // after the scan tests for "no pixel seen"; total and low start at 0 and get no
                // fallback.
                float medium = -1.0f;
                float mediumLeft = -1.0f;
                float mediumRight = -1.0f;
                float high = -1.0f;
                float highLeft = -1.0f;
                float highRight = -1.0f;
                // Every row is scanned without an early exit, so each variable ends as the maximum
                // over the whole column, which is the topmost hit because values fall as y grows.
                for (int y = 0; y < plotHeight; y++) {
                    // Five exact colors count toward total; getPixel returns ARGB as a signed int,
                    // hence the negative constants.
                    if (bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -205 || bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -16777216 || bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -52686 || bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -16711936 || bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -16751361) {
                        // total uses the row height and y itself, so the top row gives 100, and y
                        // 40 in an 80 px row gives 50 before rounding.
                        float value = (float) NumberFormatter.round(0.0f + ((chartConfig.getRowHeight() - (y + 0.0f)) / chartConfig.getRowHeight()) * 100, 1);
                        if (value > total) {
                            total = value;
                        }
                    }
                    if (isTablet) {
                        // low, medium and high each take the maximum for one of the colors that
                        // also count toward total.
                        if (bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -52686) {
                            // Layer values use the plot height and y + 1, so the bottom row maps
                            // to 0: with height 80, y 79 gives 0 and y 0 gives 98.75 before
                            // rounding.
                            float value = (float) NumberFormatter.round(0.0f + ((plotRect.height() - (y + 1.0f)) / plotRect.height()) * 100, 1);
                            if (value > low) {
                                low = value;
                            }
                        }
                        if (bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -16711936) {
                            float value = (float) NumberFormatter.round(0.0f + ((plotRect.height() - (y + 1.0f)) / plotRect.height()) * 100, 1);
                            if (value > medium) {
                                medium = value;
                            }
                        }
                        if (bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -16751361) {
                            float value = (float) NumberFormatter.round(0.0f + ((plotRect.height() - (y + 1.0f)) / plotRect.height()) * 100, 1);
                            if (value > high) {
                                high = value;
                            }
                        }
                        // Look up to 8 px to either side of the column for the medium line
                        int mediumOffset = 0;
                        // Offset 0 tests the column itself. At each offset the left pixel is
                        // checked before the right, and the first match that raises its side's
                        // maximum ends the search for this y, so at most one of mediumLeft and
                        // mediumRight changes per row. The last offset tried is 8.
                        while (true) {
                            if (bitmap.getPixel((plotRect.left + x) - mediumOffset, plotRect.top + y) == -16711936) {
                                float value = (float) NumberFormatter.round(0.0f + ((plotRect.height() - (y + 1.0f)) / plotRect.height()) * 100, 1);
                                if (value > mediumLeft) {
                                    mediumLeft = value;
                                    break;
                                }
                            }
                            if (bitmap.getPixel((plotRect.left + x) + mediumOffset, plotRect.top + y) == -16711936) {
                                float value = (float) NumberFormatter.round(0.0f + ((plotRect.height() - (y + 1.0f)) / plotRect.height()) * 100, 1);
                                if (value > mediumRight) {
                                    mediumRight = value;
                                    break;
                                }
                            }
                            if (mediumOffset == 8) {
                                break;
                            } else {
                                mediumOffset++;
                            }
                        }
                        // Same search for the high line
                        int highOffset = 0;
                        while (true) {
                            if (bitmap.getPixel((plotRect.left + x) - highOffset, plotRect.top + y) == -16751361) {
                                float value = (float) NumberFormatter.round(0.0f + ((plotRect.height() - (y + 1.0f)) / plotRect.height()) * 100, 1);
                                if (value > highLeft) {
                                    highLeft = value;
                                    break;
                                }
                            }
                            if (bitmap.getPixel((plotRect.left + x) + highOffset, plotRect.top + y) == -16751361) {
                                float value = (float) NumberFormatter.round(0.0f + ((plotRect.height() - (y + 1.0f)) / plotRect.height()) * 100, 1);
                                if (value > highRight) {
                                    highRight = value;
                                    break;
                                }
                            }
                            if (highOffset == 8) {
                                break;
                            } else {
                                highOffset++;
                            }
                        }
                    }
                }
                // This fallback applies when the column has no medium pixel of its own. If the
                // last point of the list has medium below 10, the result is 0. Otherwise
                // it is the larger side hit (Math.max passes over a single -1). Failing that, it
                // keeps that point's medium when above 90, else 0.
                if (isTablet) {
                    if (medium == -1.0f) {
                        if (arrayList.size() <= 0 || !(((CloudinessDataPoint) CollectionsKt.last(arrayList)).getMedium() < 10.0f)) {
                            if (mediumLeft != -1.0f || mediumRight != -1.0f) {
                                medium = Math.max(mediumLeft, mediumRight);
                            } else if (arrayList.size() > 0 && ((CloudinessDataPoint) CollectionsKt.last(arrayList)).getMedium() > 90.0f) {
                                medium = ((CloudinessDataPoint) CollectionsKt.last(arrayList)).getMedium();
                            } else {
                                medium = 0.0f;
                            }
                        } else {
                            medium = 0.0f;
                        }
                    }
                } else {
                    // Non-tablet columns report medium and high as 0 whatever the pixels show.
                    medium = 0.0f;
                }
                // high uses the same fallback as medium, tested against the previous point's high:
                // with no hit and a previous high of 95 it keeps 95, while a previous high of 5
                // gives 0.
                if (isTablet) {
                    if (high == -1.0f) {
                        if (arrayList.size() <= 0 || !(((CloudinessDataPoint) CollectionsKt.last(arrayList)).getHigh() < 10.0f)) {
                            if (highLeft != -1.0f || highRight != -1.0f) {
                                high = Math.max(highLeft, highRight);
                            } else if (arrayList.size() > 0 && ((CloudinessDataPoint) CollectionsKt.last(arrayList)).getHigh() > 90.0f) {
                                high = ((CloudinessDataPoint) CollectionsKt.last(arrayList)).getHigh();
                            } else {
                                high = 0.0f;
                            }
                        } else {
                            high = 0.0f;
                        }
                    }
                } else {
                    high = 0.0f;
                }
                // One point is appended per step with no skips, so the list holds hours + 1
                // entries in step order; the fallback above relies on this when it reads the last
                // entry as the previous column.
                arrayList.add(new CloudinessDataPoint(seconds, total, low, medium, high));
                // The check comes after the append, so step == hours is processed before the
                // method returns.
                if (step == hours) {
                    return arrayList;
                }
                step++;
            }
        } else {
            return arrayList;
        }
    }

    private static final List extractSeries(OcrReader parser, ChartConfig chartConfig, Bitmap bitmap, int rowIndex, int lineColor) {
        int maxValue;
        int minValue;
        ArrayList arrayList = new ArrayList();
        // Row at rowIndex: each row advances rowHeight + rowSpacing from chartTop, so rowIndex 0
        // starts at chartTop itself.
        Rect rect = new Rect(chartConfig.getChartLeft(), chartConfig.getChartTop() + (chartConfig.getRowHeight() + chartConfig.getRowSpacing()) * rowIndex, chartConfig.getChartLeft() + chartConfig.getChartWidth(), chartConfig.getChartTop() + ((chartConfig.getRowHeight() + chartConfig.getRowSpacing()) * rowIndex) + chartConfig.getRowHeight());
        Rect plotRect = new Rect(rect.left + chartConfig.getPlotPaddingLeft(), rect.top, rect.right - chartConfig.getPlotPaddingRight(), rect.bottom);
        long hours = TimeUnit.MILLISECONDS.toHours(chartConfig.getTimeSpanMillis()) / chartConfig.getStepHours();
        float stepWidth = (float) plotRect.width() / hours;
        // The label anchors sit left of and above the row by the configured offsets; the upper one
        // is read as the scale maximum.
        int labelX = rect.left - chartConfig.getLabelOffsetX();
        int labelY = rect.top - chartConfig.getLabelOffsetY();
        maxValue = Integer.parseInt(parser.readText(new Point(labelX, labelY), bitmap, true));
        // The minimum label is read rowHeight - 1 px below the maximum label, which puts it at the
        // same offset from the row's last pixel row.
        minValue = Integer.parseInt(parser.readText(new Point(labelX, labelY + chartConfig.getRowHeight() + (-1)), bitmap, true));
        if (0 <= hours) {
            long step = 0;
            while (true) {
                int x = (int) (step * stepWidth);
                long seconds = TimeUnit.HOURS.toSeconds(chartConfig.getStepHours() * step);
                int plotHeight = plotRect.height();
                int y = 0;
                // Stops at the first pixel from the top that equals lineColor; if there is none
                // the column adds nothing, so gaps show only through missing timeSec values.
                while (true) {
                    if (y >= plotHeight) {
                        break;
                    }
                    if (bitmap.getPixel(plotRect.left + x, plotRect.top + y) == lineColor) {
                        // Linear map from min to max: min 10, max 30, height 80 and y 39 give 10 +
                        // 40/80 × 20 = 20.0.
                        arrayList.add(new DataPoint(seconds, (float) NumberFormatter.round(minValue + (((plotRect.height() - (y + 1.0f)) / plotRect.height()) * (maxValue - minValue)), 1)));
                        break;
                    }
                    y++;
                }
                if (step == hours) {
                    break;
                }
                step++;
            }
        }
        return arrayList;
    }

    private static final List extractPrecipitation(OcrReader parser, ChartConfig chartConfig, Bitmap bitmap) {
        float maxValue;
        int minValue;
        ArrayList arrayList = new ArrayList();
        Rect rect = new Rect(chartConfig.getChartLeft(), chartConfig.getChartTop() + ((chartConfig.getRowHeight() + chartConfig.getRowSpacing()) * 2), chartConfig.getChartLeft() + chartConfig.getChartWidth(), chartConfig.getChartTop() + ((chartConfig.getRowHeight() + chartConfig.getRowSpacing()) * 2) + chartConfig.getRowHeight());
        Rect plotRect = new Rect(rect.left + chartConfig.getPlotPaddingLeft(), rect.top, rect.right - chartConfig.getPlotPaddingRight(), rect.bottom);
        long hours = TimeUnit.MILLISECONDS.toHours(chartConfig.getTimeSpanMillis()) / chartConfig.getStepHours();
        float stepWidth = (float) plotRect.width() / hours;
        int labelX = rect.left - chartConfig.getLabelOffsetX();
        int top = rect.top;
        try {
            // The top label is read 5 px below the row top and raised by a tenth to form the scale
            // maximum, e.g. 20 becomes 22.
            float topLabel = Float.parseFloat(parser.readText(new Point(labelX, top + 5), bitmap, true));
            maxValue = topLabel + (topLabel / 10);
        } catch (NumberFormatException e) {
            // When that text does not parse, the label 3 px above the top is used without scaling;
            // a second NumberFormatException propagates out of the method.
            maxValue = Float.parseFloat(parser.readText(new Point(labelX, top - 3), bitmap, true));
        }
        // The minimum is read 4 px above the row bottom and truncated to an int, so 0.5 becomes 0.
        minValue = (int) Float.parseFloat(parser.readText(new Point(labelX, rect.bottom - 4), bitmap, true));
        if (0 <= hours) {
            long step = 0;
            // The scan state is reset after each column
            boolean skipTop = false;
            boolean inBar = false;
            float rain = 0.0f;
            float snow = 0.0f;
            while (true) {
                int x = (int) (step * stepWidth);
                long seconds = TimeUnit.HOURS.toSeconds(chartConfig.getStepHours() * step);
                int plotHeight = plotRect.height();
                // Records whether a closing pixel already emitted this column's point, so the code
                // after the scan does not add a second one.
                boolean added = false;
                // The column scan is a small state machine: skipTop hides rows 0 to 24, inBar
                // marks the span after an opening pixel, and rain and snow hold the heights found
                // inside it.
                for (int y = 0; y < plotHeight; y++) {
                    // At y 0, a pixel of color -6908266 (the one that later sets snow) directly
                    // above one of the color that sets rain turns on skipTop.
                    if (y == 0 && (bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -6908266 && bitmap.getPixel(plotRect.left + x, plotRect.top + y + 1) == -16751361)) {
                        skipTop = true;
                    }
                    // At y 25 skipTop is cleared, and the scan starts inside a bar if this pixel
                    // has the rain color, or has the snow color with either color directly below
                    // it.
                    if (y == 25 && skipTop) {
                        if (bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -16751361 || bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -6908266 && (bitmap.getPixel(plotRect.left + x, plotRect.top + y + 1) == -6908266 || bitmap.getPixel(plotRect.left + x, plotRect.top + y + 1) == -16751361)) {
                            inBar = true;
                        }
                        skipTop = false;
                    }
                    if (!skipTop) {
                        // The first pixel of this color opens a bar; rain and snow are collected
                        // only while inBar is true.
                        if (bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -16777216) {
                            if (inBar) {
                                // A second black pixel closes the bar
                                if (rain == 0.0f && snow == 0.0f) {
                                    // If nothing colored was seen inside the bar, rain is read
                                    // from the closing pixel itself: min 0, max 10, height 100 and
                                    // y 60 give 4.0.
                                    rain = (float) NumberFormatter.round(minValue + ((((float) plotRect.height() - y) / plotRect.height()) * (maxValue - minValue)), 1);
                                }
                                // Emitting here and breaking leaves the rest of the column
                                // unscanned and makes this the column's only point.
                                arrayList.add(new PrecipDataPoint(seconds, rain, snow));
                                snow = 0.0f;
                                added = true;
                                inBar = false;
                                rain = 0.0f;
                                break;
                            }
                            inBar = true;
                        }
                        if (inBar) {
                            // rain is set once, from the first rain-colored pixel. A snow value
                            // already found above it becomes only the stacked part, e.g. a snow
                            // top of 6.0 and a rain top of 4.0 leave snow at 2.0.
                            if (bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -16751361 && rain == 0.0f) {
                                rain = (float) NumberFormatter.round(minValue + ((((float) plotRect.height() - y) / plotRect.height()) * (maxValue - minValue)), 1);
                                if (snow != 0.0f) {
                                    snow -= rain;
                                }
                            }
                            // snow is set once, from the first snow-colored pixel; if rain was
                            // found earlier, nothing is subtracted, so snow keeps its full height.
                            if (bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -6908266 && snow == 0.0f) {
                                snow = (float) NumberFormatter.round(minValue + ((((float) plotRect.height() - y) / plotRect.height()) * (maxValue - minValue)), 1);
                            }
                        }
                    }
                }
                // A column with no closing pixel still emits whatever rain and snow it collected,
                // so every step yields exactly one point.
                if (!added) {
                    arrayList.add(new PrecipDataPoint(seconds, rain, snow));
                    skipTop = false;
                    inBar = false;
                    rain = 0.0f;
                    snow = 0.0f;
                }
                if (step == hours) {
                    break;
                }
                step++;
            }
        }
        return arrayList;
    }

    private static final WindData extractWindSeries(OcrReader parser, ChartConfig chartConfig, Bitmap bitmap) {
        int maxValue;
        int minValue;
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        Rect rect = new Rect(chartConfig.getChartLeft(), chartConfig.getChartTop() + ((chartConfig.getRowHeight() + chartConfig.getRowSpacing()) * 4), chartConfig.getChartLeft() + chartConfig.getChartWidth(), chartConfig.getChartTop() + ((chartConfig.getRowHeight() + chartConfig.getRowSpacing()) * 4) + chartConfig.getRowHeight());
        Rect plotRect = new Rect(rect.left + chartConfig.getPlotPaddingLeft(), rect.top, rect.right - chartConfig.getPlotPaddingRight(), rect.bottom);
        long hours = TimeUnit.MILLISECONDS.toHours(chartConfig.getTimeSpanMillis()) / chartConfig.getStepHours();
        float stepWidth = (float) plotRect.width() / hours;
        int labelX = rect.left - chartConfig.getLabelOffsetX();
        int labelY = rect.top - chartConfig.getLabelOffsetY();
        // Both wind series share this maximum and the minimum read below it.
        maxValue = Integer.parseInt(parser.readText(new Point(labelX, labelY), bitmap, true));
        minValue = Integer.parseInt(parser.readText(new Point(labelX, labelY + chartConfig.getRowHeight() + (-1)), bitmap, true));
        // First pass: takes the first pixel from the top with color -16777096; columns without it
        // get 0.0 instead of being skipped, so the list has hours + 1 points.
        if (0 <= hours) {
            long step = 0;
            while (true) {
                int x = (int) (step * stepWidth);
                long seconds = TimeUnit.HOURS.toSeconds(chartConfig.getStepHours() * step);
                int plotHeight = plotRect.height();
                int y = 0;
                while (true) {
                    if (y >= plotHeight) {
                        arrayList.add(new DataPoint(seconds, 0.0f));
                        break;
                    }
                    if (bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -16777096) {
                        arrayList.add(new DataPoint(seconds, (float) NumberFormatter.round(minValue + (((plotRect.height() - (y + 1.0f)) / plotRect.height()) * (maxValue - minValue)), 1)));
                        break;
                    }
                    y++;
                }
                if (step == hours) {
                    break;
                }
                step++;
            }
        }
        // The second pass over the same columns matches either of two other colors and fills the
        // second list, again with 0.0 for columns with no match.
        if (0 <= hours) {
            long step2 = 0;
            while (true) {
                int x2 = (int) (step2 * stepWidth);
                long seconds2 = TimeUnit.HOURS.toSeconds(chartConfig.getStepHours() * step2);
                int plotHeight2 = plotRect.height();
                int y2 = 0;
                while (true) {
                    if (y2 >= plotHeight2) {
                        arrayList2.add(new DataPoint(seconds2, 0.0f));
                        break;
                    }
                    if (bitmap.getPixel(plotRect.left + x2, plotRect.top + y2) == -6684775 || bitmap.getPixel(plotRect.left + x2, plotRect.top + y2) == -16777216) {
                        arrayList2.add(new DataPoint(seconds2, (float) NumberFormatter.round(minValue + (((plotRect.height() - (y2 + 1.0f)) / plotRect.height()) * (maxValue - minValue)), 1)));
                        break;
                    }
                    y2++;
                }
                if (step2 == hours) {
                    break;
                }
                step2++;
            }
        }
        // The first-pass list goes first and the second-pass list second.
        return new WindData(arrayList, arrayList2);
    }

    private static final List extractWindDirection(ChartConfig chartConfig, Bitmap bitmap) {
        ArrayList arrayList = new ArrayList();
        Rect rect = new Rect(chartConfig.getChartLeft(), chartConfig.getChartTop() + ((chartConfig.getRowHeight() + chartConfig.getRowSpacing()) * 5), chartConfig.getChartLeft() + chartConfig.getChartWidth(), chartConfig.getChartTop() + ((chartConfig.getRowHeight() + chartConfig.getRowSpacing()) * 5) + chartConfig.getRowHeight());
        Rect plotRect = new Rect(rect.left + chartConfig.getPlotPaddingLeft(), rect.top, rect.right - chartConfig.getPlotPaddingRight(), rect.bottom);
        long hours = TimeUnit.MILLISECONDS.toHours(chartConfig.getTimeSpanMillis()) / chartConfig.getStepHours();
        float stepWidth = (float) plotRect.width() / hours;
        if (0 <= hours) {
            long step = 0;
            while (true) {
                int x = (int) (step * stepWidth);
                long seconds = TimeUnit.HOURS.toSeconds(chartConfig.getStepHours() * step);
                int plotHeight = plotRect.height();
                for (int y = 0; y < plotHeight; y++) {
                    // Direction uses y + 2 and a fixed 0 to 360 range: height 72 and y 34 give (72
                    // - 36)/72 × 360 = 180.0. Columns without this color add no point.
                    if (bitmap.getPixel(plotRect.left + x, plotRect.top + y) == -52686) {
                        arrayList.add(new DataPoint(seconds, (float) NumberFormatter.round(0.0f + (plotRect.height() - (y + 2.0f)) / plotRect.height() * 360.0f, 1)));
                        break;
                    }
                }
                if (step == hours) {
                    break;
                }
                step++;
            }
        }
        return arrayList;
    }
}
