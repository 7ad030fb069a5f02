/*
 * Stand-in for the Fabrick soft POS service's api-key registration (an outside payment service),
 * for tests only: plain HTTP on 127.0.0.1. POST /api/v1/register-api-key {apiKey, deviceId,
 * platform} binds a merchant key (made known with addApiKey) to one device and answers
 * {"authCode"}: 201 the first time, 200 again for the same device; 401 for an unknown key, 409 for
 * a key bound to another device, 400 for a request without key or device, each with {"message"}.
 * Point the setting FabrickController.BASE_URL_SETTING (system property fabrick.api.url) at
 * baseUrl().
 */
package stubs.fabrick;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import stubs.HttpStub;

public class FabrickStub extends HttpStub {
    private final Set<String> apiKeys = new HashSet<>();
    private final Map<String, String[]> registrations = new HashMap<>();

    /** Starts on a free port of 127.0.0.1 and returns that port. */
    public int start() throws IOException {
        return listen(0, "/api/v1/register-api-key", this::register);
    }

    public synchronized void addApiKey(String apiKey) {
        apiKeys.add(apiKey);
    }

    private synchronized void register(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(body(exchange));
            String apiKey = request.optString("apiKey");
            String deviceId = request.optString("deviceId");
            if (!"POST".equals(exchange.getRequestMethod()) || apiKey.isEmpty() || deviceId.isEmpty()) {
                json(exchange, 400, message("Richiesta non valida"));
            } else if (!apiKeys.contains(apiKey)) {
                json(exchange, 401, message("Api-Key non valida"));
            } else if (registrations.containsKey(apiKey) && !registrations.get(apiKey)[0].equals(deviceId)) {
                json(exchange, 409, message("Api-Key già registrata su un altro dispositivo"));
            } else {
                boolean known = registrations.containsKey(apiKey);
                if (!known) {
                    registrations.put(apiKey, new String[]{deviceId, UUID.randomUUID().toString()});
                }
                json(exchange, known ? 200 : 201, "{\"authCode\":" + JSONObject.quote(registrations.get(apiKey)[1]) + "}");
            }
        } catch (Exception e) {
            json(exchange, 400, message(String.valueOf(e.getMessage())));
        }
    }

    private static String message(String text) {
        return "{\"message\":" + JSONObject.quote(text) + "}";
    }
}
