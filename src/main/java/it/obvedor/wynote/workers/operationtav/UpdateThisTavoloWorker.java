/*
 * Asks the server for the current state of one table's bill and replaces the local movements and
 * shift progress with the server's data. The request carries the table id, the room id and the
 * bill number. doInBackground returns an integer code: the server's Result, -6 when the movement
 * resync fails, -1 for no reply, -3 for no connectivity or an IOException, and -2 for other
 * exceptions. onPostExecute does not close the progress dialog; it passes the dialog to
 * ISyncResult together with the code, so the callback has to dismiss it.
 */
package it.obvedor.wynote.workers.operationtav;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.interfaces.ISyncResult;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.IOException;

import org.json.JSONObject;

public class UpdateThisTavoloWorker extends AsyncTask<Void, Integer, Integer> {
    private final ISyncResult iSyncResult;
    private final Context mContext;
    private final Tavolo thisTavolo;
    private final int nConto;
    private final DBHandler dbHandler;
    private CustomProgressDialog pd;

    public UpdateThisTavoloWorker(Context c, Tavolo thisTavolo, int nConto, ISyncResult iSyncResult) {
        this.mContext = c;
        this.dbHandler = DBHandler.getInstance(c);
        this.thisTavolo = thisTavolo;
        this.iSyncResult = iSyncResult;
        this.nConto = nConto;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext, "Attendere", "Aggiornamento Tavolo in corso...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        SocketConnection socketConnection = null;
        try {
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = WyNoteApp.getAo(mContext);
                socketConnection = new SocketConnection(ao);
                socketConnection.connect();

                JSONObject json = new JSONObject();
                json.put("IdTavolo", thisTavolo.getId());
                json.put("IdSala", thisTavolo.getIdSala());
                json.put("NConto", nConto);

                JSONObject response = socketConnection.doOperation(mContext, "UPDATE_TAVOLO", json);
                if (response != null) {
                    // Local data changes only on a Result of 0; any other server code is returned
                    // unchanged and the database is left as it is.
                    if (response.getInt("Result") == 0) {
                        // On this branch result is always 0, so it stays 0 unless the resync
                        // fails.
                        int result = response.getInt("Result");
                        boolean resyncOk = true;
                        // Transmitted movements are deleted even when the reply has no
                        // "NewMovimenti" or the list is empty, which can leave the table with no
                        // local movements.
                        dbHandler.ereaseMovimentiTrasmessi();
                        if (response.has("NewMovimenti")) {
                            if (response.getJSONArray("NewMovimenti").length() > 0) {
                                // resyncOk keeps its default of true when there is nothing to
                                // reload, so an empty list counts as success.
                                resyncOk = dbHandler.resyncMovimentiRemoti(response.getJSONArray("NewMovimenti"));
                            }
                        }

                        if (response.has("AvanzamentoTurno")) {
                            if (response.getJSONArray("AvanzamentoTurno").length() > 0) {
                                // The shift-progress resync does not change the result code, so
                                // only the movement resync can turn the result into -6.
                                dbHandler.resyncAvanzamentoTurni(thisTavolo, response.getJSONArray("AvanzamentoTurno"));
                            }
                        }

                        if (!resyncOk) {
                            // A failed movement reload is reported as -6 even though the server
                            // returned 0, and the earlier deletion is not rolled back.
                            result = -6;
                        }
                        return result;
                    } else {
                        return response.getInt("Result");
                    }
                }
                return -1;
            } else {
                return -3;
            }
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + ex.getMessage());
            return -3;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + ex.getMessage());
            return -2;
        } finally {
            if (socketConnection != null) {
                socketConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer isError) {
        // The dialog is handed over still showing, so closing it is the receiver's job; the
        // parameter name isError holds the integer code, where 0 means success.
        iSyncResult.CompleteOperazione(isError, pd);
    }
}
