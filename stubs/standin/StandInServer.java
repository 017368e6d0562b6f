package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend servers (api.example, myguide.example, content.example,
 * media.example, guide.example, chat-server.example, call.example): one HTTPS server on
 * 127.0.0.1:443 (and the call server's websocket, CallEndpoints) that does
 * the work of each endpoint the app calls, from the data files in stubs/data and from what clients
 * send it. The runs resolve those hosts to this machine (stubs/hosts) and trust its key
 * (target/stand-in-trust.p12, made by the build).
 */
public final class StandInServer {
    static final Gson gson = new Gson();
    private static HttpsServer server;

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        ensureRunning();
        System.out.println("stand-in server on https://127.0.0.1:443");
    }

    // Starts the server once per JVM; a server that a test of another class loader started is kept
    public static synchronized void ensureRunning() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stand-in.p12")) {
            keys.load(in, "stand-in".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "stand-in".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/rest/datapub/mobdestinations/", handler(StandInServer::destination));
        // each area's endpoints register here
        ChatEndpoints.register(https);
        WebEndpoints.register(https);
        HotelEndpoints.register(https);
        CallEndpoints.register(https);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        server = https;
    }

    interface Endpoint {
        void handle(HttpExchange exchange) throws IOException;
    }

    static HttpHandler handler(Endpoint endpoint) {
        return exchange -> {
            try {
                endpoint.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "{}");
            } finally {
                exchange.close();
            }
        };
    }

    static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonObject body(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    static JsonObject data(String file) throws IOException {
        try (Reader reader = new FileReader("stubs/data/" + file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // The last part of the request's path (the id it names)
    static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // The value of a query parameter, or the default
    static String query(HttpExchange exchange, String name, String otherwise) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return otherwise;
    }

    // A text in the asked language, else in English
    static String localized(JsonObject texts, String language) {
        JsonElement text = texts.has(language) ? texts.get(language) : texts.get("en");
        return text.getAsString();
    }

    // POST /rest/datapub/mobdestinations/<code> {"language": ..}: the destination, its cities and its routes
    private static void destination(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{}");
            return;
        }
        String code = lastSegment(exchange);
        JsonObject request = body(exchange);
        String language = request.has("language") ? request.get("language").getAsString() : "en";
        for (JsonElement element : data("destinations.json").getAsJsonArray("destinations")) {
            JsonObject destination = element.getAsJsonObject();
            if (!destination.get("id").getAsString().equals(code)) {
                continue;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", code);
            answer.addProperty("name", localized(destination.getAsJsonObject("name"), language));
            JsonArray cities = new JsonArray();
            for (JsonElement cityElement : destination.getAsJsonArray("cities")) {
                JsonObject city = cityElement.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("id", city.get("id").getAsString());
                item.addProperty("name", localized(city.getAsJsonObject("name"), language));
                cities.add(item);
            }
            answer.add("cities", cities);
            JsonArray routes = new JsonArray();
            for (JsonElement routeElement : destination.getAsJsonArray("routes")) {
                JsonObject route = routeElement.getAsJsonObject().deepCopy();
                route.addProperty("name", localized(route.getAsJsonObject("name"), language));
                route.addProperty("summary", localized(route.getAsJsonObject("summary"), language));
                routes.add(route);
            }
            answer.add("routes", routes);
            send(exchange, 200, gson.toJson(answer));
            return;
        }
        send(exchange, 404, "{}");
    }
}
