/*
 * Asks the server over a socket to print the order already sent for the current bill of one table,
 * then mirrors the reply into the local database and reports back through ITrasnferComplete.
 * onPreExecute shows a progress dialog on the UI thread. doInBackground does the network round
 * trip and the database writes off that thread. onPostExecute closes the dialog and turns the
 * integer result and the per-printer errors map into a callback. The errors and goToSale fields
 * carry state from the background step to the final one, which AsyncTask always runs afterwards.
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
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StampaMovimentiTrasmessiWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private final Tavolo thisTavolo;
    private final int idCameriere;
    private final ITrasnferComplete iTrasnferComplete;
    /**
     * Maps printer name to status code, as parsed from the reply's Errors array. It starts empty
     * so onPostExecute can test it even when the reply has no Errors key.
     */
    private HashMap<String, Integer> errors;
    private CustomProgressDialog pd;
    /**
     * Stays false unless a reply with Result 0 is processed, and it is only read when the result
     * is 0.
     */
    private boolean goToSale;

    public StampaMovimentiTrasmessiWorker(Context mContext, Tavolo thisTavolo, int idCameriere, ITrasnferComplete iTrasnferComplete) {
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.thisTavolo = thisTavolo;
        this.idCameriere = idCameriere;
        this.iTrasnferComplete = iTrasnferComplete;
        errors = new HashMap<>();
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Stampa comanda in corso...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        SocketConnection socketConnection = null;
        try {
            // Without connectivity no socket is opened and the task returns -4, so the finally
            // block has nothing to close.
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = WyNoteApp.getAo(mContext);
                socketConnection = new SocketConnection(ao);
                socketConnection.connect();
                JSONObject obj = new JSONObject();
                obj.put("IdTavolo", thisTavolo.getId());
                obj.put("IdSala", thisTavolo.getIdSala());
                obj.put("NConto", thisTavolo.getCurrentConto().getConto());
                obj.put("IdCameriere", idCameriere);
                // The return codes are 0 on success, the server's own nonzero Result, -1 for a
                // null reply, -4 without connectivity, -3 for an IOException, and -2 for any other
                // exception, including a missing Result key or a failing database call.
                JSONObject resultJson = socketConnection.doOperation(mContext, "COMMAND_ONLY_PRINT", obj);
                if (resultJson != null) {
                    if (resultJson.getInt("Result") == 0) {
                        if (resultJson.has("Errors")) {
                            errors = WynoteController.getErrorsStpComande(resultJson.getJSONArray("Errors"));
                        }
                        // The local sync runs only when the reply carries at least one movement.
                        // It marks this table, room and bill as printed, clears the transmitted
                        // movements, then reloads them from the reply. An empty or missing array
                        // leaves the database untouched.
                        if (resultJson.has("NewMovimenti") && resultJson.getJSONArray("NewMovimenti").length() > 0) {
                            dbHandler.updatePrintStatusByTavoloAndSala(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getCurrentConto().getConto());
                            dbHandler.ereaseMovimentiTrasmessi();
                            dbHandler.resyncMovimentiRemoti(resultJson.getJSONArray("NewMovimenti"));
                        }
                        if (resultJson.has("AvanzamentoTurno") && resultJson.getJSONArray("AvanzamentoTurno").length() > 0) {
                            dbHandler.resyncAvanzamentoTurni(thisTavolo, resultJson.getJSONArray("AvanzamentoTurno"));
                        }
                        // Defaults to true: a reply without goToSale, or with goToSale 1, gives
                        // true, while {"goToSale":0} gives false.
                        goToSale = !resultJson.has("goToSale") || resultJson.getInt("goToSale") == 1;
                        return 0;
                    } else {
                        return resultJson.getInt("Result");
                    }
                } else {
                    return -1;
                }
            } else {
                return -4;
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
            // Runs on every path, including early returns and caught exceptions, so each opened
            // socket is disconnected.
            if (socketConnection != null) {
                socketConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        try {
            // Dismissing can throw once the dialog's window is gone, so the error is only logged
            // and the callback below still runs.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        if (result != 0) {
            iTrasnferComplete.ErrorCode(result);
        } else {
            if (!errors.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Integer> entry : errors.entrySet()) {
                    // Entries with -4 are skipped entirely. -3 and -2 get a description, and any
                    // other code leaves just the printer name on its line. For
                    // {"Cucina":-3,"Bar":-4} the message is a single line for Cucina.
                    if (entry.getValue() != -4) {
                        sb.append("Stampante: ").append(entry.getKey());
                        switch (entry.getValue()) {
                            case -3:
                                sb.append(" - Errore di connessione. Verificare lo stato della stampante.");
                                break;
                            case -2:
                                sb.append(" - Errore Generico");
                                break;
                        }
                        sb.append("\n");
                    }
                }
                // If every entry was -4 the builder stays empty and the outcome counts as plain
                // success.
                if (!sb.toString().trim().isEmpty()) {
                    iTrasnferComplete.Success(DialogType.WARNING, sb.toString(), goToSale);
                } else {
                    iTrasnferComplete.Success(DialogType.SUCCESS, "Comanda stampa correttamente!", goToSale);
                }
            } else {
                iTrasnferComplete.Success(DialogType.SUCCESS, "Comanda stampa correttamente!", goToSale);
            }
        }
    }
}
