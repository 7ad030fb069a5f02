/*
 * Asks the server to split a table's bill and then mirrors the result in the local database,
 * keeping the network work off the UI thread. onPreExecute shows a progress dialog. doInBackground
 * opens a SocketConnection, sends the table, room and account number with the DIVIDI_TAVOLO
 * operation, and reduces every outcome to one integer. onPostExecute maps that integer to an
 * IOperationTavolo callback. The dialog is shared across the three phases: error paths dismiss it
 * here, while the success path hands it on still open.
 */
package it.obvedor.wynote.workers.operationsale;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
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

/**
 * Apre popup in raga ad operazione async su separazione conto
 */
public class DividiTavoloWorker extends AsyncTask<Void, Integer, Integer> {
    /**
     * Account number, sent as NConto and reused for the local rewrite once the server reports
     * success.
     */
    private final int nConto;
    private final IOperationTavolo iOperationTavolo;
    private final Tavolo tavolo;
    private final DBHandler dbHandler;
    private final Context mContext;
    /**
     * Created in onPreExecute on the UI thread and null until then, a case dismissProgress
     * tolerates.
     */
    private CustomProgressDialog pd;

    public DividiTavoloWorker(Context mContext, Tavolo tavolo, int nConto, IOperationTavolo iOperationTavolo) {
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.nConto = nConto;
        this.iOperationTavolo = iOperationTavolo;
        this.tavolo = tavolo;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.wait));
        pd.setMessage("Aggiornamento in corso..");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        SocketConnection connection = null;
        try {
            // The outcome is reduced to one code: -3 for no connectivity or an I/O failure, -2 for
            // a null table or any other exception, -1 for no reply, and otherwise the server's
            // Result value.
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = WyNoteApp.getAo(mContext);
                connection = new SocketConnection(ao);
                connection.connect();
                // This check runs after connect, so a null table still opens and closes a
                // connection before returning -2. Because of it, onPostExecute's success branch
                // never sees a null table.
                if (tavolo == null)
                    return -2;

                JSONObject jsonData = new JSONObject();
                jsonData.put("IdTavolo", tavolo.getId());
                jsonData.put("IdSala", tavolo.getIdSala());
                jsonData.put("NConto", nConto);

                JSONObject jsonObject = connection.doOperation(mContext, "DIVIDI_TAVOLO", jsonData);
                if (jsonObject != null) {
                    // A reply without a Result key throws JSONException, which the generic catch
                    // turns into -2.
                    return jsonObject.getInt("Result");
                } else {
                    return -1;
                }
            } else
                return -3;
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - ");
            return -3;
        } catch (Exception e2) {
            DebugLogger.getInstance().writeException(e2);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e2.getMessage() + " - ");
            return -2;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer i) {
        // A server Result of -3, -2 or -1 falls into the same cases as the local codes; for
        // example, Result -1 triggers Unauthorized.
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
                // An id of 0 is treated as no linked table, so accounts are removed only for ids
                // that are set.
                if (tavolo.getIdUnitoDestinatario() != 0) {
                    dbHandler.removeConti(tavolo.getIdUnitoDestinatario());
                }
                if (tavolo.getIdUnitoSorgente() != 0) {
                    dbHandler.removeConti(tavolo.getIdUnitoSorgente());
                }
                dbHandler.rewriteContiTavolo(tavolo.getId(), nConto, true);
                // The dialog is not dismissed here; it is passed to the listener still showing,
                // after the local database has been updated.
                iOperationTavolo.Success(pd);
                break;

            default:
                dismissProgress();
                iOperationTavolo.ErrorDefulat();
                break;
        }
    }

    /**
     * Skips dismissal when the dialog was never created or is already hidden, and logs any failure
     * from dismiss instead of rethrowing it.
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
