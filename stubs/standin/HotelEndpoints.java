/*
 * Serves hotel lists, localized content files, media files, time-dependent context values and
 * per-POI comments from stubs/data on the shared HTTPS server, each route wrapped by
 * StandInServer.handler; posted comments live only in memory, newest first, and both posting a
 * comment and reading context values need a hotel's password as the bearer token.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the hotels' side of the app's servers: the hotels of a city (myguide.example), the
 * hotels' and cities' content files (content.example), their images (media.example) and the
 * partner context values of a hotel (myguide.example and api.example), and the guests' comments on
 * the POIs (guide.example). It answers from stubs/data (hotels.json, content/, media/) and keeps
 * the comments that clients post.
 */
public final class HotelEndpoints {
    static final ZoneId HOTEL_TIME = ZoneId.of("Europe/Zurich");
    // The hotels' clock (a test may set the hour)
    public static Clock clock = Clock.system(HOTEL_TIME);

    // The comments posted on each POI, newest first
    static final Map<String, List<JsonObject>> comments = new ConcurrentHashMap<>();
    private static final AtomicInteger commentIds = new AtomicInteger();

    private HotelEndpoints() {
    }

    static void register(HttpsServer https) {
        https.createContext("/rest/datapub/mobhotels/", StandInServer.handler(HotelEndpoints::hotels));
        https.createContext("/static/mtg/output/", StandInServer.handler(HotelEndpoints::content));
        https.createContext("/pub/", StandInServer.handler(HotelEndpoints::media));
        https.createContext("/rest/partner/contextvalues/", StandInServer.handler(HotelEndpoints::contextValues));
        https.createContext("/rest/comments/", StandInServer.handler(HotelEndpoints::comments));
    }

    private static JsonObject hotel(String id) throws IOException {
        for (JsonElement hotel : StandInServer.data("hotels.json").getAsJsonArray("hotels")) {
            if (hotel.getAsJsonObject().get("id").getAsString().equals(id)) {
                return hotel.getAsJsonObject();
            }
        }
        return null;
    }

    // GET /rest/datapub/mobhotels/<cityId>: {"hotels": [the city's hotels, without their context values]}
    private static void hotels(HttpExchange exchange) throws IOException {
        String city = StandInServer.lastSegment(exchange);
        JsonArray hotels = new JsonArray();
        for (JsonElement element : StandInServer.data("hotels.json").getAsJsonArray("hotels")) {
            JsonObject hotel = element.getAsJsonObject().deepCopy();
            if (hotel.get("cityId").getAsString().equals(city)) {
                hotel.remove("contextValues");
                hotels.add(hotel);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("hotels", hotels);
        StandInServer.send(exchange, 200, StandInServer.gson.toJson(answer));
    }

    /**
     * GET /static/mtg/output//<hotelId>/content.json and /static/mtg/output/city/<cityId>/content.json
     * ?language=xx: the content file, its texts in the language (else English).
     */
    private static void content(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().replaceAll("/+", "/").split("/");
        String id = parts[parts.length - 2];
        Path file = Paths.get("stubs/data/content", id + ".json");
        if (!"content.json".equals(parts[parts.length - 1]) || !Files.exists(file)) {
            StandInServer.send(exchange, 404, "{}");
            return;
        }
        String language = StandInServer.query(exchange, "language", "en");
        StandInServer.send(exchange, 200, StandInServer.gson.toJson(localize(StandInServer.data("content/" + id + ".json"), language)));
    }

    // A text given in several languages ({"en": .., "de": ..}) becomes the text in the language
    static JsonElement localize(JsonElement element, String language) {
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            element.getAsJsonArray().forEach(item -> array.add(localize(item, language)));
            return array;
        }
        if (!element.isJsonObject()) {
            return element;
        }
        JsonObject object = element.getAsJsonObject();
        if (object.has("en") && object.keySet().stream().allMatch(key -> key.length() == 2)) {
            return object.get(object.has(language) ? language : "en");
        }
        JsonObject localized = new JsonObject();
        object.entrySet().forEach(entry -> localized.add(entry.getKey(), localize(entry.getValue(), language)));
        return localized;
    }

    /**
     * GET /rest/comments/<poiId>: {"comments": [newest first]}; POST {"author", "text"} with a
     * hotel's password as bearer token: the comment kept, with its id and time.
     */
    private static void comments(HttpExchange exchange) throws IOException {
        String poiId = StandInServer.lastSegment(exchange);
        List<JsonObject> posted = comments.computeIfAbsent(poiId, id -> new CopyOnWriteArrayList<>());
        if (!"POST".equals(exchange.getRequestMethod())) {
            JsonObject answer = new JsonObject();
            answer.add("comments", StandInServer.gson.toJsonTree(posted));
            StandInServer.send(exchange, 200, StandInServer.gson.toJson(answer));
            return;
        }
        boolean guest = false;
        for (JsonElement hotel : StandInServer.data("hotels.json").getAsJsonArray("hotels")) {
            guest |= ("Bearer " + hotel.getAsJsonObject().get("password").getAsString())
                    .equals(exchange.getRequestHeaders().getFirst("Authorization"));
        }
        JsonObject request = StandInServer.body(exchange);
        if (!guest || !request.has("text") || request.get("text").getAsString().isBlank()) {
            StandInServer.send(exchange, guest ? 400 : 401, "{}");
            return;
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "comment-" + commentIds.incrementAndGet());
        comment.addProperty("poiId", poiId);
        comment.addProperty("author", request.has("author") ? request.get("author").getAsString() : "");
        comment.addProperty("text", request.get("text").getAsString());
        comment.addProperty("date", System.currentTimeMillis());
        posted.add(0, comment);
        StandInServer.send(exchange, 200, StandInServer.gson.toJson(comment));
    }

    // GET /pub/<path>: a file of the media host (an image, an audio guide, a document)
    private static void media(HttpExchange exchange) throws IOException {
        Path file = Paths.get("stubs/data/media", exchange.getRequestURI().getPath().substring("/pub/".length())).normalize();
        if (!file.startsWith(Paths.get("stubs/data/media")) || !Files.isRegularFile(file)) {
            StandInServer.send(exchange, 404, "{}");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        String type = Files.probeContentType(file);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * GET /rest/partner/contextvalues/<hotelId> with the hotel's password as bearer token: each
     * context value of the hotel, "true" while the hotel's time is within its hours.
     */
    private static void contextValues(HttpExchange exchange) throws IOException {
        JsonObject hotel = hotel(StandInServer.lastSegment(exchange));
        if (hotel == null) {
            StandInServer.send(exchange, 404, "{}");
            return;
        }
        if (!("Bearer " + hotel.get("password").getAsString()).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            StandInServer.send(exchange, 401, "{}");
            return;
        }
        LocalTime now = LocalTime.now(clock);
        JsonObject values = new JsonObject();
        for (Map.Entry<String, JsonElement> value : hotel.getAsJsonObject("contextValues").entrySet()) {
            JsonObject hours = value.getValue().getAsJsonObject();
            boolean open = !now.isBefore(LocalTime.parse(hours.get("from").getAsString()))
                    && now.isBefore(LocalTime.parse(hours.get("to").getAsString()));
            values.addProperty(value.getKey(), String.valueOf(open));
        }
        StandInServer.send(exchange, 200, StandInServer.gson.toJson(values));
    }
}
