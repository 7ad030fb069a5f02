/*
 * Holds the outcome of a POS payment (id, result, message, receipt text, total and number of
 * copies) and converts it to and from a JSONObject that uses the field names as keys. The JSON
 * constructor uses the opt getters, so missing keys become defaults instead of throwing. toJson
 * writes the same six keys, so its output can be passed back to the JSON constructor.
 */
package it.obvedor.wynote.models.eletronicpay;

import org.json.JSONException;
import org.json.JSONObject;

public class ElettronicPagamentoPosResponse {
    private String idPayment;
    private String resultPaymentTransaction;
    private String message;
    private String ricevuta;
    private final double totale;
    private final int copie;

    /**
     * A missing string key becomes an empty string, a missing copie becomes 0, and a missing
     * totale becomes NaN, which JSONObject.put rejects with a JSONException when toJson is later
     * called.
     */
    public ElettronicPagamentoPosResponse(JSONObject jsonObject) {
        this(jsonObject.optString("idPayment"),
                jsonObject.optString("resultPaymentTransaction"),
                jsonObject.optString("message"),
                jsonObject.optString("ricevuta"),
                jsonObject.optDouble("totale"),
                jsonObject.optInt("copie")
        );
    }

    /**
     * For callers without a payment id: idPayment is set to an empty string rather than null.
     */
    public ElettronicPagamentoPosResponse(String resultPaymentTransaction, String message, String ricevuta, double totale, int copie) {
        this("", resultPaymentTransaction, message, ricevuta, totale, copie);
    }

    public ElettronicPagamentoPosResponse(String idPayment, String resultPaymentTransaction, String message, String ricevuta, double totale, int copie) {
        this.idPayment = idPayment;
        this.resultPaymentTransaction = resultPaymentTransaction;
        this.message = message;
        this.ricevuta = ricevuta;
        this.totale = totale;
        this.copie = copie;
    }

    public String getResultPaymentTransaction() {
        return resultPaymentTransaction;
    }

    public void setResultPaymentTransaction(String resultPaymentTransaction) {
        this.resultPaymentTransaction = resultPaymentTransaction;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRicevuta() {
        return ricevuta;
    }

    public void setRicevuta(String ricevuta) {
        this.ricevuta = ricevuta;
    }

    public double getTotale() {
        return totale;
    }

    public String getIdPayment() {
        return idPayment;
    }

    /**
     * Keys match those read by the JSON constructor, so a serialized response reads back with the
     * same values.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("idPayment", idPayment);
        jsonObject.put("resultPaymentTransaction", resultPaymentTransaction);
        jsonObject.put("message", message);
        jsonObject.put("ricevuta", ricevuta);
        jsonObject.put("totale", totale);
        jsonObject.put("copie", copie);
        return jsonObject;
    }
}
