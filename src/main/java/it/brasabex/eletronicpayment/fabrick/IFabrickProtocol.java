package it.brasabex.eletronicpayment.fabrick;

import android.util.Base64;

import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.interfaces.LogDebug;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * A device registered with the soft POS service: the merchant's api key and the authCode the
 * service gave this device for it.
 */
public interface IFabrickProtocol {
    String getApiKey();

    String getDeviceId();

    String getAuthCode();

    LogDebug getDebugLogger();

    LoggerDefault writeLogger();

    boolean isDebug();

    /**
     * The token the payment app is started with: HS256, signed with the authCode, naming the api
     * key (iss) and this device (sub), valid 5 minutes. Throws, with a message for the
     * user, while the api key is not registered.
     */
    default String createJwt() throws Exception {
        if (getApiKey() == null || getApiKey().isEmpty() || getAuthCode() == null || getAuthCode().isEmpty()) {
            throw new Exception("Api-Key non registrata! Registrarla nella configurazione del pos.");
        }
        long now = System.currentTimeMillis() / 1000;
        String header = new JSONObject().put("alg", "HS256").put("typ", "JWT").toString();
        String payload = new JSONObject().put("iss", getApiKey()).put("sub", getDeviceId())
                .put("iat", now).put("exp", now + 300).toString();
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        String unsigned = Base64.encodeToString(header.getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(getAuthCode().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String jwt = unsigned + "." + Base64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)), flags);
        writeLogger().writeLog("FABRICK -> JWT creato per il dispositivo " + getDeviceId());
        if (isDebug()) {
            getDebugLogger().write("FABRICK JWT", jwt);
        }
        return jwt;
    }
}
