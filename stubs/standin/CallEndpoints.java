/*
 * The REST handler makes sessions and a token per connection, joinRoom binds a websocket to the
 * participant its token names, and the RPC methods then relay SDP and ICE between the peers
 * themselves rather than to a media server as OpenVidu does. A publisher's publishVideo stays
 * unanswered until a receiver answers its offer, while OpenVidu answers it at once; all state sits
 * in static maps guarded by the class lock.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the chat's call server (an OpenVidu server, call.example): its REST API makes the
 * sessions and their connections (each with a token), and its websocket (port 4443, path
 * /openvidu) speaks the JSON-RPC of the sessions. It has no media of its own: it hands each
 * participant's offer to the one who asks for that participant's media, that one's answer back as
 * the publisher's answer, and each ICE candidate to the other end of its connection.
 */
public final class CallEndpoints {
    static final int SOCKET_PORT = 4443;
    // The app's call_server_secret, with the user name OpenVidu gives its REST API
    private static final String AUTHORIZATION = "Basic "
            + Base64.getEncoder().encodeToString("OPENVIDUAPP:stand-in-secret".getBytes(StandardCharsets.UTF_8));

    // One participant of a session: its connection, its websocket once it joined, what it published
    static final class Participant {
        final String id = "con_" + UUID.randomUUID();
        final String sessionId;
        WebSocket socket;
        String offer;
        int publishRequest = -1;
        final List<JsonObject> candidates = new ArrayList<>();
        final List<String> receivers = new ArrayList<>();

        Participant(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    // session id -> its participants by connection id
    static final Map<String, Map<String, Participant>> sessions = new LinkedHashMap<>();
    private static final Map<String, Participant> tokens = new HashMap<>();
    private static final Map<WebSocket, Participant> sockets = new HashMap<>();

    private CallEndpoints() {
    }

    static void register(HttpsServer https) {
        https.createContext("/openvidu/api/sessions", StandInServer.handler(CallEndpoints::rest));
        WebSocketServer socketServer = new WebSocketServer(new InetSocketAddress("127.0.0.1", SOCKET_PORT)) {
            @Override
            public void onOpen(WebSocket socket, ClientHandshake handshake) {
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                rpc(socket, JsonParser.parseString(text).getAsJsonObject());
            }

            @Override
            public void onClose(WebSocket socket, int code, String reason, boolean remote) {
                leave(socket);
            }

            @Override
            public void onError(WebSocket socket, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onStart() {
            }
        };
        socketServer.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(https.getHttpsConfigurator().getSSLContext()));
        socketServer.setReuseAddr(true);
        socketServer.start();
    }

    // POST /openvidu/api/sessions {"customSessionId"}, POST /openvidu/api/sessions/<id>/connection {},
    // GET /openvidu/api/sessions: the sessions with the participants who joined them
    private static synchronized void rest(HttpExchange exchange) throws IOException {
        if (!AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            StandInServer.send(exchange, 401, "{}");
            return;
        }
        // Lists only the participants who joined over the websocket, each with only connectionId
        // and status, where OpenVidu gives many more fields per connection.
        if (exchange.getRequestMethod().equals("GET")) {
            JsonArray content = new JsonArray();
            for (Map.Entry<String, Map<String, Participant>> session : sessions.entrySet()) {
                JsonArray connections = new JsonArray();
                for (Participant participant : session.getValue().values()) {
                    JsonObject connection = new JsonObject();
                    connection.addProperty("connectionId", participant.id);
                    connection.addProperty("status", "active");
                    connections.add(connection);
                }
                JsonObject item = new JsonObject();
                item.addProperty("sessionId", session.getKey());
                item.add("connections", list(connections));
                content.add(item);
            }
            StandInServer.send(exchange, 200, StandInServer.gson.toJson(list(content)));
            return;
        }
        String[] path = exchange.getRequestURI().getPath().substring("/openvidu/api/sessions".length()).split("/");
        JsonObject request = StandInServer.body(exchange);
        JsonObject answer = new JsonObject();
        if (path.length <= 1) {
            String id = request.has("customSessionId") ? request.get("customSessionId").getAsString() : "ses_" + UUID.randomUUID();
            if (sessions.containsKey(id)) {
                StandInServer.send(exchange, 409, "{}");
                return;
            }
            sessions.put(id, new LinkedHashMap<>());
            answer.addProperty("id", id);
            answer.addProperty("createdAt", System.currentTimeMillis());
        } else if (path.length == 3 && path[2].equals("connection") && sessions.containsKey(path[1])) {
            Participant participant = new Participant(path[1]);
            String token = "wss://call.example:" + SOCKET_PORT + "?sessionId=" + path[1] + "&token=tok_" + UUID.randomUUID();
            tokens.put(token, participant);
            answer.addProperty("id", participant.id);
            answer.addProperty("token", token);
        } else {
            StandInServer.send(exchange, 404, "{}");
            return;
        }
        StandInServer.send(exchange, 200, StandInServer.gson.toJson(answer));
    }

    // OpenVidu's list: {"numberOfElements", "content"}
    private static JsonObject list(JsonArray content) {
        JsonObject list = new JsonObject();
        list.addProperty("numberOfElements", content.size());
        list.add("content", content);
        return list;
    }

    private static void send(WebSocket socket, JsonObject message) {
        message.addProperty("jsonrpc", "2.0");
        if (socket != null && socket.isOpen()) {
            socket.send(StandInServer.gson.toJson(message));
        }
    }

    private static void reply(WebSocket socket, int id, JsonObject result) {
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        message.add("result", result);
        send(socket, message);
    }

    private static void notify(Participant to, String method, JsonObject params) {
        JsonObject message = new JsonObject();
        message.addProperty("method", method);
        message.add("params", params);
        send(to.socket, message);
    }

    private static String text(JsonObject params, String name) {
        JsonElement value = params.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static synchronized void rpc(WebSocket socket, JsonObject message) {
        int id = message.get("id").getAsInt();
        JsonObject params = message.has("params") ? message.getAsJsonObject("params") : new JsonObject();
        String method = message.get("method").getAsString();
        Participant me = sockets.get(socket);
        if (method.equals("joinRoom")) {
            me = tokens.get(text(params, "token"));
            if (me == null || !me.sessionId.equals(text(params, "session"))) {
                JsonObject error = new JsonObject();
                error.addProperty("id", id);
                error.add("error", JsonParser.parseString("{\"code\":401,\"message\":\"Invalid token\"}"));
                send(socket, error);
                return;
            }
            me.socket = socket;
            sockets.put(socket, me);
            JsonArray others = new JsonArray();
            for (Participant other : sessions.get(me.sessionId).values()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", other.id);
                if (other.offer != null) {
                    item.add("streams", JsonParser.parseString("[{\"id\":\"" + other.id + "_CAMERA\"}]"));
                }
                others.add(item);
            }
            sessions.get(me.sessionId).put(me.id, me);
            // The reply has only the new id and the others' ids and camera streams; OpenVidu's
            // joinRoom reply carries more, such as metadata.
            JsonObject result = new JsonObject();
            result.addProperty("id", me.id);
            result.add("value", others);
            reply(socket, id, result);
            return;
        }
        if (me == null) {
            return;
        }
        Map<String, Participant> session = sessions.get(me.sessionId);
        Participant sender = session.get(text(params, "sender"));
        JsonObject result = new JsonObject();
        switch (method) {
            case "publishVideo":
                // answered with the answer of the first one who receives it
                me.offer = text(params, "sdpOffer");
                me.publishRequest = id;
                JsonObject published = new JsonObject();
                published.addProperty("id", me.id);
                for (Participant other : session.values()) {
                    if (other != me) {
                        notify(other, "participantPublished", published);
                    }
                }
                return;
            case "prepareReceiveVideoFrom":
                // Gives the receiver the publisher's own offer, not one from a media server.
                result.addProperty("sdpOffer", sender.offer);
                reply(socket, id, result);
                sender.receivers.add(me.id);
                for (JsonObject candidate : sender.candidates) {
                    notify(me, "iceCandidate", candidate);
                }
                return;
            case "receiveVideoFrom":
                reply(socket, id, result);
                result.addProperty("sdpAnswer", text(params, "sdpAnswer"));
                // The receiver's answer becomes the reply to the publisher's waiting publishVideo,
                // sent again with the same request id for each later receiver.
                reply(sender.socket, sender.publishRequest, result);
                return;
            case "onIceCandidate":
                reply(socket, id, result);
                JsonObject candidate = new JsonObject();
                String endpoint = text(params, "endpointName");
                candidate.addProperty("endpointName", endpoint);
                candidate.addProperty("candidate", text(params, "candidate"));
                candidate.addProperty("sdpMid", text(params, "sdpMid"));
                candidate.addProperty("sdpMLineIndex", params.get("sdpMLineIndex").getAsInt());
                if (me.id.equals(endpoint)) {
                    // of the own published media: for its receivers, now and later ones
                    me.candidates.add(candidate);
                    for (String receiver : me.receivers) {
                        notify(session.get(receiver), "iceCandidate", candidate);
                    }
                } else if (session.containsKey(endpoint)) {
                    notify(session.get(endpoint), "iceCandidate", candidate);
                }
                return;
            case "leaveRoom":
                reply(socket, id, result);
                leave(socket);
                return;
            // Methods OpenVidu serves but this does not, such as ping or unpublishVideo, get
            // Method not found.
            default:
                JsonObject error = new JsonObject();
                error.addProperty("id", id);
                error.add("error", JsonParser.parseString("{\"code\":-32601,\"message\":\"Method not found\"}"));
                send(socket, error);
        }
    }

    private static synchronized void leave(WebSocket socket) {
        Participant me = sockets.remove(socket);
        if (me == null || sessions.get(me.sessionId).remove(me.id) == null) {
            return;
        }
        JsonObject left = new JsonObject();
        left.addProperty("connectionId", me.id);
        // Always disconnect, even for a dropped socket, for which OpenVidu reports
        // networkDisconnect.
        left.addProperty("reason", "disconnect");
        for (Participant other : sessions.get(me.sessionId).values()) {
            notify(other, "participantLeft", left);
        }
    }
}
