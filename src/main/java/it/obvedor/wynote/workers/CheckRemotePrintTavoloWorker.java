package it.obvedor.wynote.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.interfaces.IPaymentResult;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.FormaPagamento;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.models.eletronicpay.ElettronicPagamentoPosResponse;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Fiscal receipt of a table's bill on the server. Built without a payment form it only asks the
 * server whether the receipt can be printed (PRINT_FISCALE), before an electronic payment starts;
 * built with one it prints the receipt with that form and the terminal's answer, if any, and closes
 * the bill (COMPLETE_FISCALE). The result is the server's Result: 0 done, -1 bill busy, -20 receipt
 * not saved, -555 waiter or printers not configured; -3 no connection or no reply, -2 an exception.
 * On 0 the progress dialog is handed on still showing, otherwise it is closed first.
 */
public class CheckRemotePrintTavoloWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final Tavolo tavolo;
    private final int nConto;
    private final Cameriere cameriere;
    private final FormaPagamento formaPagamento;
    private final ElettronicPagamentoPosResponse pagamentoPos;
    private final IPaymentResult iPaymentResult;
    private CustomProgressDialog pd;

    public CheckRemotePrintTavoloWorker(Context mContext, CustomProgressDialog pd, Tavolo tavolo, int nConto, IPaymentResult iPaymentResult) {
        this(mContext, pd, tavolo, nConto, null, null, null, iPaymentResult);
    }

    /**
     * pd may be null, then the worker shows its own; pagamentoPos is null when nothing was paid
     * through a terminal.
     */
    public CheckRemotePrintTavoloWorker(Context mContext, CustomProgressDialog pd, Tavolo tavolo, int nConto, Cameriere cameriere, FormaPagamento formaPagamento, ElettronicPagamentoPosResponse pagamentoPos, IPaymentResult iPaymentResult) {
        this.mContext = mContext;
        this.pd = pd;
        this.tavolo = tavolo;
        this.nConto = nConto;
        this.cameriere = cameriere;
        this.formaPagamento = formaPagamento;
        this.pagamentoPos = pagamentoPos;
        this.iPaymentResult = iPaymentResult;
    }

    @Override
    protected void onPreExecute() {
        if (pd == null) {
            pd = new CustomProgressDialog(mContext);
        }
        pd.setTitle("Attendere");
        pd.setMessage(formaPagamento == null ? "Verifica del conto in corso..." : "Stampa dello scontrino in corso...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        SocketConnection connection = null;
        try {
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = WyNoteApp.getAo(mContext);
                connection = new SocketConnection(ao);
                connection.connect();

                JSONObject jsonData = new JSONObject();
                jsonData.put("IdTavolo", tavolo.getId());
                jsonData.put("IdSala", tavolo.getIdSala());
                jsonData.put("NConto", nConto);
                JSONObject response;
                if (formaPagamento == null) {
                    response = connection.doOperation(mContext, "PRINT_FISCALE", jsonData);
                } else {
                    jsonData.put("IdCameriere", cameriere.getId());
                    jsonData.put("FormaPagamento", formaPagamento.getJsonObject());
                    if (pagamentoPos != null) {
                        jsonData.put("PagamentoPos", pagamentoPos.toJson());
                    }
                    response = connection.doOperation(mContext, "COMPLETE_FISCALE", jsonData);
                }
                return response != null ? response.getInt("Result") : -3;
            } else {
                return -3;
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA FISCALE - ERROR - " + e.getMessage());
            return -3;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA FISCALE - ERROR - " + e.getMessage());
            return -2;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result != 0) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
        iPaymentResult.CompleteOperazione(result, pd);
    }
}
