/*
 * Asks the server, over a SocketConnection, to run the SPOSTA_TAVOLO operation with a source
 * table, a destination table and a waiter id; the local database is not touched. onPreExecute
 * shows a progress dialog naming both tables. doInBackground does the network call and reduces
 * every outcome to one integer. onPostExecute passes that integer to IOperationTavolo, dismissing
 * the dialog on errors and handing it over on success.
 */
package it.obvedor.wynote.workers.operationsale;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.interfaces.IOperationTavolo;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.IOException;

import org.json.JSONObject;

public class SpostaTavoloWorker extends AsyncTask<Void, Integer, Integer> {
    private final Tavolo sorgente;
    /**
     * Both tables must be non-null, because onPreExecute reads their descriptions on the UI thread
     * before any network work starts.
     */
    private final Tavolo destizione;
    private final Cameriere cameriere;
    private final IOperationTavolo iOperationTavolo;
    private final Context mContext;
    private CustomProgressDialog pd;

    public SpostaTavoloWorker(Context mContext, Cameriere cameriere, Tavolo sorgente, Tavolo destizione, IOperationTavolo iOperationTavolo) {
        this.mContext = mContext;
        this.cameriere = cameriere;
        this.iOperationTavolo = iOperationTavolo;
        this.sorgente = sorgente;
        this.destizione = destizione;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        // For tables described as 5 and 7, the message reads "Sposto dal tavolo 5 al tavolo 7".
        pd.setMessage("Sposto dal tavolo " + sorgente.getDescrizione() + " al tavolo " + destizione.getDescrizione());
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        SocketConnection connection = null;
        try {
            // Codes: -3 for no connectivity or an I/O failure, -2 for any other exception, -1 for
            // no reply, and otherwise the server's Result value.
            if (Utils.checkConnectivity(mContext)) {

                ActivationObject ao = WyNoteApp.getAo(mContext);
                connection = new SocketConnection(ao);
                connection.connect();

                JSONObject jsonData = new JSONObject();
                jsonData.put("IdTavoloSorgente", sorgente.getId());
                jsonData.put("IdTavoloDestinatario", destizione.getId());
                // A null waiter throws NullPointerException here, after the connection is already
                // open, and the generic catch reports it as -2.
                jsonData.put("IdCameriere", cameriere.getId());
                // The call's three ids are the whole request; room ids are not sent for this
                // operation.
                JSONObject jsonObject = connection.doOperation(mContext, "SPOSTA_TAVOLO", jsonData);
                if (jsonObject != null) {
                    return jsonObject.getInt("Result");
                } else {
                    return -1;
                }
            } else {
                return -3;
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - ");
            return -3;
        } catch (Exception e2) {
            DebugLogger.getInstance().writeException(e2);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e2.getMessage() + " - ");
            return -2;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer i) {
        // Server Results of -3, -2 and -1 reach the same callbacks as the local codes, and any
        // other non-zero value goes to ErrorDefulat.
        switch (i) {
            case -3:
                dismissProgress();
                iOperationTavolo.ConnectionError();
                return;

            case -2:
                dismissProgress();
                iOperationTavolo.Exception();
                return;

            case -1:
                dismissProgress();
                iOperationTavolo.Unauthorized();
                return;

            case 0:
                // Success only notifies the listener, passing the dialog while it is still
                // showing.
                iOperationTavolo.Success(pd);
                return;

            default:
                dismissProgress();
                iOperationTavolo.ErrorDefulat();
                return;
        }
    }

    /**
     * Ignores a dialog that is null or already hidden, and logs an exception from dismiss instead
     * of propagating it.
     */
    private void dismissProgress() {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
