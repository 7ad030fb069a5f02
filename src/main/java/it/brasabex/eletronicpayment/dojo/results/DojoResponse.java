package it.brasabex.eletronicpayment.dojo.results;

/**
 * Answer of the Dojo service: the HTTP code, the error text (empty when none) and the body as
 * received. A code outside 200-299 is an error; a local failure has code -1.
 */
public class DojoResponse {
    private final int httpCode;
    private final String message;
    private final String response;

    public DojoResponse(int httpCode, String message, String response) {
        this.httpCode = httpCode;
        this.message = message == null ? "" : message;
        this.response = response;
    }

    public boolean haveError() {
        return httpCode < 200 || httpCode > 299;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }
}
