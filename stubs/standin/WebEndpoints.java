/*
 * Answers weather, QR-code and journal requests from stubs/data: weather gives seven days plus a
 * link card, each day's figures drawn from a Random seeded with the place id and date, so a place
 * and date always give the same day figures, with sunrise and sunset computed from the
 * coordinates; a QR code is matched against the hotels' passwords.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Random;

/**
 * Stand-in for the weather service that the app's weather cards link to: it computes each place's
 * forecast from its climate data (stubs/data/weather.json), its coordinates and the date; for the
 * look-up of the hotels' QR signs (stubs/data/hotels.json); and for the hotels' journals
 * (stubs/data/journal.json).
 */
final class WebEndpoints {
    private static final ZoneId ZONE = ZoneId.of("Europe/Zurich");
    private static final String[] DRY = {"sunny", "partly_cloudy", "cloudy"};

    private WebEndpoints() {
    }

    static void register(HttpsServer https) {
        https.createContext("/rest/weather/", StandInServer.handler(WebEndpoints::weather));
        https.createContext("/rest/partner/qr/", StandInServer.handler(WebEndpoints::qrCode));
        https.createContext("/rest/journal/", StandInServer.handler(WebEndpoints::journal));
    }

    // GET /rest/partner/qr/<code>: the hotel whose sign shows the code (its password), else 404
    private static void qrCode(HttpExchange exchange) throws IOException {
        String code = StandInServer.lastSegment(exchange);
        for (JsonElement element : StandInServer.data("hotels.json").getAsJsonArray("hotels")) {
            JsonObject hotel = element.getAsJsonObject();
            if (hotel.get("password").getAsString().equals(code)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("hotelId", hotel.get("id").getAsString());
                answer.addProperty("cityId", hotel.get("cityId").getAsString());
                answer.addProperty("name", hotel.get("name").getAsString());
                StandInServer.send(exchange, 200, StandInServer.gson.toJson(answer));
                return;
            }
        }
        StandInServer.send(exchange, 404, "{}");
    }

    // GET /rest/journal/<hotelId>?language=..: the hotel's journal, its texts in the language (else English)
    private static void journal(HttpExchange exchange) throws IOException {
        JsonArray entries = StandInServer.data("journal.json").getAsJsonArray(StandInServer.lastSegment(exchange));
        if (entries == null) {
            StandInServer.send(exchange, 404, "{}");
            return;
        }
        String language = StandInServer.query(exchange, "language", "en");
        JsonArray answer = new JsonArray();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("title", StandInServer.localized(entry.getAsJsonObject("title"), language));
            item.addProperty("text", StandInServer.localized(entry.getAsJsonObject("text"), language));
            item.addProperty("audio", "https://media.example/pub" + entry.get("audio").getAsString());
            answer.add(item);
        }
        StandInServer.send(exchange, 200, StandInServer.gson.toJson(answer));
    }

    // GET /rest/weather/<place>?language=..: today and the next 6 days (today from the current hour and
    // tomorrow in 3-hourly values), then a link card to the place's full forecast
    private static void weather(HttpExchange exchange) throws IOException {
        String placeId = StandInServer.lastSegment(exchange);
        JsonObject data = StandInServer.data("weather.json");
        JsonObject place = data.getAsJsonObject("places").getAsJsonObject(placeId);
        if (place == null) {
            StandInServer.send(exchange, 404, "{}");
            return;
        }
        String language = StandInServer.query(exchange, "language", "en");
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        JsonArray days = new JsonArray();
        for (int d = 0; d < 7; d++) {
            int fromHour = d == 0 ? now.getHour() / 3 * 3 : d == 1 ? 0 : 24;
            days.add(day(data, place, placeId, now.toLocalDate().plusDays(d), fromHour, language));
        }
        JsonObject link = new JsonObject();
        link.addProperty("url", place.get("link").getAsString());
        days.add(link);
        StandInServer.send(exchange, 200, StandInServer.gson.toJson(days));
    }

    private static JsonObject day(JsonObject data, JsonObject place, String placeId, LocalDate date, int fromHour,
                                  String language) {
        JsonObject climate = data.getAsJsonObject("climate");
        int month = date.getMonthValue() - 1;
        Random random = new Random((placeId + date).hashCode());
        double offset = place.get("tempOffset").getAsDouble();
        double high = climate.getAsJsonArray("meanHigh").get(month).getAsDouble() + offset + random.nextGaussian() * 3;
        double low = Math.min(climate.getAsJsonArray("meanLow").get(month).getAsDouble() + offset
                + random.nextGaussian() * 2, high - 3);
        boolean wet = random.nextInt(30) < climate.getAsJsonArray("wetDays").get(month).getAsInt();
        String condition = wet ? (high + low) / 2 < 1 ? "snow" : "rain" : DRY[random.nextInt(DRY.length)];
        double rain = wet ? 1 + random.nextDouble() * 12 : 0;
        int windDirection = (int) ((600 + random.nextGaussian() * 60) % 360);
        int wind = 3 + random.nextInt(25) + (wet ? 8 : 0);
        Locale locale = Locale.forLanguageTag(language);

        JsonObject day = new JsonObject();
        day.addProperty("condition", condition);
        day.addProperty("icon", "w_icon_" + condition);
        day.addProperty("weekDayName", date.getDayOfWeek().getDisplayName(TextStyle.FULL, locale));
        day.addProperty("dayNumber", date.getDayOfMonth() + "." + date.getMonthValue() + ".");
        day.addProperty("maxTemp", Math.round(high) + "°");
        day.addProperty("minTemp", Math.round(low) + "°");
        day.addProperty("wind", wind + " km/h");
        day.addProperty("windDirection", windDirection);
        day.addProperty("precipitation", String.format(Locale.ROOT, "%.1f mm", rain));
        day.addProperty("description", StandInServer.localized(data.getAsJsonObject("conditions").getAsJsonObject(condition), language));
        day.addProperty("sunHours", sunHours(place.get("lat").getAsDouble(), place.get("lng").getAsDouble(), date));
        day.addProperty("humidity", (wet ? 80 + random.nextInt(16) : 50 + random.nextInt(30)) + " %");
        day.addProperty("pressure", Math.round(1016 + random.nextGaussian() * 6 - (wet ? 8 : 0)) + " hPa");
        if (fromHour < 24) {
            JsonArray hours = new JsonArray();
            for (int h = fromHour; h < 24; h += 3) {
                // coolest at 3 o'clock, warmest at 15
                double temperature = low + (high - low) * (1 - Math.cos(2 * Math.PI * (h - 3) / 24)) / 2;
                JsonArray values = new JsonArray();
                values.add(String.format(Locale.ROOT, "%02d", h));
                values.add("w_icon_" + condition);
                values.add(Math.round(temperature) + "°");
                values.add(String.valueOf((windDirection + random.nextInt(41) - 20 + 360) % 360));
                values.add(Math.max(1, wind + random.nextInt(9) - 4) + " km/h");
                values.add("rain");
                values.add(String.format(Locale.ROOT, "%.1f mm", rain / 8));
                JsonObject hour = new JsonObject();
                hour.add("values", values);
                hours.add(hour);
            }
            day.add("hours", hours);
        }
        return day;
    }

    // Sunrise and sunset ("H:mm - H:mm", local time) from the sun's declination and the equation of time
    static String sunHours(double latitude, double longitude, LocalDate date) {
        double b = Math.toRadians(360.0 / 365 * (date.getDayOfYear() - 81));
        double declination = Math.toRadians(23.44 * Math.sin(b));
        double lat = Math.toRadians(latitude);
        double cosH = (Math.sin(Math.toRadians(-0.83)) - Math.sin(lat) * Math.sin(declination))
                / (Math.cos(lat) * Math.cos(declination));
        double halfDay = Math.toDegrees(Math.acos(cosH)) / 15;
        double equationOfTime = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        double utcOffset = ZONE.getRules().getOffset(date.atStartOfDay(ZONE).toInstant()).getTotalSeconds() / 3600.0;
        double noon = 12 - longitude / 15 - equationOfTime / 60 + utcOffset;
        return clock(noon - halfDay) + " - " + clock(noon + halfDay);
    }

    private static String clock(double hours) {
        int minutes = (int) Math.round(hours * 60);
        return String.format(Locale.ROOT, "%d:%02d", minutes / 60, minutes % 60);
    }
}
