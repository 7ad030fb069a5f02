/*
 * Sends a table's new description to the server with the UPDATE_NOME_TAVOLO operation on a
 * background thread, behind a progress dialog, and reports the outcome to an IOperationTavolo
 * callback. onPreExecute shows the dialog, doInBackground sends IdTavolo and descrizione and turns
 * the outcome into an integer code, and onPostExecute maps that code to exactly one callback. On
 * code 0 the dialog is handed to Success still open, and on every other code it is dismissed
 * first.
 */
package it.obvedor.wynote.workers.operationsale;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.interfaces.IOperationTavolo;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.IOException;

import org.json.JSONObject;

public class UpdateNomeTavoloWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final IOperationTavolo iOperationTavolo;
    /**
     * Created in onPreExecute on the UI thread and read again in onPostExecute, so it lives for
     * the whole run of the task.
     */
    private CustomProgressDialog pd;
    private final String nome;
    private final long idTavolo;

    /**
     * Task for Update Descrizione tavolo
     */
    public UpdateNomeTavoloWorker(Context context, String nome, long idTavolo, IOperationTavolo iOperationTavolo) {
        mContext = context;
        this.iOperationTavolo = iOperationTavolo;
        this.nome = nome;
        this.idTavolo = idTavolo;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Aggiorno descrizione tavolo");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        SocketConnection connection = null;
        try {
            // Without connectivity no socket is opened and the task returns -3, the same code an
            // IOException gives, so both reach ConnectionError.
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = WyNoteApp.getAo(mContext);

                connection = new SocketConnection(ao);
                connection.connect();

                JSONObject parameter = new JSONObject();
                parameter.put("IdTavolo", idTavolo);
                parameter.put("descrizione", nome);

                JSONObject response = connection.doOperation(mContext, "UPDATE_NOME_TAVOLO", parameter);

                // A null response becomes -1, which onPostExecute reports as Unauthorized. A
                // Result of 0 means success, and any value other than -1, -2 or -3 falls to
                // ErrorDefulat.
                if (response != null) {
                    // If the reply has no Result key, getInt throws JSONException, which the
                    // generic catch turns into -2.
                    return response.getInt("Result");
                }
                return -1;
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
            // Runs on every path once the connection object exists, including the early returns
            // inside the try block.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        switch (integer) {
            case 0:
                // The dialog is passed on still showing, so closing it is left to the Success
                // handler.
                iOperationTavolo.Success(pd);
                break;
            case -1:
                dismissProgress();
                iOperationTavolo.Unauthorized();
                break;
            case -2:
                dismissProgress();
                iOperationTavolo.Exception();
                break;
            case -3:
                dismissProgress();
                iOperationTavolo.ConnectionError();
                break;
            default:
                dismissProgress();
                iOperationTavolo.ErrorDefulat();
                break;
        }
    }

    /**
     * Failures while dismissing are logged and swallowed, so the error callback that follows still
     * runs.
     */
    private void dismissProgress() {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
