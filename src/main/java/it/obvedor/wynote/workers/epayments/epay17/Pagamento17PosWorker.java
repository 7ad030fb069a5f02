/*
 * Runs a card payment through a terminal protocol library on a background task and reports the
 * outcome to the payment listener. doInBackground first asks the terminal for its status and waits
 * two seconds. Only when that status answer is OK does it send the payment, with the amount
 * formatted as text. Failures bring a four-second pause and return null or the error response.
 * onPostExecute closes the progress dialog and maps the response status and error code to the
 * complete, error or cancel callbacks.
 */
package it.obvedor.wynote.workers.epayments.epay17;

import android.content.Context;
import android.os.AsyncTask;

import java.math.BigDecimal;
import java.util.Locale;

import it.brasabex.eletronicpayment.protocol17.PagamentoElettronic17;
import it.brasabex.eletronicpayment.protocol17.evalue.ErrorCode;
import it.brasabex.eletronicpayment.protocol17.models.EletronicResponse;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wynote.controller.PosController;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.eletronicpay.ElettronicPagamentoPosResponse;
import it.obvedor.wynote.models.pos.EPay17;
import it.obvedor.wynote.utils.DebugLogger;

public class Pagamento17PosWorker extends AsyncTask<Void, Void, EletronicResponse> {
    private final Context mContext;
    private final EPay17 ePay17;
    private final PagamentoElettronic17 pagamentoPos;
    private final double value;
    private final PosController.PagamentoListner pagamentoListner;
    private final CustomProgressDialog customProgressDialog;

    public Pagamento17PosWorker(Context mContext, double value, EPay17 ePay17, CustomProgressDialog customProgressDialog, PosController.PagamentoListner pagamentoListner) {
        this.mContext = mContext;
        this.value = value;
        this.ePay17 = ePay17;
        this.customProgressDialog = customProgressDialog;
        this.pagamentoListner = pagamentoListner;
        // One library instance serves both the status check and the payment request of this task.
        pagamentoPos = new PagamentoElettronic17(ePay17, MainLogger.getInstance(mContext));
    }

    @Override
    protected EletronicResponse doInBackground(Void... voids) {
        try {
            EletronicResponse eletronicResponse = null;
            try {
                MainLogger.getInstance(mContext).writeLog("AVVIATO CHECK STATO PAGAMENTO POS 17 -  ");
                eletronicResponse = pagamentoPos.checkStato();
                // The pause only happens when checkStato returns without throwing.
                Thread.sleep(2000);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog("PAGAMENTO POS ERRORE : " + e.getMessage());
                // A failed check leaves the response null, so the payment request is skipped.
                eletronicResponse = null;
            }
            if (eletronicResponse != null && eletronicResponse.getErrorCode().equals(ErrorCode.OK)) {
                // Rounded half up to two decimals, e.g. 12.345 becomes 12.35. The Italian locale
                // gives the decimal comma the terminal frame expects: "12,35".
                String totaleTransazione = String.format(Locale.ITALY, "%.2f", Precision.round(value, 2, BigDecimal.ROUND_HALF_UP));
                MainLogger.getInstance(mContext).writeLog("AVVIATO TRANSAZIONE PAGAMENTO POS 17 - TOTALE : " + totaleTransazione);
                // The second argument is true when the configuration asks for at least one receipt
                // copy.
                eletronicResponse = pagamentoPos.pagamento(totaleTransazione, ePay17.getCopie() > 0);
            }

            // Waits four seconds before returning whenever the check or the payment did not end
            // OK, whether the response is null or carries an error.
            if (eletronicResponse == null || !eletronicResponse.getErrorCode().equals(ErrorCode.OK)) {
                Thread.sleep(4000);
            }
            return eletronicResponse;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERRORE TRANSAZIONE PAGAMENTO POS 17 - EXCEPTION : " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(EletronicResponse result) {
        super.onPostExecute(result);
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
        }

        if (result == null) {
            pagamentoListner.ErrorPagamento("Errore nel recupero della risposta", "", false, false);
        } else {
            MainLogger.getInstance(mContext).writeLog("COMPLETATA TRANSAZIONE PAGAMENTO POS 17 - RES : " + result.getStatus());
            // Statuses other than COMPLETE and COMPLETWERR make no listener call.
            switch (result.getStatus()) {
                case COMPLETE:
                    pagamentoListner.CompletePagamento(value, new ElettronicPagamentoPosResponse("OK", "OK", result.getRicevutaPOS(), value, ePay17.getCopie()));
                    break;
                case COMPLETWERR:
                    switch (result.getErrorCode()) {
                        case NEGATA:
                            // Only a refused operation passes true as the third flag. The fourth
                            // flag in each error case tells whether copies are configured.
                            pagamentoListner.ErrorPagamento("Operazione negata!", "\n" + result.getRipostaTxt(), true, ePay17.getCopie() > 0);
                            break;
                        case ERR_GENERIC:
                            pagamentoListner.ErrorPagamento("Errore generico ", "\n" + result.getRipostaTxt(), false, ePay17.getCopie() > 0);
                            break;
                        case ANNULLATA:
                            pagamentoListner.CancelPagamento();
                            break;
                        default:
                            // Unlisted error codes use the response's own error text and reply
                            // text.
                            pagamentoListner.ErrorPagamento(result.getErrTransazione(), result.getRipostaTxt(), false, ePay17.getCopie() > 0);
                            break;
                    }
                    break;
            }
        }
    }
}
