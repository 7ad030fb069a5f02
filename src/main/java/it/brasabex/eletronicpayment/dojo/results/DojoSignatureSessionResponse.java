package it.brasabex.eletronicpayment.dojo.results;

/**
 * Answer about a signature check: the service's reply to an accept/decline, or a session whose
 * signature was declined (rejected), which ends the payment.
 */
public class DojoSignatureSessionResponse extends DojoResponse {
    private final boolean rejected;

    public DojoSignatureSessionResponse(int httpCode, String message, String response, boolean rejected) {
        super(httpCode, message, response);
        this.rejected = rejected;
    }

    @Override
    public boolean haveError() {
        return rejected || super.haveError();
    }
}
