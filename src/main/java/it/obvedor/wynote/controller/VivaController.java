package it.obvedor.wynote.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.models.eletronicpay.ElettronicPagamentoPosResponse;
import it.obvedor.wynote.models.eletronicpay.viva.VivaResponse;
import it.obvedor.wynote.models.pos.VivaCf;
import it.obvedor.wynote.utils.DebugLogger;

public class VivaController {

    public static void startIntentForViva(Context context, VivaCf pos, CustomProgressDialog progressDialog, double cassa, int idTransazione) {
        // If no installed app handles the link, startActivity throws, and the catch below shows
        // the install message and closes the dialog at once.
        try {
            // amount is sent in cents
            final String URI = "vivapayclient://pay/v1?appId=it.obvedor.wynote" +
                    "&action=sale" +
                    "&clientTransactionId=" + idTransazione +
                    "&amount=" + Math.round(cassa * 100) +
                    "&tipAmount=0" +
                    "&show_receipt=" + pos.showReceipt() +
                    "&show_transaction_result=false" +
                    "&show_rating=false" +
                    "&ISV_amount=0" +
                    "&ISV_clientId=" + pos.getClientId() +
                    "&ISV_clientSecret=" + pos.getPrivateSecret() +
                    "&ISV_sourceCode=Default" +
                    "&ISV_currencyCode=978" +
                    "&ISV_merchantId=" + pos.getMerchantCode() +
                    "&ISV_merchantSourceCode=" + pos.getSaleCode() +
                    "&paymentMethod=CardPresent" +
                    "&callback=mycallbackscheme://result";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URI));
            // NEW_TASK is needed because the context may not be an Activity, and Android rejects
            // startActivity from a non-Activity context without it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);

            // The dialog may only be dismissed on the UI thread, so the delay runs on a worker
            // thread and the dismiss is posted to the main looper. If the sleep is interrupted,
            // the dialog is left open and only the exception is logged.
            new Thread(() -> {
                try {
                    Thread.sleep(2000);
                    Handler mainHandler = new Handler(context.getMainLooper());
                    mainHandler.post(progressDialog::dismiss);
                } catch (InterruptedException e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }).start();

        } catch (Exception ex) {
            MessageController.makeSnackBar(context, "Si prega di installare Viva wallet!");
            progressDialog.dismiss();
        }
    }

    /**
     * Any failure, including null data or a Uri that cannot be parsed, is reported through
     * ErrorPagamento with the exception message.
     */
    public static void completeOperation(Uri data, PosController.PagamentoListner listner) {
        try {
            DebugLogger.getInstance().write("onPostResume INTET", data.toString());
            VivaResponse vivaResponse = VivaResponse.catchResponseBy(data);
            completeOperation(vivaResponse, listner);
        } catch (Exception e) {
            listner.ErrorPagamento("Si è verificato un errore durante il pagamento : "
                    + e.getMessage(), "", false, false);
        }
    }

    /**
     * Cancel is checked before error, so a response flagged as both is reported as a cancel. An
     * exception thrown inside a listener callback is also caught and reported as ErrorPagamento.
     */
    public static void completeOperation(final VivaResponse vivaResponse, PosController.PagamentoListner listner) {
        try {
            if (vivaResponse.isCancel()) {
                listner.CancelPagamento();
            } else if (vivaResponse.haveError()) {
                listner.ErrorPagamento("Si è verificato un errore durante il pagamento : "
                        + vivaResponse.getMessage(), "", false, false);
            } else {
                listner.CompletePagamento(vivaResponse.getAmount(), new ElettronicPagamentoPosResponse("OK",
                        "", "", vivaResponse.getAmount(), 0));
            }
        } catch (Exception e) {
            listner.ErrorPagamento("Si è verificato un errore durante il pagamento : "
                    + e.getMessage(), "", false, false);
        }
    }
}
