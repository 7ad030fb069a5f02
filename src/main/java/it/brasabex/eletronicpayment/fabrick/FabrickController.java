package it.brasabex.eletronicpayment.fabrick;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.utilslibrary.interfaces.LogDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device's api key with the soft POS service. The device's personification is the
 * api key of its last registration, until resetPersonification drops it.
 */
public class FabrickController {
    private static FabrickController instance;
    /**
     * Setting: a base URL (e.g. http://127.0.0.1:8080 for a stand-in on this machine) that takes
     * the place of the service's address when the system property fabrick.api.url is set.
     */
    public static final String BASE_URL_SETTING = "fabrick.api.url";
    private static final String BASE_URL = "https://softpos.fabrick.example";

    private final LogDebug logDebug;
    private boolean debug;
    private String apiKey;

    private FabrickController(boolean debug, LogDebug logDebug) {
        this.debug = debug;
        this.logDebug = logDebug;
    }

    /**
     * debug writes each exchange with the service to logDebug.
     */
    public static synchronized FabrickController getInstance(boolean debug, LogDebug logDebug) {
        if (instance == null) {
            instance = new FabrickController(debug, logDebug);
        }
        instance.debug = debug;
        return instance;
    }

    /**
     * 200 or 201 with {"authCode": ...} when the service took the key for this device; otherwise
     * the service's code and its {"message": ...}.
     */
    public HttpResponse registerApiKey(String apiKey, String deviceId, Platform platform) throws JSONException {
        JSONObject body = new JSONObject()
                .put("apiKey", apiKey)
                .put("deviceId", deviceId)
                .put("platform", platform.name());
        HttpResponse response = HttpRequestMaker.getInstance(logDebug).makeJPostRequest(System.getProperty(BASE_URL_SETTING, BASE_URL) + "/api/v1/register-api-key", body, null);
        if (debug) {
            logDebug.write("FABRICK REGISTER", response.getHttpCode() + " " + response.getJsonObject());
        }
        if ((response.getHttpCode() == 200 || response.getHttpCode() == 201) && response.getJsonObject() != null) {
            this.apiKey = apiKey;
        }
        return response;
    }

    /**
     * Forgets the last registration; true when there was one.
     */
    public boolean resetPersonification() {
        boolean personified = apiKey != null;
        apiKey = null;
        return personified;
    }
}
