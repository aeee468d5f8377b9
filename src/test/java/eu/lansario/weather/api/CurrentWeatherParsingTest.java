/*
 * JUnit tests that read one current-weather JSON object into CurrentWeatherItemObject with a
 * default Gson. The zra and tlak strings are varied through String.format. The tests check
 * ordinary values, that "<0.1" and "n/a" are softened, and that other text in zra throws
 * NumberFormatException from the parse.
 */
package eu.lansario.weather.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import eu.lansario.weather.currentWeather.CurrentWeatherItemObject;
import java.util.List;
import org.junit.Test;

/** A current-weather response read with the app's own type adapters into its DTOs. */
public class CurrentWeatherParsingTest {
    /**
     * The first %s fills zra (precipitation) and the second fills tlak (pressure).
     */
    private static final String ITEM = "{\"station_id\":\"11520\",\"dt\":1600000000,\"ttt\":21.5,"
            + "\"v_smer\":\"SW\",\"v_rychlost\":4,\"zra\":\"%s\",\"tlak\":\"%s\",\"trb\":12.0,\"rh\":55.0,"
            + "\"fx\":null,\"fm\":null,\"synop_n\":null,\"synop_ww\":null,\"icon_id\":3}";

    /**
     * Wraps the item in brackets and reads it as a list through a TypeToken, since the generic
     * type must survive erasure.
     */
    private static List<CurrentWeatherItemObject> parse(String precipitation, String pressure) {
        return new Gson().fromJson("[" + String.format(ITEM, precipitation, pressure) + "]",
                new TypeToken<List<CurrentWeatherItemObject>>() { }.getType());
    }

    @Test
    public void readsStationValuesThroughTheAdapters() {
        CurrentWeatherItemObject item = parse("1.2", "1013.4").get(0);
        assertEquals("11520", item.getStationId());
        // dt is in seconds, while the timestamp is in milliseconds, so 1600000000 becomes
        // 1600000000000.
        assertEquals(1600000000000L, item.getTimestamp().getTime());
        assertEquals(21.5f, item.getTemperature(), 0f);
        assertEquals(1.2f, item.getPrecipitation(), 0f);
        assertEquals(1013.4f, item.getPressure(), 0.001f);
        assertEquals(Integer.valueOf(3), item.getIcon());
    }

    @Test
    public void traceOfPrecipitationAndBadPressureAreSoftened() {
        // "<0.1" must read as 0, and "n/a" as a null pressure rather than an exception.
        CurrentWeatherItemObject item = parse("<0.1", "n/a").get(0);
        assertEquals(0f, item.getPrecipitation(), 0f);
        assertNull(item.getPressure());
    }

    @Test
    public void otherNonNumericPrecipitationFailsTheParse() {
        assertThrows(NumberFormatException.class, () -> parse("lots", "1000"));
    }
}
