package stubs.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the licence server (an outside server) that ActivatorWorker posts to, plain HTTP on
 * 127.0.0.1. It ALWAYS refuses: POST .../Wynote/ActivateLicence[/New] with the JSON fields
 * DeviceToken, AuthToken, FreeRun, AppVersion, AndroidVersion, Model (URL-encoded strings) answers
 * {"Code":400} when one of them is missing or empty, else {"Code":404} (it knows no activation
 * code), in the body as the worker reads it. Point the app at it with the system property
 * wynote.api.url (ApiController.API_URL_SETTING) = baseUrl().
 */
public class LicenceServer {
    private static final String[] FIELDS = {"DeviceToken", "AuthToken", "FreeRun", "AppVersion", "AndroidVersion", "Model"};

    private final List<JSONObject> received = new ArrayList<>();
    private HttpServer server;

    /** Starts on the given port of 127.0.0.1 (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/obvedor.api.php/Wynote/ActivateLicence", this::activate);
        server.start();
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The activation requests received so far, fields decoded. */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    private synchronized void activate(HttpExchange exchange) throws IOException {
        int code = 404;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject decoded = new JSONObject();
            for (String field : FIELDS) {
                String value = URLDecoder.decode(request.optString(field), "UTF-8");
                decoded.put(field, value);
                if (value.trim().isEmpty()) code = 400;
            }
            received.add(decoded);
        } catch (Exception e) {
            code = 400;
        }
        if (!"POST".equals(exchange.getRequestMethod())) code = 400;
        byte[] bytes = ("{\"Code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        LicenceServer server = new LicenceServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Licence server stand-in (always refuses) on " + server.baseUrl()
                + ": run the app with -Dwynote.api.url=" + server.baseUrl());
        Thread.currentThread().join();
    }
}
