/*
 * Drives payments through an external app opened by URI. The configuration first gets a fresh JWT,
 * then the app is launched for a result with request code REQUEST_BF_PAY. When that result
 * arrives, completeOperationBFPay parses the returned Intent and completeOperation turns it into
 * one of three listener calls. The listener and the saved terminal configuration are taken from
 * the WyNoteApp object, where PosController stores them before the launch.
 */
package it.obvedor.wynote.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import it.brasabex.eletronicpayment.fabrick.FabrickController;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.interfaces.IResultSoftPos;
import it.obvedor.wynote.models.eletronicpay.ElettronicPagamentoPosResponse;
import it.obvedor.wynote.models.eletronicpay.bfpay.BFPayResponse;
import it.obvedor.wynote.models.pos.BfFBPayCf;
import it.obvedor.wynote.models.pos.SoftPosCF;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.utils.MessageException;

public class SoftPosController {
    /**
     * Request code passed to startActivityForResult; the activity result carrying this code is the
     * one to hand to completeOperationBFPay.
     */
    public static final int REQUEST_BF_PAY = 100;


    /**
     * Gets the controller from FabrickController.getInstance, passing false and the app-wide
     * DebugLogger.
     */
    public static FabrickController getFabrickController(){
        return FabrickController.getInstance(false, DebugLogger.getInstance());
    }

    /**
     * Any failure while creating the token is rethrown as a MessageException of type ERROR.
     * startIntentForBFFabrickPay then shows its message in an error dialog rather than the generic
     * install warning.
     */
    public static void fabrickCreateAndCheckJwt(BfFBPayCf bfFBPayCf) throws Exception {
        try {
            bfFBPayCf.setJwt(bfFBPayCf.createJwt());
        } catch (Exception e) {
            throw new MessageException(e.getMessage(), DialogType.ERROR);
        }
    }

    public static void startIntentForBFFabrickPay(Context context, SoftPosCF softPosCF, CustomProgressDialog dialog, double importo, int copie) {
        // The work runs on a new thread, and each dialog step is posted back to the main looper.
        // The context must be an Activity because the launch uses startActivityForResult; if the
        // cast fails, the general catch shows the install warning.
        final Thread thread = new Thread(() -> {
            try {
                fabrickCreateAndCheckJwt((BfFBPayCf) softPosCF);
                
                // The URI is built by the configuration from the LOCAL caller id, the amount and
                // the copy count, so the amount to be paid is fixed at this point.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(softPosCF.getUri(context, SoftPosCF.CallerID.LOCAL, importo, copie)));
                intent.setFlags(0);
                ((Activity) context).startActivityForResult(intent, REQUEST_BF_PAY);

                try {
                    // The dialog stays up for ten seconds after the launch and is then dismissed
                    // on the main thread; if the sleep is interrupted, the dialog is not dismissed
                    // here.
                    Thread.sleep(10 * 1000);
                    new Handler(context.getMainLooper()).post(dialog::dismiss);
                } catch (InterruptedException e) {
                    DebugLogger.getInstance().writeException(e);
                }
            } catch (MessageException e) {
                new Handler(context.getMainLooper()).post(() -> {
                    MessageController.generateMessage(context, e.getDialogType(), e.getMessage());
                    dialog.dismiss();
                });
            } catch (Exception e) {
                new Handler(context.getMainLooper()).post(() -> {
                    MessageController.generateMessage(context, DialogType.WARNING, "Si prega di installare app buffetti!");
                    dialog.dismiss();
                });
            }
        });
        thread.start();
    }

    /**
     * Entry point for the activity result. If the Intent cannot be parsed, the error goes to the
     * listener saved on WyNoteApp, so that listener must already be set.
     */
    public static void completeOperationBFPay(Intent data, WyNoteApp wyNoteApp) {
        try {
            DebugLogger.getInstance().write("Registe bfpay INTET", data.toString());
            final IResultSoftPos iResultSoftPos = BFPayResponse.catchResponseBy(data);
            completeOperation(iResultSoftPos, wyNoteApp);
        } catch (Exception e) {
            wyNoteApp.getPagamentoListner().ErrorPagamento("Si è verificato un errore durante il pagamento : "+e.getMessage(),"", false, false);
        }
    }

    /**
     * Cancellation is checked before errors, so a result that is both cancelled and failed is
     * reported as cancelled. On success the response carries OK plus the receipt and amount from
     * the result, and the copy count from the configuration saved by PosController. Any exception
     * while building it is reported as a payment error.
     */
    public static void completeOperation(IResultSoftPos resultSoftPos, WyNoteApp wyNoteApp) {
        final PosController.PagamentoListner pagamentoListner = wyNoteApp.getPagamentoListner();
        try{
            if (resultSoftPos.isCancel())
                pagamentoListner.CancelPagamento();
            else if(resultSoftPos.haveError())
                pagamentoListner.ErrorPagamento("Si è verificato un errore durante il pagamento : "+resultSoftPos.messageToShow(), "", false, false);
            else
                pagamentoListner.CompletePagamento(resultSoftPos.getAmount(), new ElettronicPagamentoPosResponse("OK", "", resultSoftPos.getRicevuta(), resultSoftPos.getAmount(), wyNoteApp.getGenericPosConfiguration().getCopie()));
        }catch (Exception e){
            pagamentoListner.ErrorPagamento("Si è verificato un errore durante il pagamento : "+e.getMessage(),"", false, false);
        }
    }
}
