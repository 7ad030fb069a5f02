/*
 * Describes a Viva card-present sale and turns it into a vivapayclient deep-link Uri for the
 * payment app. It can also be saved to and restored from JSON using the same seven keys. The JSON
 * constructor uses the strict getters, so any missing or mistyped key throws JSONException. toJson
 * catches that exception, logs it and returns whatever keys were put so far.
 */
package it.obvedor.wynote.models.eletronicpay.viva;

import android.content.Context;
import android.net.Uri;

import it.obvedor.wynote.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentViva {
    private final double amount;
    private final String privateKey;
    private final String secretKey;
    private final String merchantId;
    private final int saleCode;
    private final boolean showReceipt;
    private final int transaction;

    /**
     * In the Uri, privateKey and secretKey become ISV_clientId and ISV_clientSecret, transaction
     * becomes clientTransactionId, and saleCode becomes ISV_merchantSourceCode.
     */
    public PaymentViva(double amount, String privateKey, String secretKey, String merchantId, int saleCode, boolean showReceipt, int transaction) {
        this.amount = amount;
        this.privateKey = privateKey;
        this.secretKey = secretKey;
        this.merchantId = merchantId;
        this.saleCode = saleCode;
        this.showReceipt = showReceipt;
        this.transaction = transaction;
    }

    public PaymentViva(JSONObject jsonObject) throws JSONException {
        this(
                jsonObject.getDouble("amount"),
                jsonObject.getString("privateKey"),
                jsonObject.getString("secretKey"),
                jsonObject.getString("merchantId"),
                jsonObject.getInt("saleCode"),
                jsonObject.getBoolean("showReceipt"),
                jsonObject.getInt("transaction")
        );
    }

    /**
     * Values are concatenated as they are, without URL encoding. The Viva result is expected back
     * through the callback scheme as query parameters, which VivaResponse.catchResponseBy reads.
     */
    public Uri toUri(Context context) {
        String uri = "vivapayclient://pay/v1?appId=" + context.getPackageName() +
                "&action=sale" +
                "&clientTransactionId=" + transaction +
                "&amount=" + Math.round(amount * 100) +
                "&tipAmount=0" +
                "&show_receipt=" + showReceipt +
                "&show_transaction_result=false" +
                "&show_rating=false" +
                "&ISV_amount=0" +
                "&ISV_clientId=" + privateKey +
                "&ISV_clientSecret=" + secretKey +
                "&ISV_sourceCode=Default" +
                "&ISV_currencyCode=978" +
                "&ISV_merchantId=" + merchantId +
                "&ISV_merchantSourceCode=" + saleCode +
                "&paymentMethod=CardPresent" +
                "&callback=mycallbackscheme://result";
        return Uri.parse(uri);
    }

    /**
     * Never throws. On failure the exception goes to the debug log and a partially filled object
     * is returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amount", amount);
            jsonObject.put("privateKey", privateKey);
            jsonObject.put("secretKey", secretKey);
            jsonObject.put("merchantId", merchantId);
            jsonObject.put("saleCode", saleCode);
            jsonObject.put("showReceipt", showReceipt);
            jsonObject.put("transaction", transaction);
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }
        return jsonObject;
    }
}
