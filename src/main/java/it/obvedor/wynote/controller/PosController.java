/*
 * Starts a card payment for a table seat: a CheckRemotePrintTavoloWorker runs first, and the
 * chosen terminal configuration is saved on the application object and handed to the matching
 * payment path only when the worker reports 0. Every outcome reaches the caller through the
 * PagamentoListner callbacks, either from the result-code switch here or from the payment step.
 * The BF_PAY path finishes later in SoftPosController. That class reads the listener and
 * configuration back from the application object, so both must be stored before the external app
 * is launched.
 */
package it.obvedor.wynote.controller;

import android.content.Context;
import android.os.AsyncTask;

import it.obvedor.wynote.R;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.models.eletronicpay.ElettronicPagamentoPosResponse;
import it.obvedor.wynote.models.pos.AbstractPosCF;
import it.obvedor.wynote.models.pos.BfFBPayCf;
import it.obvedor.wynote.models.pos.DojoCF;
import it.obvedor.wynote.models.pos.EPay17;
import it.obvedor.wynote.workers.CheckRemotePrintTavoloWorker;
import it.obvedor.wynote.workers.epayments.dojo.PagamentoDojoWorker;
import it.obvedor.wynote.workers.epayments.epay17.Pagamento17PosWorker;

public class PosController {

    /**
     * The worker runs asynchronously, so this method returns at once. The result code arrives in
     * the lambda as resultStampa, together with the dialog to pass on. Any code other than 0, -20,
     * -3, -555 or -1 falls to the generic failure message.
     */
    public static void launchPaymentPos(Context context, AbstractPosCF genericPosCF, CustomProgressDialog dialog, Tavolo tavolo, int posto, double importo, PagamentoListner pagamentoListner) {

        final CheckRemotePrintTavoloWorker checkRemotePrintTavoloWorker = new CheckRemotePrintTavoloWorker(context, dialog, tavolo, posto, (resultStampa, customProgressDialog) -> {
            switch (resultStampa){
                case 0:
                    ((WyNoteApp)context.getApplicationContext()).setGenericPosConfiguration(genericPosCF);
                    startPaymentPos(context, genericPosCF, importo, customProgressDialog, pagamentoListner);
                    break;
                case -20:
                    pagamentoListner.CantCompleteOperation("Si è verificato un errore durante il salvataggio dello scontrino");
                    break;
                case -3:
                    pagamentoListner.ErrorPagamento(context.getString(R.string.err6), "", false,false);
                    break;
                case -555:
                    pagamentoListner.ErrorPagamento("Si prega di configurare il cameriere e la configurazione stampanti", "", false, false);
                    break;
                case -1:
                    pagamentoListner.CantCompleteOperation(context.getString(R.string.contoOccuped));
                    break;
                default:
                    pagamentoListner.CantCompleteOperation("Si è verificato un errore generico");
                    break;
            }
        });

        // Nothing runs until execute is called, and the callback above fires only after the worker
        // finishes.
        checkRemotePrintTavoloWorker.execute();
    }

    /**
     * Picks the payment path from the configuration's model, and each branch casts the
     * configuration to the class for that model. A model not listed here is reported to the caller
     * as a cancelled payment.
     */
    private static void startPaymentPos(Context context, AbstractPosCF genericPosCF, double importo, CustomProgressDialog dialog, PagamentoListner pagamentoListner) {
        switch (genericPosCF.getModelloPos()) {
            case PROTOCOLLO_17:
                Pagamento17PosWorker pagamento17PosWorker = new Pagamento17PosWorker(context, importo, (EPay17) genericPosCF, dialog, pagamentoListner);
                pagamento17PosWorker.execute();
                break;
            case BF_PAY:
                ((WyNoteApp)context.getApplicationContext()).setPagamentoListner(pagamentoListner);
                SoftPosController.startIntentForBFFabrickPay(context, (BfFBPayCf) genericPosCF, dialog, importo, 1);
                break;
            case DOJO:
                // Runs on the thread pool executor, so it can run alongside other AsyncTasks
                // instead of queuing behind them on the default serial executor.
                new PagamentoDojoWorker(context, (DojoCF) genericPosCF, importo, dialog, pagamentoListner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default:
                pagamentoListner.CancelPagamento();
                break;
        }
    }

    /**
     * Callbacks through which each payment path reports its outcome: success with the paid amount
     * and response, a blocked operation, a payment error with a title and two flags, a
     * fiscal-check error, or cancellation.
     */
    public interface PagamentoListner{
        void CompletePagamento(double importoPagato, ElettronicPagamentoPosResponse response);
        void CantCompleteOperation(String mex);
        void ErrorPagamento(String mess, String titolo, boolean annullaPag, boolean showProcess);
        void ErroreCheckFiscal(String mess);
        void CancelPagamento();
    }
}
