/*
 * Checks the rules the shared model classes keep. GeoBounds includes its edges. GeoPoint survives
 * serialization and the location round trip. MapMode names match exactly. NumberFormatter rounds
 * halves up and writes a decimal point under any default locale. An empty Resource counts as
 * success. Log lines reach a file logger only while it is added.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.analytics.AnalyticsTracker;
import app.config.LocationUtilsKt;
import app.data.Resource;
import app.data.ResourceStatus;
import app.geo.GeoPoint;
import app.settings.MapMode;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import logging.Logger;
import org.junit.Test;
import timber.log.Timber;
import u3.GeoBounds;
import util.NumberFormatter;

/** The conversions and rules that the shared model classes carry for the jobs. */
public class SharedConceptsTest {

    @Test
    public void boundsHoldTheirEdgesButNothingBeyond() {
        // The box spans latitudes 47.7 to 49.6 and longitudes 16.8 to 22.6.
        GeoBounds bounds = new GeoBounds(new GeoPoint(47.7, 16.8), new GeoPoint(49.6, 22.6));
        assertTrue(bounds.contains(new GeoPoint(48.7, 19.4)));
        // A point on the south-east corner is inside, as both ranges include their ends.
        assertTrue(bounds.contains(new GeoPoint(47.7, 22.6)));
        // 49.61 lies just north of the box; 16.79 in the next check lies just west of it.
        assertFalse(bounds.contains(new GeoPoint(49.61, 19.4)));
        assertFalse(bounds.contains(new GeoPoint(48.7, 16.79)));
    }

    @Test
    public void pointSurvivesFragmentArgumentsAndTheLocationRoundTrip() throws Exception {
        GeoPoint point = new GeoPoint(48.15, 17.11);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(point);
        }
        // The test needs the deserialized copy to equal the original point by equals.
        assertEquals(point, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
        assertEquals(point, LocationUtilsKt.toLatLng(point.getLocation()));
    }

    @Test
    public void storedThemeNamesGiveTheirModeAndUnknownOnesNone() {
        assertEquals(MapMode.DARK, MapMode.SELECTOR.fromName("DARK"));
        // Names match by case: lower-case dark gives null.
        assertNull(MapMode.SELECTOR.fromName("dark"));
        assertNull(MapMode.SELECTOR.parse("NIGHT"));
    }

    @Test
    public void numbersRoundHalvesUpAndFormatWithAPointInAnyLocale() {
        Locale before = Locale.getDefault();
        // Germany's locale writes a decimal comma, so formatting with the default locale would
        // give 3,0.
        Locale.setDefault(Locale.GERMANY);
        try {
            // 2.25 times 10 is 22.5, which rounds up to 23, giving 2.3; likewise -22.5 rounds up
            // to -22, giving -2.2.
            assertEquals(2.3, NumberFormatter.round(2.25, 1), 0);
            assertEquals(-2.2, NumberFormatter.round(-2.25, 1), 0);
            assertEquals("3.0", NumberFormatter.INSTANCE.format(3f, 1));
        } finally {
            // Restores the default so later tests do not run under the German locale.
            Locale.setDefault(before);
        }
    }

    @Test
    public void noWarningsIsASuccessWhileAFailureKeepsItsMessage() {
        // An empty list is still a success, not an error.
        Resource<List<String>> empty = Resource.Companion.empty(Collections.emptyList());
        assertEquals(ResourceStatus.SUCCESS, empty.getStatus());
        Resource<Object> failed = Resource.Companion.error("Failed", null);
        assertEquals(ResourceStatus.ERROR, failed.getStatus());
        assertEquals("Failed", failed.getMessage());
    }

    @Test
    public void eventsAndFormattedLinesReachTheFileLoggerUntilItIsRemoved() {
        List<String> lines = new ArrayList<>();
        Timber.Tree fileLogger = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                lines.add(message);
            }
        };
        Logger.INSTANCE.addFileLogger(fileLogger);
        try {
            // The event and the formatted line, with 7 filled into %s, reach the tree while it is
            // added. The info line after removal does not, which leaves two lines.
            new AnalyticsTracker().logEvent("widget_job", null);
            Logger.INSTANCE.log("Config for widget id: %s", 7);
        } finally {
            Logger.INSTANCE.removeFileLogger(fileLogger);
        }
        Logger.INSTANCE.info("after removal");
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).contains("widget_job"));
        assertEquals("Config for widget id: 7", lines.get(1));
    }
}
