/*
 * Every stored item gets a changed stamp from tick, which rises by at least one per call even
 * within a millisecond, and getMessages returns the caller's hotel, its users and, for the rooms
 * the caller may see, the rooms, members and messages stamped after the request's from, with the
 * current clock as the next from. sendMessages stores the client's items under the hotel of its
 * bearer token, marks removals and queues pushes; upload keeps the multipart file's bytes for
 * download and checkUpload.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the chat server and its push subscriptions (api.example, guide.example,
 * chat-server.example). It keeps the users, rooms, room members, messages and media files that
 * clients send, for the hotel whose password is the client's bearer token (stubs/data/chat.json),
 * and gives each client what changed since its "from". Texts, room keys and files arrive sealed
 * to keys it does not have, and it hands them on as they are.
 */
public final class ChatEndpoints {
    // Every stored item carries "changed", a stamp of this clock
    private static long clock;
    private static final Map<String, JsonObject> users = new LinkedHashMap<>();
    private static final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    private static final Map<String, JsonObject> roomUsers = new LinkedHashMap<>();
    private static final Map<String, JsonObject> messages = new LinkedHashMap<>();
    private static final Map<String, byte[]> media = new HashMap<>();
    private static final Map<String, JsonObject> subscriptions = new HashMap<>();
    // The pushes sent to each device token (a room's id each) that the device has not taken yet
    private static final Map<String, List<String>> pushes = new HashMap<>();

    private ChatEndpoints() {
    }

    static void register(HttpsServer https) {
        https.createContext("/rest/chat/getMessages", StandInServer.handler(ChatEndpoints::getMessages));
        https.createContext("/rest/chat/sendMessages", StandInServer.handler(ChatEndpoints::sendMessages));
        https.createContext("/rest/chat/checkupload/", StandInServer.handler(ChatEndpoints::checkUpload));
        https.createContext("/rest/chat/upload", StandInServer.handler(ChatEndpoints::upload));
        https.createContext("/rest/chat/media/", StandInServer.handler(ChatEndpoints::download));
        https.createContext("/rest/notifications/subscribe", StandInServer.handler(ChatEndpoints::subscribe));
        https.createContext("/rest/notifications/unsubscribe", StandInServer.handler(ChatEndpoints::unsubscribe));
    }

    private static long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    // The hotel whose password the bearer token is, or null
    private static JsonObject hotel(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        for (JsonElement element : StandInServer.data("chat.json").getAsJsonArray("hotels")) {
            JsonObject hotel = element.getAsJsonObject();
            if (auth != null && auth.equals("Bearer " + hotel.get("password").getAsString())) {
                return hotel;
            }
        }
        return null;
    }

    private static String string(JsonObject item, String name) {
        JsonElement value = item.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void store(Map<String, JsonObject> items, String key, JsonObject item) {
        item.addProperty("changed", tick());
        items.put(key, item);
    }

    // A copy without the server's own fields, for a client
    private static JsonObject out(JsonObject item) {
        JsonObject copy = item.deepCopy();
        copy.remove("changed");
        copy.remove("hotels");
        return copy;
    }

    // The room as far as the user (null: anybody of the hotel) may see it: the hotel's, and general or with the user in it
    private static boolean visible(JsonObject room, String hotelId, String userId) {
        return hotelId.equals(string(room, "hotelId")) && (userId == null || room.get("general").getAsBoolean()
                || userId.equals(string(room, "ownerId")) || roomUsers.containsKey(string(room, "id") + "/" + userId));
    }

    // POST {"language", "from", "me"}: the hotel, and its users, rooms, members and messages changed since "from"
    private static synchronized void getMessages(HttpExchange exchange) throws IOException {
        JsonObject hotel = hotel(exchange);
        if (hotel == null) {
            StandInServer.send(exchange, 401, "{}");
            return;
        }
        String hotelId = hotel.get("id").getAsString();
        JsonObject request = StandInServer.body(exchange);
        long from = request.has("from") ? request.get("from").getAsLong() : 0;
        String me = string(request, "me");
        // a request without "me" (the room screen's poll) reads the hotel's rooms as they are;
        // "me": null is a new client, which gets a new user
        boolean anonymous = !request.has("me");
        if (!anonymous && (me == null || !users.containsKey(me))) {
            JsonObject user = new JsonObject();
            user.addProperty("id", me = me != null ? me : "user-" + UUID.randomUUID());
            user.addProperty("dateCreated", System.currentTimeMillis());
            user.add("hotels", new JsonArray());
            store(users, me, user);
        }
        JsonObject self = anonymous ? null : users.get(me);
        if (self != null && !self.getAsJsonArray("hotels").toString().contains("\"" + hotelId + "\"")) {
            self.getAsJsonArray("hotels").add(hotelId);
            store(users, me, self);
        }
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject user : users.values()) {
            if (user.get("changed").getAsLong() > from && user.getAsJsonArray("hotels").toString().contains("\"" + hotelId + "\"")) {
                JsonObject item = out(user);
                item.addProperty("me", string(user, "id").equals(me));
                list.add(item);
            }
        }
        answer.add("users", list);
        JsonObject chatHotel = out(hotel);
        chatHotel.remove("password");
        chatHotel.addProperty("allowed", true);
        chatHotel.addProperty("lastDate", clock);
        answer.add("hotels", new JsonArray());
        answer.getAsJsonArray("hotels").add(chatHotel);
        answer.addProperty("from", clock);
        JsonArray roomList = new JsonArray(), memberList = new JsonArray(), messageList = new JsonArray();
        for (JsonObject room : rooms.values()) {
            if (!visible(room, hotelId, me)) {
                continue;
            }
            String roomId = string(room, "id");
            if (room.get("changed").getAsLong() > from) {
                roomList.add(out(room));
            }
            for (JsonObject member : roomUsers.values()) {
                if (roomId.equals(string(member, "roomId")) && member.get("changed").getAsLong() > from) {
                    memberList.add(out(member));
                }
            }
            for (JsonObject message : messages.values()) {
                if (roomId.equals(string(message, "roomId")) && message.get("changed").getAsLong() > from) {
                    messageList.add(out(message));
                }
            }
        }
        answer.add("rooms", roomList);
        answer.add("roomUsers", memberList);
        answer.add("messages", messageList);
        StandInServer.send(exchange, 200, StandInServer.gson.toJson(answer));
    }

    // POST {"messages", "rooms", "roomUsers", "users"}: the client's changes
    private static synchronized void sendMessages(HttpExchange exchange) throws IOException {
        JsonObject hotel = hotel(exchange);
        if (hotel == null) {
            StandInServer.send(exchange, 401, "{}");
            return;
        }
        JsonObject request = StandInServer.body(exchange);
        for (JsonElement element : request.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            JsonObject stored = users.get(string(user, "id"));
            if (stored != null) {
                for (String field : Arrays.asList("nickName", "firstName", "lastName", "companyName", "publicKey", "adminByHotelId")) {
                    if (user.has(field)) {
                        stored.add(field, user.get(field));
                    }
                }
                store(users, string(user, "id"), stored);
            }
        }
        for (JsonElement element : request.getAsJsonArray("rooms")) {
            JsonObject room = element.getAsJsonObject();
            room.addProperty("general", false);
            store(rooms, string(room, "id"), room);
        }
        for (JsonElement element : request.getAsJsonArray("roomUsers")) {
            JsonObject member = element.getAsJsonObject();
            member.addProperty("status", member.get("status").getAsInt());
            store(roomUsers, string(member, "roomId") + "/" + string(member, "userId"), member);
        }
        for (JsonElement element : request.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            String id = string(message, "id");
            if (message.has("removed") && message.get("removed").getAsBoolean()) {
                if (messages.containsKey(id)) {
                    messages.get(id).addProperty("removed", true);
                    store(messages, id, messages.get(id));
                }
                continue;
            }
            if (message.has("duration")) {
                message.addProperty("duration", message.get("duration").getAsInt());
            }
            message.addProperty("hotelId", hotel.get("id").getAsString());
            message.addProperty("dateReceived", System.currentTimeMillis());
            message.addProperty("removed", false);
            store(messages, id, message);
            push(message, hotel.get("id").getAsString());
        }
        StandInServer.send(exchange, 200, "{}");
    }

    private static String firstSegment(HttpExchange exchange, String prefix) {
        return exchange.getRequestURI().getPath().substring(prefix.length()).split("/")[0];
    }

    // GET /rest/chat/checkupload/<id>[/<user>]: {"result": true} while the file is not here
    private static synchronized void checkUpload(HttpExchange exchange) throws IOException {
        String id = firstSegment(exchange, "/rest/chat/checkupload/");
        StandInServer.send(exchange, 200, "{\"result\": " + !media.containsKey(id) + "}");
    }

    // POST multipart: "id", "roomId" and the sealed "file"
    private static void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> parts = new HashMap<>();
        for (String part : text.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0) {
                continue;
            }
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(head + 4, part.length() - 2));
        }
        synchronized (ChatEndpoints.class) {
            media.put(parts.get("id"), parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
        }
        StandInServer.send(exchange, 200, "{\"id\": \"" + parts.get("id") + "\"}");
    }

    // GET /rest/chat/media/<id>[/<user>]: the sealed file
    private static void download(HttpExchange exchange) throws IOException {
        byte[] file;
        synchronized (ChatEndpoints.class) {
            file = media.get(firstSegment(exchange, "/rest/chat/media/"));
        }
        if (file == null) {
            StandInServer.send(exchange, 404, "{}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file);
        }
    }

    // POST {"deviceCode", "deviceToken", "deviceOS", "ownerId"}: the owner's pushes go to the device
    private static synchronized void subscribe(HttpExchange exchange) throws IOException {
        JsonObject request = StandInServer.body(exchange);
        if (hotel(exchange) == null || string(request, "ownerId") == null || string(request, "deviceToken") == null) {
            StandInServer.send(exchange, 400, "{}");
            return;
        }
        subscriptions.put(string(request, "ownerId") + "/" + string(request, "deviceCode"), request);
        StandInServer.send(exchange, 200, "{\"ownerId\": \"" + string(request, "ownerId") + "\"}");
    }

    // POST {"deviceCode", "ownerId"}: the owner's pushes no longer go to the device
    private static synchronized void unsubscribe(HttpExchange exchange) throws IOException {
        JsonObject request = StandInServer.body(exchange);
        if (hotel(exchange) == null || string(request, "ownerId") == null) {
            StandInServer.send(exchange, 400, "{}");
            return;
        }
        subscriptions.remove(string(request, "ownerId") + "/" + string(request, "deviceCode"));
        StandInServer.send(exchange, 200, "{\"ownerId\": \"" + string(request, "ownerId") + "\"}");
    }

    // A new message: a push to the devices of the users who see its room, the sender aside
    private static void push(JsonObject message, String hotelId) {
        JsonObject room = rooms.get(string(message, "roomId"));
        for (JsonObject subscription : subscriptions.values()) {
            String user = string(subscription, "ownerId").replaceFirst("^user_", "");
            if (room != null && users.containsKey(user) && !user.equals(string(message, "senderId")) && visible(room, hotelId, user)) {
                // Queued for takePushes to hand over, where Firebase Cloud Messaging would deliver
                // the push to the device itself.
                pushes.computeIfAbsent(string(subscription, "deviceToken"), token -> new ArrayList<>()).add(string(room, "id"));
            }
        }
    }

    // The pushes that reached the device since it last took them (Firebase hands them to the device)
    public static synchronized List<String> takePushes(String deviceToken) {
        List<String> taken = pushes.remove(deviceToken);
        return taken == null ? new ArrayList<>() : taken;
    }

    // Whether the owner's pushes go to the device
    public static synchronized boolean isSubscribed(String ownerId, String deviceCode) {
        return subscriptions.containsKey(ownerId + "/" + deviceCode);
    }
}
