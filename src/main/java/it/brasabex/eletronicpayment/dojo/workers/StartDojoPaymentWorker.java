/*
 * Drives a card sale through requests in a fixed order: POST a payment intent, POST a terminal
 * session naming that intent's id, then GET the session once a second until it reaches a final
 * status. The background loop and the UI callbacks share only the signature dialog. It is opened
 * and closed through publishProgress and closed again when the task finishes or is cancelled. Any
 * exception, such as a reply missing an expected field, ends the task with code -1.
 */
package it.brasabex.eletronicpayment.dojo.workers;

import android.os.AsyncTask;

import it.brasabex.eletronicpayment.dojo.DojoClient;
import it.brasabex.eletronicpayment.dojo.models.DojoConfiguration;
import it.brasabex.eletronicpayment.dojo.models.IVerificationSignature;
import it.brasabex.eletronicpayment.dojo.results.DojoErrorResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoRetrieveResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoSignatureSessionResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes a payment on the configured terminal: creates a payment intent for amount (euros) with
 * sequence as its reference, starts a sale session on the terminal and follows it until it ends;
 * cancelling the task cancels the session.
 * When the terminal asks for a signature check, verificationSignature is asked on the UI thread.
 * The result is a DojoErrorResponse when a request failed, a DojoSignatureSessionResponse with
 * haveError when the signature was declined, else a DojoRetrieveResponse in its final state.
 */
public class StartDojoPaymentWorker extends AsyncTask<Void, String, DojoResponse> {
    private static final long POLL_MILLIS = 1000;

    protected final double amount;
    private final long sequence;
    private final DojoConfiguration configuration;
    private final IVerificationSignature verificationSignature;
    private final DojoClient client;
    private final LoggerDefault logger;

    public StartDojoPaymentWorker(DojoConfiguration configuration, LoggerDefault logger, double amount, long sequence, IVerificationSignature verificationSignature) {
        this.configuration = configuration;
        this.logger = logger;
        this.amount = amount;
        this.sequence = sequence;
        this.verificationSignature = verificationSignature;
        this.client = new DojoClient(configuration, logger);
    }

    @Override
    protected DojoResponse doInBackground(Void... voids) {
        try {
            // The amount goes in minor units. Math.round stops binary rounding from losing a cent:
            // 0.29 * 100 is 28.999999999999996 and rounds to 29, while 12.5 becomes 1250.
            JSONObject intent = new JSONObject()
                    .put("amount", new JSONObject().put("value", Math.round(amount * 100)).put("currencyCode", "EUR"))
                    .put("reference", String.valueOf(sequence));
            DojoResponse response = client.post("/payment-intents", intent);
            if (response.haveError()) {
                return error(response);
            }
            // The session must reference the intent just created, so the intent's id is read from
            // the first reply before this body is built.
            JSONObject session = new JSONObject()
                    .put("terminalId", configuration.getTerminalId())
                    .put("details", new JSONObject()
                            .put("sessionType", "Sale")
                            .put("sale", new JSONObject().put("paymentIntentId", new JSONObject(response.getResponse()).getString("id"))));
            response = client.post("/terminal-sessions", session);
            if (response.haveError()) {
                return error(response);
            }
            String sessionId = new JSONObject(response.getResponse()).getString("id");
            // Tracks whether the dialog is open, so that it is opened once per signature request
            // and not on every poll that repeats the same status.
            boolean askingSignature = false;
            while (!isCancelled()) {
                try {
                    Thread.sleep(POLL_MILLIS);
                } catch (InterruptedException e) {
                    // cancel(true) interrupts the wait: the loop ends and the session is cancelled
                    continue;
                }
                response = client.get("/terminal-sessions/" + sessionId);
                if (response.haveError()) {
                    return error(response);
                }
                JSONObject state = new JSONObject(response.getResponse());
                String status = state.getString("status");
                if ("SignatureVerificationRequired".equals(status)) {
                    if (!askingSignature) {
                        askingSignature = true;
                        // Calls onProgressUpdate on the UI thread with the session id that
                        // VerificationSignatureWorker needs.
                        publishProgress(sessionId);
                    }
                    continue;
                }
                if (askingSignature) {
                    askingSignature = false;
                    // An empty progress call closes the dialog once the terminal has moved past
                    // the signature step.
                    publishProgress();
                }
                // Any status not listed here counts as still in progress and leads to another
                // poll.
                switch (status) {
                    case "SignatureVerificationRejected":
                        // rejected is set, so haveError is true even though the HTTP code is in
                        // the 200 range.
                        return new DojoSignatureSessionResponse(response.getHttpCode(), "Firma rifiutata", response.getResponse(), true);
                    case "Captured":
                    case "Declined":
                    case "Canceled":
                    case "Expired":
                        logger.writeLog("DOJO -> SESSION " + sessionId + " -> " + status);
                        // The receipt is collected for every final status, so a declined or
                        // cancelled session also carries any lines the service sent.
                        return new DojoRetrieveResponse(response.getHttpCode(), response.getResponse(), status, receipt(state));
                }
            }
            // The terminal stops taking the payment along with the task.
            client.put("/terminal-sessions/" + sessionId + "/cancel", new JSONObject());
            return new DojoErrorResponse(-1, "Pagamento interrotto", null);
        } catch (Exception e) {
            logger.writeLog("DOJO -> PAYMENT -> " + e.getMessage());
            // Covers JSON errors from any reply, for example a session answer without a status.
            return new DojoErrorResponse(-1, "Si è verificato un errore: " + e.getMessage(), null);
        }
    }

    /**
     * A value asks for the signature check of that session; none closes the request.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        if (values.length > 0) {
            verificationSignature.ShowConfirmSignature(values[0]);
        } else {
            verificationSignature.dismissConfirm();
        }
    }

    @Override
    protected void onPostExecute(DojoResponse dojoResponse) {
        // Closes the dialog even when an error return left the loop while it was open, because
        // those paths skip the empty progress call.
        verificationSignature.dismissConfirm();
    }

    @Override
    protected void onCancelled(DojoResponse dojoResponse) {
        // AsyncTask calls this instead of onPostExecute after a cancel, so the dialog is closed
        // here as well.
        verificationSignature.dismissConfirm();
    }

    private static DojoErrorResponse error(DojoResponse response) {
        // Keeps the code, message and body but changes the type, so callers can tell a failed
        // request from a finished session.
        return new DojoErrorResponse(response.getHttpCode(), response.getMessage(), response.getResponse());
    }

    private static String receipt(JSONObject state) {
        // Writes the value field of each receipt line followed by a newline, so lines "A" and "B"
        // give "A", newline, "B", newline. It returns an empty string when there is no
        // customerReceipt or it has no lines.
        StringBuilder receipt = new StringBuilder();
        JSONObject customerReceipt = state.optJSONObject("customerReceipt");
        JSONArray lines = customerReceipt == null ? null : customerReceipt.optJSONArray("lines");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            receipt.append(lines.optJSONObject(i).optString("value")).append("\n");
        }
        return receipt.toString();
    }
}
