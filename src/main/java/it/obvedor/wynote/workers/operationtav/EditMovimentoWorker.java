/*
 * Sends the quantity, discounted price and description of a MovimentoRisto to the server so the
 * server-side copy matches it. Local data is read here but never written. The values sent are
 * whatever the passed object holds when the background step runs. onPreExecute shows a progress
 * dialog, doInBackground performs the socket request and returns a code, and onPostExecute
 * dismisses the dialog and calls ITrasnferComplete with either an error code or a SUCCESS or
 * WARNING message. Per-printer failures from an accepted request reach the UI only through the
 * errors field.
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
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditMovimentoWorker extends AsyncTask<Void, Integer, Integer> {

    private CustomProgressDialog pd;
    private final Context mContext;
    private final DBHandler dbHandler;

    private final MovimentoRisto selectedMovimentoRisto;
    private final ITrasnferComplete iTrasnferComplete;
    private final int idCameriere;
    private final boolean print;

    /**
     * Maps a printer name to its status code. It is replaced only when a Result 0 reply includes
     * an Errors array.
     */
    private HashMap<String, Integer> errors;

    public EditMovimentoWorker(Context mContext, MovimentoRisto selectedMovimentoRisto, int idCameriere, boolean print, ITrasnferComplete iTrasnferComplete) {
        this.mContext = mContext;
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
        pd.setMessage("Modifica movimento in corso...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        SocketConnection conn = null;
        try {
            // Connectivity is required before anything else, so even a movimento never sent fails
            // with -3 while offline.
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = WyNoteApp.getAo(mContext);

                long idRemote = dbHandler.getRemoteIdByMovimento(selectedMovimentoRisto);
                DebugLogger.getInstance().write("REMOTE_ID", " " + idRemote);
                // The connection is opened before the remote id is tested, so an unsent movimento
                // still connects and disconnects.
                conn = new SocketConnection(ao);
                conn.connect();
                // A remote id of 0 means the server holds no copy; 0 is returned so the caller
                // sees success with nothing sent.
                if (idRemote != 0) {
                    JSONObject dataToSend = new JSONObject();
                    dataToSend.put("IdTavolo", selectedMovimentoRisto.getIdTavolo());
                    dataToSend.put("IdSala", selectedMovimentoRisto.getIdSala());
                    dataToSend.put("nConto", selectedMovimentoRisto.getnConto());
                    dataToSend.put("IdCameriere", idCameriere);
                    dataToSend.put("IdMovimento", idRemote);
                    dataToSend.put("newQty", selectedMovimentoRisto.getQty());
                    // newPrice carries the discounted price.
                    dataToSend.put("newPrice", selectedMovimentoRisto.getPrezzoScontato());
                    dataToSend.put("newDesc", selectedMovimentoRisto.getDescrizioneProdotto());
                    // The print request is encoded as 1 or 0.
                    dataToSend.put("print", print ? 1 : 0);
                    JSONObject response = conn.doOperation(mContext, "EDIT_PIETANZA", dataToSend);
                    if (response != null) {
                        // Result 0 returns 0 regardless of printer failures, which are carried in
                        // errors instead.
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
                    return 0;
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
            // Runs on every exit path, so the socket opened above is closed even after an
            // exception or an early return.
            if (conn != null)
                conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Integer res) {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        // Non-zero codes go to ErrorCode unchanged; no local state needs undoing because none was
        // changed.
        if (res != 0) iTrasnferComplete.ErrorCode(res);
        else {
            if (!errors.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, Integer> map : errors.entrySet()) {
                    // Entries coded -4 produce no line; -3 and -2 get a reason, and any other code
                    // gets only the printer name. With {"P1": -2}, the text is the heading, a
                    // blank line and "Stampante: P1 - Errore Generico".
                    if (map.getValue() != -4) {
                        if (builder.length() == 0) {
                            builder.append("Movimento modificato correttamente ma si sono verificati i seguenti errori. \n\n");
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
                // True only when at least one entry was not -4, since only such an entry adds the
                // heading.
                if (!builder.toString().trim().isEmpty()) {
                    iTrasnferComplete.Success(DialogType.WARNING, builder.toString(), false);
                } else
                    iTrasnferComplete.Success(DialogType.SUCCESS, "", false);
            } else
                iTrasnferComplete.Success(DialogType.SUCCESS, "", false);

        }
    }
}
