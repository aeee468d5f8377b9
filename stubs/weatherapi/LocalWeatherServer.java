// Stand-in for the weather web API (its host is nowhere in the code): a local HTTP server that
// answers the app's API requests and image downloads from a data folder.
package weatherapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Stands in for the weather web API that the app reads (its address is not in the code): a small
 * HTTP server on 127.0.0.1 that answers the requests of {@code api.WebService} and the image
 * downloads from a data folder given at start. Paths are those of {@code app.api.ApiUrls}.
 *
 * <pre>
 * GET /api/meteograms?locality=ID    meteograms.json: {"ID": [{typ, fname, dt, base_url}]}, the list of that locality
 * GET /api/radar                     radar.json: [{product, base_url, frames: [{id, dt}]}], frames newest first
 * GET /api/warnings[?region=KEY]     warnings.json: [{key, warnings: [{event: {key, description}, level, text, start, end}]}];
 *                                    with region, that region's object
 * GET /api/textforecast              textforecast.json: [{section_key, section_name, section_forecasts: [...]}]
 * GET /api/precipitation             precipitation.json: {features: [...]}
 * GET /api/precipitation/history?station=ID[&amp;hours=H]
 *                                    precipitation-history.json: [{station: {station_id, ...}, data: [{dt_ts, RR1H...}]}],
 *                                    that station, data within H hours (default 24) of its newest value
 * GET /api/stations                  stations.json: [{station_id, station_name, gps_lat, gps_lon}]
 * GET /api/current                   observations.json: [{station_id, dt, ttt, ...}], the newest reading of each station
 * GET /api/history?station=ID[&amp;hours=H]
 *                                    observations.json, that station's readings within H hours (default 24) of its newest, oldest first
 * GET /any/other/path                the file at that path under the data folder (images)
 * </pre>
 * Times are epoch seconds. A missing data file answers 503, a missing entry or image 404. A data
 * file that is not JSON is answered as it stands, so that a client meets a malformed body.
 */
public class LocalWeatherServer {

    public static final int DEFAULT_PORT = 8089;

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;

    public LocalWeatherServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-weather-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public LocalWeatherServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL to give the app, e.g. http://127.0.0.1:8089 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Usage: LocalWeatherServer DATA_FOLDER [PORT] */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: LocalWeatherServer DATA_FOLDER [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        LocalWeatherServer s = new LocalWeatherServer(new File(args[0]), port).start();
        System.out.println("Weather API from " + new File(args[0]).getAbsolutePath() + " at " + s.getBaseUrl());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            // read as written: a target starting "//" would parse as an authority
            String target = exchange.getRequestURI().toString();
            int mark = target.indexOf('?');
            String path = URLDecoder.decode(mark < 0 ? target : target.substring(0, mark), StandardCharsets.UTF_8)
                    .replaceAll("/{2,}", "/");
            Map<String, String> query = parseQuery(mark < 0 ? null : target.substring(mark + 1));
            answer = "GET".equals(exchange.getRequestMethod()) ? route(path, query) : text(405, "GET only");
        } catch (RuntimeException e) {
            answer = text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer route(String path, Map<String, String> q) throws IOException {
        switch (path) {
            case "/api/meteograms":
                return json("meteograms.json", root -> root.getAsJsonObject().get(required(q, "locality")));
            case "/api/radar":
                return json("radar.json", root -> {
                    for (JsonElement product : root.getAsJsonArray()) {
                        JsonObject p = product.getAsJsonObject();
                        p.add("frames", sortedByTime(p.getAsJsonArray("frames"), "dt", false));
                    }
                    return root;
                });
            case "/api/warnings":
                return json("warnings.json", root -> q.containsKey("region")
                        ? first(root.getAsJsonArray(), r -> q.get("region").equals(r.getAsJsonObject().get("key").getAsString()))
                        : root);
            case "/api/textforecast":
                return data("textforecast.json");
            case "/api/precipitation":
                return data("precipitation.json");
            case "/api/precipitation/history":
                return json("precipitation-history.json", root -> {
                    String station = required(q, "station");
                    JsonElement found = first(root.getAsJsonArray(), h ->
                            station.equals(h.getAsJsonObject().getAsJsonObject("station").get("station_id").getAsString()));
                    if (found == null) return null;
                    JsonObject history = found.getAsJsonObject();
                    history.add("data", window(history.getAsJsonArray("data"), "dt_ts", hours(q)));
                    return history;
                });
            case "/api/stations":
                return data("stations.json");
            case "/api/current":
                return json("observations.json", root -> {
                    Map<String, JsonObject> newest = new HashMap<>();
                    List<String> order = new ArrayList<>();
                    for (JsonElement e : root.getAsJsonArray()) {
                        JsonObject o = e.getAsJsonObject();
                        String id = o.get("station_id").getAsString();
                        JsonObject seen = newest.get(id);
                        if (seen == null) order.add(id);
                        if (seen == null || seen.get("dt").getAsLong() < o.get("dt").getAsLong()) newest.put(id, o);
                    }
                    JsonArray out = new JsonArray();
                    for (String id : order) out.add(newest.get(id));
                    return out;
                });
            case "/api/history":
                return json("observations.json", root -> {
                    String station = required(q, "station");
                    JsonArray readings = new JsonArray();
                    for (JsonElement e : root.getAsJsonArray()) {
                        if (station.equals(e.getAsJsonObject().get("station_id").getAsString())) readings.add(e);
                    }
                    return readings.isEmpty() ? null : window(readings, "dt", hours(q));
                });
            default:
                return file(path.substring(1));
        }
    }

    /** A request this server cannot answer (a missing or bad parameter): 400. */
    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    /** The data file filtered; 404 when the asked entry is missing. */
    private Answer json(String name, Function<JsonElement, JsonElement> filter) throws IOException {
        File f = new File(dataDir, name);
        if (!f.isFile()) return text(503, "no data: " + name);
        String raw = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        JsonElement result;
        try {
            result = filter.apply(JsonParser.parseString(raw));
        } catch (BadRequest e) {
            return text(400, e.getMessage());
        } catch (RuntimeException notJson) {
            // not data this server can read: handed on as it stands
            return new Answer(200, "application/json", raw.getBytes(StandardCharsets.UTF_8));
        }
        if (result == null || result.isJsonNull()) return text(404, "not found");
        return new Answer(200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A data file as it stands. */
    private Answer data(String name) throws IOException {
        return new File(dataDir, name).isFile() ? file(name) : text(503, "no data: " + name);
    }

    private Answer file(String relative) throws IOException {
        File f = new File(dataDir, relative);
        if (relative.contains("..") || !f.isFile()) return text(404, "no " + relative);
        String name = f.getName();
        String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        return new Answer(200, type, Files.readAllBytes(f.toPath()));
    }

    private static Answer text(int status, String message) {
        return new Answer(status, "text/plain", message.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonElement first(JsonArray array, Predicate<JsonElement> test) {
        for (JsonElement e : array) {
            if (test.test(e)) return e;
        }
        return null;
    }

    private static JsonArray sortedByTime(JsonArray array, String key, boolean ascending) {
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        list.sort((a, b) -> {
            int c = Long.compare(a.getAsJsonObject().get(key).getAsLong(), b.getAsJsonObject().get(key).getAsLong());
            return ascending ? c : -c;
        });
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** The entries within the given hours of the newest one, oldest first. */
    private static JsonArray window(JsonArray array, String key, long hours) {
        JsonArray sorted = sortedByTime(array, key, true);
        if (sorted.isEmpty()) return sorted;
        long from = sorted.get(sorted.size() - 1).getAsJsonObject().get(key).getAsLong() - hours * 3600;
        JsonArray out = new JsonArray();
        for (JsonElement e : sorted) {
            if (e.getAsJsonObject().get(key).getAsLong() >= from) out.add(e);
        }
        return out;
    }

    private static long hours(Map<String, String> q) {
        try {
            return q.containsKey("hours") ? Long.parseLong(q.get("hours")) : 24;
        } catch (NumberFormatException e) {
            throw new BadRequest("bad hours: " + q.get("hours"));
        }
    }

    private static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) throw new BadRequest("missing " + name);
        return value;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }
}
