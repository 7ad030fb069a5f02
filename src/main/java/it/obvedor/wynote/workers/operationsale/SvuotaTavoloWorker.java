/*
 * Empties a table on the server with the SVUOTA_TAVOLO operation, then clears it in the local
 * database once the server reports success. The request carries the table id, the room id and the
 * ids of any linked source and destination tables. The progress dialog, background call and result
 * dispatch follow the same three-phase AsyncTask sequence: errors dismiss the dialog here, and
 * success hands it to IOperationTavolo.
 */
package it.obvedor.wynote.workers.operationsale;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.interfaces.IOperationTavolo;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.IOException;

import org.json.JSONObject;

public class SvuotaTavoloWorker extends AsyncTask<Void, Integer, Integer> {
    private final IOperationTavolo iOperationTavolo;
    private final Tavolo tavolo;
    private final DBHandler dbHandler;
    private final Context mContext;
    /**
     * Set in onPreExecute and read by both dismissProgress and the success callback.
     */
    private CustomProgressDialog pd;

    public SvuotaTavoloWorker(Context mContext, Tavolo tavolo, IOperationTavolo iOperationTavolo) {
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.tavolo = tavolo;
        this.iOperationTavolo = iOperationTavolo;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        // The table must be non-null, since its description is read here on the UI thread before
        // the request is sent.
        pd.setMessage("Svuoto Tavolo " + tavolo.getDescrizione());
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        SocketConnection connection = null;
        try {
            // Codes: -3 for no connectivity or an I/O failure, -2 for any other exception, -1 for
            // a null reply, and otherwise the server's Result.
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = WyNoteApp.getAo(mContext);
                connection = new SocketConnection(ao);
                connection.connect();

                JSONObject jsonData = new JSONObject();
                // The linked ids are sent as they are, including 0 when the table has no link.
                jsonData.put("IdTavoloDestinatario", tavolo.getIdUnitoDestinatario());
                jsonData.put("IdTavoloSorgente", tavolo.getIdUnitoSorgente());
                jsonData.put("IdTavolo", tavolo.getId());
                jsonData.put("IdSala", tavolo.getIdSala());
                JSONObject jsonObject = connection.doOperation(mContext, "SVUOTA_TAVOLO", jsonData);
                if (jsonObject != null) {
                    // A reply without Result throws JSONException, which the generic catch below
                    // turns into -2.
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
            // Closes the socket on every exit path once connect has been reached.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer i) {
        // A server Result equal to -3, -2 or -1 is handled exactly like the matching local code.
        switch (i) {
            case -3:
                dismissProgress();
                iOperationTavolo.ConnectionError();
                break;

            case -2:
                dismissProgress();
                iOperationTavolo.Exception();
                break;

            case -1:
                dismissProgress();
                iOperationTavolo.Unauthorized();
                break;

            case 0:
                // The local table is changed only after a server Result of 0, so every failure
                // path leaves local data as it was.
                dbHandler.svuotaTavoloAndSetLibero(tavolo.getId(), tavolo.getIdSala());
                iOperationTavolo.Success(pd);
                break;

            default:
                dismissProgress();
                iOperationTavolo.ErrorDefulat();
                break;
        }
    }

    /**
     * Tolerates a null or hidden dialog and logs, rather than rethrows, any exception from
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
