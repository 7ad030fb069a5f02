package it.obvedor.wynote.controller;

public class ApiController {

    public static final String CORE_APESSE_URL = "https://core.service-one.example";
    public static final String CORE_OLIVETTI_URL = "https://core.service-two.example";

    /**
     * Setting: a base URL (e.g. http://127.0.0.1:8080 for a stand-in on this machine) that takes
     * the place of the given hosts when the system property wynote.api.url is set.
     */
    public static final String API_URL_SETTING = "wynote.api.url";

    public static String host(String givenHost) {
        String host = System.getProperty(API_URL_SETTING, "");
        return host.isEmpty() ? givenHost : host;
    }

    public static String getActivationUrl() {
        return WynoteController.isWycash() ?
                host(CORE_APESSE_URL) + "/api/obvedor.api.php/Wynote/ActivateLicence/New" :
                host(CORE_OLIVETTI_URL) + "/api/wendy.php/wendy/order/activateLicence";
    }

    public static String getCheckLicenceUrl() {
        return WynoteController.isWycash() ?
                host(CORE_APESSE_URL) + "/api/obvedor.api.php/Wynote/CheckLicence" :
                host(CORE_OLIVETTI_URL) + "/api/wendy.php/wendy/order/checkLicence";
    }

    public static String getCheckUpdatesUrl() {
        return WynoteController.isWycash() ?
                host(CORE_APESSE_URL) + "/api/obvedor.api.php/Wynote/CheckUpdates" :
                host(CORE_OLIVETTI_URL) + "/api/wendy.php/wendy/order/checkUpdates";
    }
}
