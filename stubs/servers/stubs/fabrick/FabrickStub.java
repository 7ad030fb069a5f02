package stubs.fabrick;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the Fabrick soft POS service's api-key registration (an outside payment service),
 * for tests only: plain HTTP on 127.0.0.1. POST /api/v1/register-api-key {apiKey, deviceId,
 * platform} binds a merchant key (made known with addApiKey) to one device and answers
 * {"authCode"}: 201 the first time, 200 again for the same device; 401 for an unknown key, 409 for
 * a key bound to another device, 400 for a request without key or device, each with {"message"}.
 * Point the setting FabrickController.BASE_URL_SETTING (system property fabrick.api.url) at
 * baseUrl().
 */
public class FabrickStub {
    private final Set<String> apiKeys = new HashSet<>();
    private final Map<String, String[]> registrations = new HashMap<>();
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and returns that port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/register-api-key", this::register);
        server.start();
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addApiKey(String apiKey) {
        apiKeys.add(apiKey);
    }

    private synchronized void register(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String apiKey = request.optString("apiKey");
            String deviceId = request.optString("deviceId");
            if (!"POST".equals(exchange.getRequestMethod()) || apiKey.isEmpty() || deviceId.isEmpty()) {
                reply(exchange, 400, message("Richiesta non valida"));
            } else if (!apiKeys.contains(apiKey)) {
                reply(exchange, 401, message("Api-Key non valida"));
            } else if (registrations.containsKey(apiKey) && !registrations.get(apiKey)[0].equals(deviceId)) {
                reply(exchange, 409, message("Api-Key già registrata su un altro dispositivo"));
            } else {
                boolean known = registrations.containsKey(apiKey);
                if (!known) {
                    registrations.put(apiKey, new String[]{deviceId, UUID.randomUUID().toString()});
                }
                reply(exchange, known ? 200 : 201, "{\"authCode\":" + JSONObject.quote(registrations.get(apiKey)[1]) + "}");
            }
        } catch (Exception e) {
            reply(exchange, 400, message(String.valueOf(e.getMessage())));
        }
    }

    private static String message(String text) {
        return "{\"message\":" + JSONObject.quote(text) + "}";
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
