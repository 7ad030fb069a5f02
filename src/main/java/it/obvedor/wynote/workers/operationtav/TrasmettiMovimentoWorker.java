/*
 * Sends one restaurant movement and its linked movements to the server through a socket call, then
 * brings the local database in line with the reply. The constructor only stores its inputs,
 * onPreExecute shows a progress dialog on the UI thread, doInBackground does the network and
 * database work, and onPostExecute closes the dialog and reports through ITrasnferComplete.
 * doInBackground returns an integer code: the server's "Result" value, or a local negative code
 * for failures. onPostExecute treats only 0 as success.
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
import it.obvedor.wynote.utils.TreeNode;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The integer result carries either the server's "Result" or one of the local codes: -1 for no
 * reply, -2 for an unexpected exception, -3 for no connectivity or an IOException, and -99999 for
 * an empty movement tree.
 */
public class TrasmettiMovimentoWorker extends AsyncTask<Void, Integer, Integer> {
    private final Context mContext;
    private final int nConto;
    private final ITrasnferComplete iTrasnferComplete;
    private final DBHandler dbHandler;
    private final Tavolo thisTavolo;
    private final MovimentoRisto selectedMovimentoRisto;
    private final int idCameriere;
    private CustomProgressDialog pd;

    public TrasmettiMovimentoWorker(Context c, MovimentoRisto selectedMovimentoRisto, Tavolo thisTavolo, int nConto, int idCameriere, ITrasnferComplete iTrasnferComplete) {
        this.mContext = c;
        this.thisTavolo = thisTavolo;
        this.nConto = nConto;
        this.idCameriere = idCameriere;
        this.iTrasnferComplete = iTrasnferComplete;
        this.dbHandler = DBHandler.getInstance(c);
        this.selectedMovimentoRisto = selectedMovimentoRisto;
    }

    @Override
    protected void onPreExecute() {
        // This runs on the UI thread before doInBackground, so the dialog is visible for the whole
        // transfer.
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Trasmetto movimento in corso...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        SocketConnection socketConnection = null;
        try {
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = WyNoteApp.getAo(mContext);
                socketConnection = new SocketConnection(ao);
                // The connection is opened before any database change, so a failed connect ends in
                // the IOException branch with local data untouched.
                socketConnection.connect();

                // This database update, keyed by the selected movement's id, runs before the tree
                // is read, so the tree read next reflects it.
                dbHandler.updateDataInsMovimentiRistoByRiferimento(selectedMovimentoRisto.getId());

                TreeNode<MovimentoRisto> root = dbHandler.getMovimentBy(selectedMovimentoRisto.getId());

                // When no movement is found for the id, nothing is sent; the finally block still
                // closes the socket that was opened.
                if (root.isEmpty()) {
                    return -99999;
                }

                JSONObject json = new JSONObject();
                json.put("NewMovimenti", WynoteController.getJsonMovimenti(root));
                json.put("IdTavolo", thisTavolo.getId());
                json.put("IdSala", thisTavolo.getIdSala());
                json.put("IdCameriere", idCameriere);
                json.put("NConto", nConto);
                // "Print" is sent as false, and the operation is still named PRINT_DATA.
                json.put("Print", false);
                JSONObject response = socketConnection.doOperation(mContext, "PRINT_DATA", json);
                if (response != null) {
                    if (response.has("NewMovimenti")) {
                        // Local movements are rewritten only when the server sends back a
                        // non-empty list: the selected movement's group is marked, transmitted
                        // rows are deleted, and the list is reloaded from the server's data.
                        if (response.getJSONArray("NewMovimenti").length() > 0) {
                            dbHandler.updatePrintStatusByRiferimento(selectedMovimentoRisto.getId());
                            dbHandler.ereaseMovimentiTrasmessi();
                            dbHandler.resyncMovimentiRemoti(response.getJSONArray("NewMovimenti"));

                        }
                    }

                    if (response.has("AvanzamentoTurno")) {
                        if (response.getJSONArray("AvanzamentoTurno").length() > 0) {
                            dbHandler.resyncAvanzamentoTurni(thisTavolo, response.getJSONArray("AvanzamentoTurno"));
                        }
                    }

                    // Unlike the other sections, stock is cleared and reloaded whenever the key is
                    // present, even if the array is empty.
                    if (response.has("Scorte")) {
                        dbHandler.ereaseScorte();
                        dbHandler.resyncScorte(response.getJSONArray("Scorte"));
                    }

                    // If "Result" is missing, getInt throws and the generic catch returns -2, even
                    // though the database updates above are already applied.
                    return response.getInt("Result");
                }
                return -1;
            }
            return -3;
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + ex.getMessage());
            return -3;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e.getMessage());
            return -2;
        } finally {
            if (socketConnection != null) {
                socketConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer response) {
        // Closing the dialog is wrapped in a try block so that a failure to dismiss it cannot stop
        // the callback below.
        try {
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        if (response != 0) {
            iTrasnferComplete.ErrorCode(response);
        } else {
            iTrasnferComplete.Success(DialogType.SUCCESS, "Movimento trasmesso correttamente!", false);
        }
    }
}
