/*
 * Asks the server for the current state of one room's tables with UPDATE_TAVOLI and rewrites local
 * table and movement records from the reply, on a background thread behind a progress dialog. The
 * caller may pass its own dialog, which is retitled and reused, or null to have one created. The
 * room is the constructor argument when positive, and otherwise the ULTIMA_SALA preference.
 * doInBackground returns a code, and onPostExecute hands that code to
 * ISyncResult.CompleteOperazione with the dialog still open, so closing it is up to the callback.
 */
package it.obvedor.wynote.workers.operationsale;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.VersioneType;
import it.obvedor.wynote.interfaces.ISyncResult;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.IOException;

import org.json.JSONObject;

public class UpdateTavoliWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private final ISyncResult iSyncResult;
    private CustomProgressDialog pd;
    /**
     * A value of 0 or less means "no room given" and makes the task fall back to the ULTIMA_SALA
     * preference.
     */
    private final int sala;

    public UpdateTavoliWorker(Context mContext, CustomProgressDialog pd, int sala, ISyncResult iSyncResult) {
        this.mContext = mContext;
        this.iSyncResult = iSyncResult;
        this.sala = sala;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.pd = pd;
    }

    @Override
    protected void onPreExecute() {
        // A dialog passed in by the caller is reused, so one dialog can stay on screen across
        // several chained tasks.
        if (pd == null) {
            pd = new CustomProgressDialog(mContext);
        }

        pd.setTitle("Attendere");
        pd.setMessage("Sincronizzo stato tavoli...");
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

                // The stored value is cast to Integer and unboxed. A wrong type or a null value
                // throws, and the generic catch reports it as -2.
                int last_sala = (Integer) Utils.LoadPreferences("ULTIMA_SALA", mContext, "int");
                JSONObject parameter = null;

                // For example, sala 0 and last_sala 4 send Sala 4, and sala 2 with last_sala 4
                // sends Sala 2. When both are 0, parameter stays null and the request goes out
                // with no parameter object.
                if (last_sala > 0 || sala > 0) {
                    parameter = new JSONObject();
                    parameter.put("Sala", sala > 0 ? sala : last_sala);
                }

                JSONObject response = connection.doOperation(mContext, "UPDATE_TAVOLI", parameter);

                if (response != null) {
                    if (response.getInt("Result") == 0) {
                        // A reply without Versione is treated as BASIC.
                        VersioneType versione = VersioneType.BASIC;
                        if (response.has("Versione")) {
                            versione = VersioneType.byInt(response.getInt("Versione"));
                        }
                        // If the version does not allow this feature, the task returns -555
                        // without touching the local database.
                        if (WynoteController.canUseWycash(mContext, versione)) {
                            // a failed table resync still lets the movements resync run
                            int result = 0;
                            // A missing or empty Tavoli array leaves the local tables as they are.
                            // Otherwise the room's tables are erased first, so the resync writes
                            // into an empty room.
                            if (response.has("Tavoli") && response.getJSONArray("Tavoli").length() > 0) {
                                // Uses the same sala-or-last_sala choice as the request, so the
                                // erased room matches the room the server answered for.
                                dbHandler.ereaseTavoli((sala > 0 ? sala : last_sala));
                                if (!dbHandler.resyncTavoli(response.getJSONArray("Tavoli"))) {
                                    result = -6;
                                }
                            }
                            // Checked independently of the table step, so movements are still
                            // resynced after a table failure. Either step returning false sets the
                            // result to -6.
                            if (response.has("NewMovimenti") && response.getJSONArray("NewMovimenti").length() > 0) {
                                dbHandler.ereaseMovimentiTrasmessi();
                                if (!dbHandler.resyncMovimentiRemoti(response.getJSONArray("NewMovimenti"))) {
                                    result = -6;
                                }
                            }
                            // 0 only when neither resync reported a failure, including when both
                            // arrays were absent.
                            return result;
                        }
                        return -555;
                    }
                    // A non-zero Result and a null response both collapse to -1, so the callback
                    // cannot tell them apart.
                    return -1;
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
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + ex.getMessage() + " - ");
            return -2;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Every code reaches this single callback, including -555 and -6, together with the
        // still-open dialog.
        iSyncResult.CompleteOperazione(integer, pd);
    }
}
