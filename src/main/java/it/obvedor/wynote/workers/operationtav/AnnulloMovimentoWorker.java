/*
 * Cancels one MovimentoRisto: the server is asked to cancel it first, and the local row is deleted
 * only after the server accepts or when the movimento was never sent. onPreExecute shows a
 * blocking progress dialog, doInBackground does the socket exchange and returns a numeric code,
 * and onPostExecute dismisses the dialog and reports through the ITrasnferComplete callback. The
 * errors map is the only state passed from the background step to the UI step. It stays empty
 * unless an accepted reply carries per-printer errors. Each instance runs once, since an AsyncTask
 * can be executed a single time.
 */
package it.obvedor.wynote.workers.operationtav;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.interfaces.ITrasnferComplete;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnnulloMovimentoWorker extends AsyncTask<Void, Integer, Integer> {

    private CustomProgressDialog pd;
    private final Context mContext;
    private final DBHandler dbHandler;
    private final MovimentoRisto selectedMovimentoRisto;
    private final Tavolo thisTavolo;

    private final ITrasnferComplete iTrasnferComplete;
    private final int nConto;
    private final int idCameriere;
    private final boolean print;

    /**
     * Maps a printer name to the status code reported for it. It is replaced only on a Result 0
     * reply that has an Errors array, and it is read in onPostExecute after the background step
     * has finished.
     */
    private HashMap<String, Integer> errors;

    public AnnulloMovimentoWorker(Context mContext, MovimentoRisto selectedMovimentoRisto, Tavolo thisTavolo, int nConto, int idCameriere, boolean print, ITrasnferComplete iTrasnferComplete) {
        this.mContext = mContext;
        this.thisTavolo = thisTavolo;
        this.nConto = nConto;
        this.idCameriere = idCameriere;
        this.iTrasnferComplete = iTrasnferComplete;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.selectedMovimentoRisto = selectedMovimentoRisto;
        this.print = print;
        this.errors = new HashMap<>();
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Annullo movimento in corso...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        SocketConnection conn = null;
        try {
            // A remote id of 0 means the movimento has no server counterpart: nothing is sent, and
            // 0 is returned so onPostExecute still deletes the local row.
            long idRemote = dbHandler.getRemoteIdByMovimento(selectedMovimentoRisto);
            DebugLogger.getInstance().write("REMOTE_ID", " " + idRemote);
            if (idRemote == 0) {
                return 0;
            }
            // Connectivity is checked only after the remote id, so a movimento never sent can be
            // cancelled while offline.
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = WyNoteApp.getAo(mContext);
                conn = new SocketConnection(ao);
                conn.connect();
                JSONObject dataToSend = new JSONObject();
                dataToSend.put("IdTavolo", thisTavolo.getId());
                dataToSend.put("IdSala", thisTavolo.getIdSala());
                dataToSend.put("nConto", nConto);
                dataToSend.put("IdCameriere", idCameriere);
                dataToSend.put("IdMovimento", idRemote);
                // The flag goes over the wire as 1 or 0, not as a JSON boolean.
                dataToSend.put("print", print ? 1 : 0);
                JSONObject response = conn.doOperation(mContext, "ANNULLA_PIETANZA", dataToSend);
                if (response != null) {
                    // Result 0 ends with 0 even when printers failed; those failures travel in
                    // errors, not in the return code.
                    if (response.getInt("Result") == 0) {
                        if (response.has("Errors")) {
                            errors = WynoteController.getErrorsStpComande(response.getJSONArray("Errors"));
                        }
                        return 0;
                    } else {
                        return response.getInt("Result");
                    }
                } else {
                    return -1;
                }
            } else {
                return -3;
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e.getMessage());
            return -3;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e.getMessage());
            return -2;
        } finally {
            // Closes the socket on every path that opened it, including the early returns and both
            // catch branches.
            if (conn != null)
                conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Integer res) {
        try {
            // Dismissing can throw if the host window is gone; the exception is logged and
            // swallowed so the result is still delivered.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        // Any non-zero code skips the local delete, so the row stays until a cancel succeeds.
        if (res != 0) iTrasnferComplete.ErrorCode(res);
        else {
            dbHandler.deleteMovimentoRisto(selectedMovimentoRisto);
            if (!errors.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, Integer> map : errors.entrySet()) {
                    // Entries coded -4 are left out of the message. For example, {"P1": -3, "P2":
                    // -4} yields the heading plus the single line "Stampante: P1 - Errore di
                    // connessione...". A code other than -2, -3 or -4 gives only the printer-name
                    // line.
                    if (map.getValue() != -4) {
                        if (builder.length() == 0) {
                            builder.append("Movimento annullato correttamente ma si sono verificati i seguenti errori. \n\n");
                        }
                        builder.append("Stampante: ").append(map.getKey());
                        switch (map.getValue()) {
                            case -3:
                                builder.append(" - Errore di connessione. Verificare lo stato della stampante.");
                                break;
                            case -2:
                                builder.append(" - Errore Generico");
                                break;
                        }
                        builder.append("\n");
                    }
                }
                // The builder is non-empty only once the heading was added, so a map holding
                // nothing but -4 entries ends as a plain SUCCESS.
                if (!builder.toString().trim().isEmpty()) {
                    iTrasnferComplete.Success(DialogType.WARNING, builder.toString(), false);
                } else
                    iTrasnferComplete.Success(DialogType.SUCCESS, "", false);
            } else
                iTrasnferComplete.Success(DialogType.SUCCESS, "", false);

        }
    }
}
