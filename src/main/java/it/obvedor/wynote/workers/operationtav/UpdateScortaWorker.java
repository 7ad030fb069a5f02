/*
 * Refreshes a single stock record from the server and saves it locally, with a progress dialog
 * shown while the request runs. doInBackground returns true on any failure and false only after a
 * Result of 0 has been applied. onPostExecute closes the dialog and gives that flag and the same
 * Scorta instance to IUpdateScorta.
 */
package it.obvedor.wynote.workers.operationtav;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.interfaces.IUpdateScorta;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.Scorta;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import org.json.JSONObject;

/**
 * The Boolean result means "is error", so false signals success.
 */
public class UpdateScortaWorker extends AsyncTask<Void, Void, Boolean> {
    private final Context mContext;
    private final IUpdateScorta updateScorta;
    private final Scorta scorta;
    private final DBHandler dbHandler;
    private CustomProgressDialog pd;

    public UpdateScortaWorker(Context c, Scorta scorta, IUpdateScorta updateScorta) {
        this.mContext = c;
        this.dbHandler = DBHandler.getInstance(c);
        this.updateScorta = updateScorta;
        this.scorta = scorta;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext, "Attendere", "Verifica scorta in corso");
        pd.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        SocketConnection socketConnection = null;
        try {
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = WyNoteApp.getAo(mContext);
                socketConnection = new SocketConnection(ao);
                socketConnection.connect();

                JSONObject json = new JSONObject();
                // Only the stock id is sent, and the server returns the current values for that
                // id.
                json.put("IdScorta", scorta.getIdScorta());

                JSONObject response = socketConnection.doOperation(mContext, "UPDATE_SCORTA", json);
                if (response != null) {
                    // Any non-zero Result, or a null reply, falls through to return true without
                    // touching the Scorta object or the database.
                    if (response.getInt("Result") == 0) {
                        JSONObject sc = response.getJSONObject("Scorta");
                        // The passed Scorta is changed in place before it is saved, so the
                        // caller's object reflects the server's values when the callback runs.
                        scorta.setScorta(sc.getDouble("Scorta"));
                        scorta.setScortaMinima(sc.getDouble("ScortaMin"));
                        scorta.setAvvisa(sc.getInt("Avvisa"));
                        dbHandler.updateScorta(scorta);
                        return false;
                    }
                }
                return true;
            } else {
                return true;
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + ex.getMessage());
            return true;
        } finally {
            if (socketConnection != null) {
                socketConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean isError) {
        // The dialog is dismissed here with no null or showing check, because onPreExecute always
        // creates and shows it first.
        pd.dismiss();
        updateScorta.CompleteOperazione(isError, scorta);
    }
}
