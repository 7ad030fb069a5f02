package it.obvedor.wynote.controller;

public class ApiController {

    public static final String CORE_APESSE_URL = "https://core.service-one.example";
    public static final String CORE_OLIVETTI_URL = "https://core.service-two.example";

    public static String getActivationUrl() {
        return WynoteController.isWycash() ?
                CORE_APESSE_URL + "/api/obvedor.api.php/Wynote/ActivateLicence/New" :
                CORE_OLIVETTI_URL + "/api/wendy.php/wendy/order/activateLicence";
    }

    public static String getCheckLicenceUrl() {
        return WynoteController.isWycash() ?
                CORE_APESSE_URL + "/api/obvedor.api.php/Wynote/CheckLicence" :
                CORE_OLIVETTI_URL + "/api/wendy.php/wendy/order/checkLicence";
    }

    public static String getCheckUpdatesUrl() {
        return WynoteController.isWycash() ?
                CORE_APESSE_URL + "/api/obvedor.api.php/Wynote/CheckUpdates" :
                CORE_OLIVETTI_URL + "/api/wendy.php/wendy/order/checkUpdates";
    }
}
