package it.brasabex.eletronicpayment.dojo;

import it.brasabex.eletronicpayment.dojo.models.DojoConfiguration;
import it.brasabex.eletronicpayment.dojo.results.DojoResponse;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.interfaces.LogDebug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Requests to the Dojo service for one account: JSON bodies, the api key as Basic authorization
 * and the reseller id, when there is one, in its own header. A reply outside 200-299 gets the
 * "detail" (else "title") of its problem body as message.
 */
public class DojoClient {
    /**
     * Setting: a base URL (e.g. http://127.0.0.1:8080 for a stand-in on this machine) that takes
     * the place of the service's address when the system property dojo.api.url is set.
     */
    public static final String BASE_URL_SETTING = "dojo.api.url";
    private static final String BASE_URL = "https://api.dojo.tech";
    private static final String API_VERSION = "2024-02-05";

    private final DojoConfiguration configuration;
    private final LoggerDefault logger;
    private final LogDebug logDebug;

    public DojoClient(DojoConfiguration configuration, LoggerDefault logger) {
        this.configuration = configuration;
        this.logger = logger;
        this.logDebug = new LogDebug() {
            @Override
            public void write(String tag, String text) {
                logger.writeLog("DOJO -> " + tag + " -> " + text);
            }

            @Override
            public void writeException(Exception e) {
                logger.writeLog("DOJO -> " + e);
            }
        };
    }

    public DojoResponse get(String path) {
        return send("GET", path, null);
    }

    public DojoResponse post(String path, JSONObject body) {
        return send("POST", path, body);
    }

    public DojoResponse put(String path, JSONObject body) {
        return send("PUT", path, body);
    }

    /**
     * An ISO-8601 time in UTC, e.g. "2024-03-01T10:15:30Z"; fractions of a second are ignored.
     */
    public static Date parseDate(String iso) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(iso.length() > 19 ? iso.substring(0, 19) : iso);
    }

    private DojoResponse send(String method, String path, JSONObject body) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + configuration.getApiKey());
        headers.put("version", API_VERSION);
        if (configuration.getResellerId() != null && !configuration.getResellerId().isEmpty()) {
            headers.put("reseller-id", configuration.getResellerId());
        }
        logger.writeLog("DOJO -> " + method + " " + path);
        HttpResponse response = HttpRequestMaker.getInstance(logDebug).makeJRequest(method, System.getProperty(BASE_URL_SETTING, BASE_URL) + path, body, headers);
        String message = response.getMessage();
        if (message == null && (response.getHttpCode() < 200 || response.getHttpCode() > 299)) {
            try {
                JSONObject problem = new JSONObject(response.getResponse());
                message = problem.optString("detail", problem.optString("title"));
            } catch (Exception e) {
                message = "Errore " + response.getHttpCode();
            }
        }
        return new DojoResponse(response.getHttpCode(), message, response.getResponse());
    }
}
