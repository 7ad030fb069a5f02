/*
 * Cancels a table's current order on the server with ANNULLA_COMANDA, optionally asking for a
 * print. On success it resets and deletes the matching local movements and reports any printer
 * problems. doInBackground fills the fields errors and goToSale from the reply, and onPostExecute
 * reads them on the UI thread, so they only carry server data after a 0 result. The progress
 * dialog is always dismissed before any callback. A non-zero code goes to ErrorCode, and 0 goes to
 * Success with a dialog type, a message and goToSale.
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

public class AnnulloComandaWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final ITrasnferComplete iTrasnferComplete;
    private final Tavolo thisTavolo;
    private final int idCameriere;
    /**
     * Sent to the server as 1 or 0 in the print field.
     */
    private final boolean print;
    private CustomProgressDialog pd;
    private final DBHandler dbHandler;
    /**
     * Maps each printer name to its error code. It starts empty and is replaced only when a
     * successful reply contains Errors.
     */
    private HashMap<String, Integer> errors;
    /**
     * Stays false unless the server returns Result 0.
     */
    private boolean goToSale;

    public AnnulloComandaWorker(Context context, Tavolo tavolo, int IdCameriere, boolean print, ITrasnferComplete iTrasnferComplete) {
        this.mContext = context;
        this.thisTavolo = tavolo;
        this.idCameriere = IdCameriere;
        this.print = print;
        this.iTrasnferComplete = iTrasnferComplete;
        dbHandler = DBHandler.getInstance(context);
        errors = new HashMap<>();
        goToSale = false;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Annullo Comanda in corso...");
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

                JSONObject parameter = new JSONObject();
                parameter.put("IdTavolo", thisTavolo.getId());
                parameter.put("IdSala", thisTavolo.getIdSala());
                // If the table has no current conto this throws, and the generic catch reports -2.
                parameter.put("NConto", thisTavolo.getCurrentConto().getConto());
                parameter.put("IdCameriere", idCameriere);
                parameter.put("print", (this.print ? 1 : 0));

                JSONObject response = connection.doOperation(mContext, "ANNULLA_COMANDA", parameter);
                if (response != null) {
                    if (response.getInt("Result") == 0) {
                        // True when the key is absent or equal to 1. For example, goToSale 0 gives
                        // false, and a reply without the key gives true.
                        goToSale = !response.has("goToSale") || response.getInt("goToSale") == 1;
                        if (response.has("Errors")) {
                            errors = WynoteController.getErrorsStpComande(response.getJSONArray("Errors"));
                        }
                        return 0;
                    }
                    // A non-zero server Result is passed through unchanged and ends up in
                    // ErrorCode.
                    return response.getInt("Result");
                } else {
                    // A null response is reported as -6 here, distinct from the -2 and -3 codes
                    // used for exceptions.
                    return -6;
                }
            } else {
                return -3;
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e.getMessage());
            return -3;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + ex.getMessage());
            return -2;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Dismiss failures are logged and swallowed, so the result callback below is still
        // reached.
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        if(integer != 0){
            this.iTrasnferComplete.ErrorCode(integer);
        }else{
            //cancello recors temporanei
            this.thisTavolo.getCurrentConto().setStato(0);
            dbHandler.deleteAllMovimentiRistoBy(this.thisTavolo.getId(), this.thisTavolo.getIdSala(), this.thisTavolo.getCurrentConto().getConto());
            this.dbHandler.checkStatoTavolo(this.thisTavolo);
            // With no printer errors reported, the plain success message is shown.
            if (!errors.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                // For example, errors of {P1: -3, P2: -4} give the header line plus "Stampante: P1
                // - Errore di connessione...", and P2 is skipped. Map iteration order decides the
                // order of the lines.
                for (Map.Entry<String, Integer> entry : errors.entrySet()) {
                    // Printers reported with -4 are skipped. The first other printer adds the
                    // header line. Codes other than -2 and -3 add the printer name with no reason
                    // text.
                    if (entry.getValue() != -4) {
                        if (sb.length() == 0) {
                            sb.append("La comanda è stata annullata ma si sono verificati i seguenti errori. \n\n");
                        }
                        sb.append("Stampante: ").append(entry.getKey());
                        switch (entry.getValue()) {
                            case -2:
                                sb.append(" - Errore Generico");
                                break;
                            case -3:
                                sb.append(" - Errore di connessione. Verificare lo stato della stampante.");
                                break;
                        }
                        sb.append("\n");
                    }
                }
                // If every entry was -4, nothing was appended, so a non-empty map still ends in
                // the plain success message.
                if (!sb.toString().trim().isEmpty()) {
                    // goToSale is passed on in every success branch, whatever the dialog type.
                    this.iTrasnferComplete.Success(DialogType.WARNING, sb.toString(), this.goToSale);
                } else {
                    this.iTrasnferComplete.Success(DialogType.SUCCESS, "Comanda annullata correttamente!", this.goToSale);
                }
            } else {
                this.iTrasnferComplete.Success(DialogType.SUCCESS, "Comanda annullata correttamente!", this.goToSale);
            }
        }
    }

}
