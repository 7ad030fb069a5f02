/*
 * Asks the server to reprint selected printed orders of one table, identified by their StpComanda
 * ids, and reports the outcome through ITrasnferComplete. It follows the same three-step AsyncTask
 * flow as the other order workers but writes nothing to the local database. Only the per-printer
 * errors map is carried from the background step to onPostExecute. Every success callback passes
 * false as its last argument.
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
import it.obvedor.wynote.models.StpComanda;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferRistampaWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private final Tavolo thisTavolo;
    private final int idCameriere;
    private final ITrasnferComplete iTrasnferComplete;
    /**
     * Orders to reprint, of which only the ids are sent. An empty list sends no request and
     * returns -4.
     */
    private final ArrayList<StpComanda> StpComandas;
    /**
     * Filled only when a reply with Result 0 has an Errors key. Otherwise it stays the empty map
     * built in the constructor.
     */
    private HashMap<String, Integer> errors;
    private CustomProgressDialog pd;


    public TransferRistampaWorker(Context mContext, ArrayList<StpComanda> StpComandas, Tavolo thisTavolo, int idCameriere, ITrasnferComplete iTrasnferComplete) {
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.thisTavolo = thisTavolo;
        this.idCameriere = idCameriere;
        this.iTrasnferComplete = iTrasnferComplete;
        this.StpComandas = StpComandas;
        errors = new HashMap<>();
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Trasmissione comanda in corso...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        SocketConnection socketConnection = null;
        try {
            // Both a missing connection and an IOException return -3 from this method.
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = WyNoteApp.getAo(mContext);
                socketConnection = new SocketConnection(ao);
                // The socket is opened before the empty-list check, so an empty list still
                // connects and is then disconnected in finally.
                socketConnection.connect();
                JSONArray stpComande = new JSONArray();
                if (!StpComandas.isEmpty()) {
                    for (StpComanda stpComanda : StpComandas) {
                        // Ids are added in list order. Two orders with ids 12 and 15 become
                        // [12,15] under IdStpComande.
                        stpComande.put(stpComanda.getIdStpComanda());
                    }
                    JSONObject obj = new JSONObject();
                    obj.put("IdStpComande", stpComande);
                    obj.put("IdTavolo", thisTavolo.getId());
                    obj.put("IdSala", thisTavolo.getIdSala());
                    obj.put("NConto", thisTavolo.getCurrentConto().getConto());
                    obj.put("IdCameriere", idCameriere);
                    // The return codes are 0 on success, the server's nonzero Result, -1 for a
                    // null reply, -4 for an empty list, -3 for no connectivity or an IOException,
                    // and -2 for any other exception, such as a missing Result key.
                    JSONObject resultJson = socketConnection.doOperation(mContext, "COMMAND REPRINT", obj);
                    if (resultJson != null) {
                        if (resultJson.getInt("Result") == 0) {
                            if (resultJson.has("Errors")) {
                                errors = WynoteController.getErrorsStpComande(resultJson.getJSONArray("Errors"));
                            }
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
            // Runs on every path once the socket exists, including the empty-list return and
            // caught exceptions.
            if (socketConnection != null) {
                socketConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        try {
            // Dismissal failures are only logged, so the callback below is still delivered.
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
                    // Entries with -4 are skipped. -3 and -2 get a description, and any other code
                    // leaves only the printer name. For {"Cucina":-3,"Bar":-4} the warning names
                    // Cucina alone.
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
                // If every entry was -4 the builder is empty and the reprint counts as successful.
                // The last argument is always false here, whereas the other workers take it from
                // the reply.
                if (!sb.toString().trim().isEmpty()) {
                    iTrasnferComplete.Success(DialogType.WARNING, sb.toString(), false);
                } else {
                    iTrasnferComplete.Success(DialogType.SUCCESS, "Comanda ristampata correttamente!", false);
                }
            } else {
                iTrasnferComplete.Success(DialogType.SUCCESS, "Comanda ristampata correttamente!", false);
            }
        }
    }
}
