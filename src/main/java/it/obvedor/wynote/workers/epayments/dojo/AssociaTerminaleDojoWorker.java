/*
 * Fetches the list of card terminals on a background task through the inherited terminal-list
 * worker, then lets the user pick one. The AsyncTask lifecycle drives it: onPreExecute opens a
 * progress dialog, doInBackground logs and delegates, and onPostExecute closes the dialog. It then
 * reports an error, warns that no terminal was found, or opens the chooser. The chosen terminal
 * reaches the caller only through the terminalSelect callback, after the chooser is dismissed with
 * a selection.
 */
package it.obvedor.wynote.workers.epayments.dojo;

import android.content.Context;

import it.brasabex.eletronicpayment.dojo.models.TerminalDojo;
import it.brasabex.eletronicpayment.dojo.results.DojoResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoTerminalsResponse;
import it.brasabex.eletronicpayment.dojo.workers.GetTerminalsDojoWorker;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.dialogs.configuration.pos.ChooseTerminalDojoDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.interfaces.IGenericOp;
import it.obvedor.wynote.logger.DojoLogger;
import it.obvedor.wynote.models.pos.DojoCF;

public class AssociaTerminaleDojoWorker extends GetTerminalsDojoWorker {

    private final Context mContext;
    private CustomProgressDialog pd;
    /**
     * Receives the picked terminal; it is not called when the search fails, finds nothing, or the
     * chooser closes without a choice.
     */
    private final IGenericOp<TerminalDojo> terminalSelect;

    public AssociaTerminaleDojoWorker(Context mContext, DojoCF cf, IGenericOp<TerminalDojo> terminalSelect) {
        super(cf, DojoLogger.getInstance(mContext));
        this.mContext = mContext;
        this.terminalSelect = terminalSelect;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created on the UI thread before the background work starts, and dismissed in
        // onPostExecute once the response arrives.
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Ricerca terminali dojo...");
        pd.show();
    }

    @Override
    protected DojoResponse doInBackground(Void... voids) {
        DojoLogger.getInstance(mContext).writeLog("AVVIATO RICERCA TERMINALI DOJO ");
        return super.doInBackground(voids);
    }

    @Override
    protected void onPostExecute(DojoResponse connectionResponse) {
        super.onPostExecute(connectionResponse);
        if (pd != null) {
            pd.dismiss();
        }
        DojoLogger.getInstance(mContext).writeLog("AVVIATO RICERCA RESPONSE " + (connectionResponse != null ? connectionResponse.getResponse() : null));
        // The cast relies on the inherited worker returning its terminal-list response type.
        DojoTerminalsResponse res = (DojoTerminalsResponse) connectionResponse;
        if (res.haveError()) {
            // A response with an empty message falls back to a generic error text.
            MessageController.generateMessage(mContext, DialogType.ERROR, res.getMessage().isEmpty() ? "Si è verificata un errore" : res.getMessage());
        } else {
            if (!res.getTerminals().isEmpty()) {
                ChooseTerminalDojoDialog choosePOSDialog = new ChooseTerminalDojoDialog(mContext, res.getTerminals());
                // The listener fires on every dismissal, so the null check tells a real selection
                // apart from the user closing the chooser.
                choosePOSDialog.setOnDismissListener(dialog -> {
                    if (choosePOSDialog.getTerminalDojo() != null) {
                        terminalSelect.operationComplete(choosePOSDialog.getTerminalDojo());
                    }
                });
                choosePOSDialog.show();
            } else {
                MessageController.generateMessage(mContext, DialogType.WARNING, "Nessun terminale trovato!");
            }
        }
    }
}
