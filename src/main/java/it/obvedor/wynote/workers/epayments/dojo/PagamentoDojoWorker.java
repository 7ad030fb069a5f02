/*
 * Runs a card payment on a background task through the inherited payment worker and turns its
 * result into calls on the payment listener. The constructor passes the superclass the amount, a
 * sequence number and a signature handler. The number is the "incremental_sc" preference plus one.
 * The handler asks the user to accept or decline a signature and sends the answer with a separate
 * verification worker. onPostExecute closes the progress dialog and stores the incremented number
 * back, so the next payment reads a higher value. It then maps error, signature-session and
 * retrieve results to the error, cancel or complete callbacks.
 */
package it.obvedor.wynote.workers.epayments.dojo;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.dojo.models.IVerificationSignature;
import it.brasabex.eletronicpayment.dojo.results.DojoErrorResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoRetrieveResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoSignatureSessionResponse;
import it.brasabex.eletronicpayment.dojo.workers.StartDojoPaymentWorker;
import it.brasabex.eletronicpayment.dojo.workers.VerificationSignatureWorker;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.PosController;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.logger.DojoLogger;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.eletronicpay.ElettronicPagamentoPosResponse;
import it.obvedor.wynote.models.pos.DojoCF;

public class PagamentoDojoWorker extends StartDojoPaymentWorker {
    private final Context mContext;
    private final CustomProgressDialog pd;
    private final PosController.PagamentoListner pagamentoListner;
    private final long progress;
    private final DojoCF dojoCF;

    public PagamentoDojoWorker(Context mContext, DojoCF dojoCF, double amount, CustomProgressDialog pd, PosController.PagamentoListner pagamentoListner) {
        // The preference is read as a Long with default 0, so the first payment on a device sends
        // 1.
        super(dojoCF, DojoLogger.getInstance(mContext), amount, (Long) Utils.LoadPreferences("incremental_sc", mContext, "long", 0) + 1, new IVerificationSignature() {

            // Kept so that dismissConfirm can close the dialog opened by the most recent
            // ShowConfirmSignature call.
            private ConfirmDialog confirmDialog;

            @Override
            public void ShowConfirmSignature(String signature) {
                confirmDialog = new ConfirmDialog(mContext, R.string.warning, R.string.requestConfirmSingature) ;
                confirmDialog.setPositiveButton(R.string.confirmSignature, v -> {
                    // The confirm button sends true and the decline button sends false; each press
                    // starts a new verification task on the thread pool executor.
                    new VerificationSignatureWorker(dojoCF, DojoLogger.getInstance(mContext), signature, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                });
                confirmDialog.setNegativeButton(R.string.declineSignature, v -> {
                    new VerificationSignatureWorker(dojoCF, DojoLogger.getInstance(mContext), signature, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                });
                confirmDialog.show();
            }

            @Override
            public void dismissConfirm() {
                if(confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
        this.mContext = mContext;
        this.dojoCF = dojoCF;
        this.pd = pd;
        // Reads the same preference again to keep the value that onPostExecute saves, so the
        // stored number matches the one sent: stored 4 gives 5 in the request and 5 saved.
        long progress = (Long) Utils.LoadPreferences("incremental_sc", mContext, "long", 0);
        this.progress = progress + 1;
        this.pagamentoListner = pagamentoListner;
    }

    @Override
    protected DojoResponse doInBackground(Void... voids) {
        MainLogger.getInstance(mContext).writeLog("AVVIATO PAGAMENTO DOJO ");
        return super.doInBackground(voids);
    }

    @Override
    protected void onPostExecute(DojoResponse result) {
        super.onPostExecute(result);
        if (pd != null) {
            pd.dismiss();
        }
        // Saved before the result is examined, so the sequence advances even when the payment
        // fails or the result is null.
        Utils.SavePreference("incremental_sc", progress, mContext);
        if (result != null) {
            if (result instanceof DojoErrorResponse) {
                if (result.haveError()) {
                    // An HTTP 500 gets a fixed retrieval-error message in place of the response's
                    // own text.
                    if(result.getHttpCode() == 500) {
                        pagamentoListner.ErrorPagamento("Errore nel recupero della risposta", "", false, false);
                    } else {
                        pagamentoListner.ErrorPagamento(result.getMessage(), "", false, false);
                    }
                    return;
                }
            }
            // A failed signature session is the only case here that passes true as the third flag
            // to ErrorPagamento.
            if (result instanceof DojoSignatureSessionResponse) {
                if (result.haveError()) {
                    pagamentoListner.ErrorPagamento("Firma non valida. Impossibile verificare la richiesta", "", true, false);
                    return;
                }
            }
            // Expired is checked first, then cancelled, declined and success. A retrieve result in
            // none of these states makes no listener call.
            if (result instanceof DojoRetrieveResponse) {
                DojoRetrieveResponse retrieveResponse = (DojoRetrieveResponse) result;
                if(retrieveResponse.isExpired()) {
                    pagamentoListner.ErrorPagamento("Il pagamento è scaduto!","", false, false);
                } else if(retrieveResponse.isCancelled()) {
                    pagamentoListner.CancelPagamento();
                } else if(retrieveResponse.isDeclined()) {
                    pagamentoListner.ErrorPagamento("Il pagamento è stato declinato!","", false, false);
                } else if(retrieveResponse.isSuccess()) {
                    // The amount is the superclass field set from the constructor argument. The
                    // receipt and the configured copy count go into the response for the caller.
                    pagamentoListner.CompletePagamento(amount, new ElettronicPagamentoPosResponse("OK", "OK", retrieveResponse.getRicevuta(), amount, dojoCF.getCopie()));
                }
            }
        } else {
            // A null result is reported with the same message as an HTTP 500.
            pagamentoListner.ErrorPagamento("Errore nel recupero della risposta", "", false, false);
        }
    }
}
