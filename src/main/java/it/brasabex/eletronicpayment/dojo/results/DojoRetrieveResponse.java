/*
 * Holds the terminal session state at which StartDojoPaymentWorker stops polling, with the receipt
 * it built; the message is always empty.
 */
package it.brasabex.eletronicpayment.dojo.results;

/**
 * Final state of a terminal session and, when paid, the customer receipt.
 */
public class DojoRetrieveResponse extends DojoResponse {
    /**
     * Compared case-sensitively below, so a status that none of the four names match makes all
     * four checks false.
     */
    private final String status;
    private final String ricevuta;

    public DojoRetrieveResponse(int httpCode, String response, String status, String ricevuta) {
        super(httpCode, "", response);
        this.status = status;
        this.ricevuta = ricevuta;
    }

    public boolean isExpired() {
        return "Expired".equals(status);
    }

    public boolean isCancelled() {
        return "Canceled".equals(status);
    }

    public boolean isDeclined() {
        return "Declined".equals(status);
    }

    public boolean isSuccess() {
        return "Captured".equals(status);
    }

    public String getRicevuta() {
        return ricevuta;
    }
}
