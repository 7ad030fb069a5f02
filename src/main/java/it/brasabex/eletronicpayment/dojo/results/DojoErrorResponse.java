package it.brasabex.eletronicpayment.dojo.results;

/**
 * A payment step the service refused, or that could not reach it.
 */
public class DojoErrorResponse extends DojoResponse {
    public DojoErrorResponse(int httpCode, String message, String response) {
        super(httpCode, message, response);
    }
}
