/*
 * Sends a table's turn request to a socket server in the background and merges the server's reply
 * into the local database. The UI-thread steps show and then dismiss a progress dialog. The
 * background step builds a `PRINT_TURNO` JSON message for the table's current bill. It passes the
 * integer result and an error map to the `ITurnoResult` callback. The socket is opened in
 * `doInBackground` and disconnected in `finally` whenever it was created. Results are the server's
 * `Result`, -1 for a null response, -3 for no connectivity or an `IOException`, and -2 for any
 * other exception.
 */
package it.obvedor.wynote.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.interfaces.ITurnoResult;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class AvanzaTurnoWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private final Tavolo thisTavolo;
    private final Cameriere cameriere;
    private final int turno;
    private final boolean avanza;
    private final ITurnoResult iTurnoResult;
    /**
     * Starts empty, so the callback receives an empty map unless the server answers `Result` 0
     * with an `Errors` array.
     */
    private HashMap<String, Integer> errors;
    private CustomProgressDialog pd;

    public AvanzaTurnoWorker(Context context, Tavolo tavolo, Cameriere cameriere, int turno, boolean avanza, ITurnoResult iTurnoResult) {
        mContext = context;
        dbHandler = DBHandler.getInstance(mContext);
        thisTavolo = tavolo;
        this.cameriere = cameriere;
        this.turno = turno;
        this.avanza = avanza;
        this.iTurnoResult = iTurnoResult;
        errors = new HashMap<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Avanza turno in corso...");
        pd.show();

    }

    @Override
    protected Integer doInBackground(Void... unused) {
        int result = -1;
        SocketConnection socketConnection = null;
        try {
            if (Utils.checkConnectivity(mContext)) {

                ActivationObject ao = WyNoteApp.getAo(mContext);
                // The connection is assigned before `connect`, so the `finally` block disconnects
                // it even if `connect` throws.
                socketConnection = new SocketConnection(ao);
                socketConnection.connect();
                JSONObject json = new JSONObject();
                json.put("IdTavolo", thisTavolo.getId());
                json.put("IdSala", thisTavolo.getIdSala());
                // The same current bill number is used again below to update print status.
                json.put("NConto", thisTavolo.getCurrentConto().getConto());
                json.put("NTurno", turno);
                json.put("IdCameriere", cameriere.getId());
                json.put("Avanza", avanza);
                JSONObject response = socketConnection.doOperation(mContext, "PRINT_TURNO", json);
                if (response != null) {
                    int r = response.getInt("Result");
                    // Errors are parsed only when the server reports success.
                    if (r == 0 && response.has("Errors")) {
                        errors = WynoteController.getErrorsStpComande(response.getJSONArray("Errors"));
                    }
                    if (response.has("NewMovimenti")) {
                        // These steps run only when the list is non-empty, in this order: mark
                        // this table's bill as printed, erase transmitted movements, then write
                        // the server's list. The erase therefore comes before the new list is
                        // stored.
                        if (response.getJSONArray("NewMovimenti").length() > 0) {
                            dbHandler.updatePrintStatusByTavoloAndSala(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getCurrentConto().getConto());
                            dbHandler.ereaseMovimentiTrasmessi();
                            dbHandler.resyncMovimentiRemoti(response.getJSONArray("NewMovimenti"));
                        }
                    }
                    // Turn progress is resynced for this table only when the server sends a
                    // non-empty array.
                    if (response.has("AvanzamentoTurno"))
                        if (response.getJSONArray("AvanzamentoTurno").length() > 0)
                            dbHandler.resyncAvanzamentoTurni(thisTavolo, response.getJSONArray("AvanzamentoTurno"));
                    // This reads the same field as `r`, so the returned code is the server's
                    // `Result`.
                    result = response.getInt("Result");
                } else {
                    result = -1;
                }

            } else {
                result = -3;
            }
        } catch (IOException e) {
            // An I/O failure returns -3, the same code as having no connectivity.
            result = -3;
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e.getMessage());
        } catch (Exception e) {
            result = -2;
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e.getMessage());
        } finally {
            if (socketConnection != null) {
                socketConnection.disconnect();
            }

        }

        return result;

    }

    @Override
    protected void onPostExecute(Integer result) {
        dismissProgress();
        // Runs after the dialog is dismissed, passing the result code together with the error map.
        iTurnoResult.CompleteTransmitTurno(result, errors);
    }

    /**
     * Dismissal errors are logged so they cannot prevent the callback below from running.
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
