/*
 * Stand-in for the licence server (an outside server) that ActivatorWorker posts to, plain HTTP on
 * 127.0.0.1. It ALWAYS refuses: POST .../Wynote/ActivateLicence[/New] with the JSON fields
 * DeviceToken, AuthToken, FreeRun, AppVersion, AndroidVersion, Model (URL-encoded strings) answers
 * {"Code":400} when one of them is missing or empty, else {"Code":404} (it knows no activation
 * code), in the body as the worker reads it. Point the app at it with the system property
 * wynote.api.url (ApiController.API_URL_SETTING) = baseUrl().
 */
package stubs.licence;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import stubs.HttpStub;

public class LicenceServer extends HttpStub {
    private static final String[] FIELDS = {"DeviceToken", "AuthToken", "FreeRun", "AppVersion", "AndroidVersion", "Model"};

    private final List<JSONObject> received = new ArrayList<>();

    /** Starts on the given port of 127.0.0.1 (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        return listen(port, "/api/obvedor.api.php/Wynote/ActivateLicence", this::activate);
    }

    /** The activation requests received so far, fields decoded. */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    private synchronized void activate(HttpExchange exchange) throws IOException {
        int code = 404;
        try {
            JSONObject request = new JSONObject(body(exchange));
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
        json(exchange, 200, "{\"Code\":" + code + "}");
    }

    public static void main(String[] args) throws Exception {
        LicenceServer server = new LicenceServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Licence server stand-in (always refuses) on " + server.baseUrl()
                + ": run the app with -Dwynote.api.url=" + server.baseUrl());
        Thread.currentThread().join();
    }
}
