/*
 * Carries the status, message, action and amount of a Viva payment result. It is built either from
 * the query parameters of the return Uri or from a JSONObject, and is classified as an error or a
 * cancellation. The JSON constructor uses the strict getters, so every key must be present.
 */
package it.obvedor.wynote.models.eletronicpay.viva;

import android.net.Uri;

import it.brasabex.utilslibrary.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class VivaResponse {
    private final String status;
    private final String message;
    private final String action;
    private final double amount;

    public VivaResponse(String status, String message, String action, double amount) {
        this.status = status;
        this.message = message;
        this.action = action;
        this.amount = amount;
    }

    public VivaResponse(JSONObject jsonObject) throws JSONException {
        this(
                jsonObject.getString("status"),
                jsonObject.getString("message"),
                jsonObject.getString("action"),
                jsonObject.getDouble("amount")
        );
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public double getAmount() {
        return amount;
    }

    public static VivaResponse catchResponseBy(Uri uri) {
        // getQueryParameter returns null for an absent parameter, so any of these strings may be
        // null.
        String status = uri.getQueryParameter("status");
        String message = uri.getQueryParameter("message");
        String action = uri.getQueryParameter("action");
        // The amount text is converted by the library helper; no cents conversion is applied here.
        double amount = Utils.zeroIfNullOrEmptyWClear(uri.getQueryParameter("amount"));
        return new VivaResponse(status, message, action, amount);
    }

    public boolean haveError() {
        // Case-sensitive: anything other than exactly "success" is an error.
        return !this.status.equals("success");
    }

    public boolean isCancel() {
        // Uses the same substring rule as BFPayResponse. Error and cancel are tested separately,
        // so a cancelled result is also an error unless its status is "success".
        return this.message != null && this.message.contains("USER_CANCEL");
    }
}
