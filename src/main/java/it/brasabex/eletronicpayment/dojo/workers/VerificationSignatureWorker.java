/*
 * Sends the accept or decline decision for one terminal session in a single PUT. The reply is
 * wrapped as a DojoSignatureSessionResponse with rejected false, so haveError depends only on the
 * HTTP code.
 */
package it.brasabex.eletronicpayment.dojo.workers;

import android.os.AsyncTask;

import it.brasabex.eletronicpayment.dojo.DojoClient;
import it.brasabex.eletronicpayment.dojo.models.DojoConfiguration;
import it.brasabex.eletronicpayment.dojo.results.DojoResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoSignatureSessionResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import org.json.JSONObject;

/**
 * Tells the service whether the customer's signature was accepted; signature is the terminal
 * session that asked for it. The running StartDojoPaymentWorker sees the outcome on the session.
 */
public class VerificationSignatureWorker extends AsyncTask<Void, Void, DojoResponse> {
    private final DojoClient client;
    private final String signature;
    private final boolean accepted;

    public VerificationSignatureWorker(DojoConfiguration configuration, LoggerDefault logger, String signature, boolean accepted) {
        this.client = new DojoClient(configuration, logger);
        this.signature = signature;
        this.accepted = accepted;
    }

    @Override
    protected DojoResponse doInBackground(Void... voids) {
        try {
            // signature must be the session id that StartDojoPaymentWorker published; the body
            // carries only the accepted flag.
            DojoResponse response = client.put("/terminal-sessions/" + signature + "/signature", new JSONObject().put("accepted", accepted));
            return new DojoSignatureSessionResponse(response.getHttpCode(), response.getMessage(), response.getResponse(), false);
        } catch (Exception e) {
            // Code -1 marks a local failure, with the exception's text as the message and no body.
            return new DojoSignatureSessionResponse(-1, e.getMessage(), null, false);
        }
    }
}
