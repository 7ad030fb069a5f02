/*
 * Stand-in for the Dojo card payment service (an outside payment service), for tests only: plain
 * HTTP on 127.0.0.1, JSON bodies, "Authorization: Basic <api key>" checked against setApiKey.
 * Routes: GET /terminals?statuses=S, POST /payment-intents, POST /terminal-sessions,
 * GET /terminal-sessions/{id}, PUT /terminal-sessions/{id}/signature {"accepted"},
 * PUT /terminal-sessions/{id}/cancel. A session moves one step each time it is read:
 * InitiateRequested, Initiated, SignatureVerificationRequired (when setSignatureRequired, until the
 * signature is answered), then Captured with the customer receipt, or SignatureVerificationRejected;
 * it is Canceled when cancelled before Captured (no card presented yet). Errors are
 * {"status","title","detail"}. Point the setting DojoClient.BASE_URL_SETTING (system property
 * dojo.api.url) at baseUrl().
 */
package stubs.dojo;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.HttpStub;

/**
 * Keeps terminals, payment intents and terminal sessions in in-memory maps. Every request goes
 * through the synchronized handle method, so requests run one at a time. Intents and sessions draw
 * their ids from one shared counter, giving ids such as pi_1 and then ts_2. A session's status
 * changes only when tests call these routes, never from a card reader. The customer receipt is
 * fixed text that this class builds from the stored intent and terminal, not lines produced by a
 * terminal.
 */
public class DojoStub extends HttpStub {
    private final Map<String, JSONObject> terminals = new LinkedHashMap<>();
    private final Map<String, JSONObject> intents = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private String apiKey = "";
    private boolean signatureRequired;
    private int next;

    /** Starts on a free port of 127.0.0.1 and returns that port. */
    public int start() throws IOException {
        return listen(0, "/", this::handle);
    }

    public synchronized void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public synchronized void addTerminal(String id, String tid, String status) throws Exception {
        terminals.put(id, new JSONObject().put("id", id).put("status", status)
                .put("properties", new JSONObject().put("tid", tid)).put("updatedAt", iso(new Date())));
    }

    public synchronized void setSignatureRequired(boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    /** The status of that session, null when there is none. */
    public synchronized String status(String sessionId) {
        JSONObject session = sessions.get(sessionId);
        return session == null ? null : session.optString("status");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = body(exchange);
            if (!("Basic " + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                problem(exchange, 401, "Unauthorized", "Api key non valida");
            } else if (method.equals("GET") && path.equals("/terminals")) {
                String query = exchange.getRequestURI().getQuery();
                String wanted = query != null && query.startsWith("statuses=") ? query.substring(9) : null;
                JSONArray list = new JSONArray();
                for (JSONObject terminal : terminals.values()) {
                    if (wanted == null || wanted.equals(terminal.getString("status"))) {
                        list.put(terminal);
                    }
                }
                json(exchange, 200, list.toString());
            } else if (method.equals("POST") && path.equals("/payment-intents")) {
                JSONObject request = new JSONObject(body);
                long value = request.getJSONObject("amount").getLong("value");
                if (value <= 0) {
                    problem(exchange, 400, "Bad Request", "amount.value deve essere positivo");
                    return;
                }
                JSONObject intent = request.put("id", "pi_" + (++next)).put("status", "Created");
                intents.put(intent.getString("id"), intent);
                json(exchange, 201, intent.toString());
            } else if (method.equals("POST") && path.equals("/terminal-sessions")) {
                JSONObject request = new JSONObject(body);
                JSONObject terminal = terminals.get(request.optString("terminalId"));
                JSONObject intent = intents.get(request.getJSONObject("details").getJSONObject("sale").optString("paymentIntentId"));
                if (terminal == null || intent == null) {
                    problem(exchange, 404, "Not Found", terminal == null ? "Terminale sconosciuto" : "Payment intent sconosciuto");
                } else if (!"Available".equals(terminal.getString("status"))) {
                    problem(exchange, 409, "Conflict", "Terminale non disponibile");
                } else {
                    JSONObject session = request.put("id", "ts_" + (++next)).put("status", "InitiateRequested");
                    sessions.put(session.getString("id"), session);
                    json(exchange, 201, session.toString());
                }
            } else if (path.startsWith("/terminal-sessions/")) {
                String[] parts = path.split("/");
                JSONObject session = sessions.get(parts[2]);
                if (session == null) {
                    problem(exchange, 404, "Not Found", "Sessione sconosciuta");
                } else if (method.equals("GET") && parts.length == 3) {
                    advance(session);
                    json(exchange, 200, session.toString());
                } else if (method.equals("PUT") && parts.length == 4 && parts[3].equals("signature")) {
                    if (!"SignatureVerificationRequired".equals(session.getString("status"))) {
                        problem(exchange, 409, "Conflict", "Nessuna firma da verificare");
                        return;
                    }
                    boolean accepted = new JSONObject(body).getBoolean("accepted");
                    session.put("status", accepted ? "SignatureVerificationAccepted" : "SignatureVerificationRejected");
                    json(exchange, 200, session.toString());
                } else if (method.equals("PUT") && parts.length == 4 && parts[3].equals("cancel")) {
                    if (!session.getString("status").startsWith("Initiate")) {
                        problem(exchange, 409, "Conflict", "Sessione non annullabile");
                        return;
                    }
                    session.put("status", "Canceled");
                    json(exchange, 200, session.toString());
                } else {
                    problem(exchange, 405, "Method Not Allowed", method + " " + path);
                }
            } else {
                problem(exchange, 404, "Not Found", method + " " + path);
            }
        } catch (Exception e) {
            problem(exchange, 400, "Bad Request", String.valueOf(e.getMessage()));
        }
    }

    private void advance(JSONObject session) throws Exception {
        switch (session.getString("status")) {
            case "InitiateRequested":
                session.put("status", "Initiated");
                break;
            case "Initiated":
                if (signatureRequired) {
                    session.put("status", "SignatureVerificationRequired");
                    break;
                }
                // no signature to check: straight to the payment
            case "SignatureVerificationAccepted":
                session.put("status", "Captured");
                JSONObject intent = intents.get(session.getJSONObject("details").getJSONObject("sale").getString("paymentIntentId"));
                long cents = intent.getJSONObject("amount").getLong("value");
                JSONArray lines = new JSONArray()
                        .put(new JSONObject().put("value", "TID " + terminals.get(session.getString("terminalId")).getJSONObject("properties").getString("tid")))
                        .put(new JSONObject().put("value", "RIF. " + intent.optString("reference")))
                        .put(new JSONObject().put("value", String.format(Locale.ITALY, "IMPORTO EUR %d,%02d", cents / 100, cents % 100)))
                        .put(new JSONObject().put("value", "TRANSAZIONE APPROVATA"));
                session.put("customerReceipt", new JSONObject().put("lines", lines));
                break;
            default:
                break;
        }
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static void problem(HttpExchange exchange, int code, String title, String detail) throws IOException {
        json(exchange, code, "{\"status\":" + code + ",\"title\":" + JSONObject.quote(title) + ",\"detail\":" + JSONObject.quote(detail) + "}");
    }
}
