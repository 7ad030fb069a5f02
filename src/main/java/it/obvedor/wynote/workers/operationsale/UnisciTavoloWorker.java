/*
 * Asks the server to join a source table with a destination table through the UNISCI_TAVOLO
 * operation, sending only the two table ids. The local database is left untouched. A progress
 * dialog shown in onPreExecute stays up while doInBackground talks to the server over a
 * SocketConnection and reduces the outcome to one integer. onPostExecute then dismisses the dialog
 * and reports the error, or passes the dialog to the listener on success.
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
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.IOException;

import org.json.JSONObject;

public class UnisciTavoloWorker extends AsyncTask<Void, Integer, Integer> {
    private final Tavolo tavoloSorgente;
    /**
     * Like the source table, this must be non-null, because onPreExecute builds the dialog message
     * from both descriptions.
     */
    private final Tavolo tavoloDestinazione;
    private final IOperationTavolo iOperationTavolo;
    private final Context mContext;
    private CustomProgressDialog pd;

    public UnisciTavoloWorker(Context mContext, Tavolo tavoloSorgente, Tavolo tavoloDestinazione, IOperationTavolo iOperationTavolo) {
        this.mContext = mContext;
        this.tavoloSorgente = tavoloSorgente;
        this.iOperationTavolo = iOperationTavolo;
        this.tavoloDestinazione = tavoloDestinazione;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        // For tables described as 3 and 4, the message reads "Unisco il tavolo 3 con il tavolo 4".
        pd.setMessage("Unisco il tavolo " + tavoloSorgente.getDescrizione() + " con il tavolo " + tavoloDestinazione.getDescrizione());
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

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("IdTavoloSorgente", tavoloSorgente.getId());
                jsonObject.put("IdTavoloDestinatario", tavoloDestinazione.getId());

                // jsonObject is the outgoing payload and jsonObject1 is the server's reply.
                JSONObject jsonObject1 = connection.doOperation(mContext, "UNISCI_TAVOLO", jsonObject);
                if (jsonObject1 != null) {
                    // A missing or non-numeric Result throws JSONException, which is reported as
                    // -2.
                    return jsonObject1.getInt("Result");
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
            // Runs after every return, so an opened connection is closed on both success and
            // failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer i) {
        // A server Result of -3, -2 or -1 reaches the same callback as the local code of that
        // value; any other non-zero value goes to ErrorDefulat.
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
                // No local update happens on success; the still-visible dialog is handed to the
                // listener.
                iOperationTavolo.Success(pd);
                return;

            default:
                dismissProgress();
                iOperationTavolo.ErrorDefulat();
                return;
        }
    }

    /**
     * Does nothing when the dialog is null or already hidden, and logs any exception thrown by
     * dismiss.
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
