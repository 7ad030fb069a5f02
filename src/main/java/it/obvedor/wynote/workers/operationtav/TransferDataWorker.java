/*
 * Sends the locally pending order lines of one table to the server, asking it either to print them
 * or only to record them depending on tipoInvio, then refreshes the local database from the reply.
 * The flow matches the other order workers: a progress dialog in onPreExecute, the socket exchange
 * and database writes in doInBackground, and an ITrasnferComplete callback from onPostExecute. The
 * lines sent come from getMovimentiToTransmitt. The errors map and the goToSale flag carry the
 * reply's extras to the final step.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TransferDataWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final DBHandler dbHandler;
    /**
     * True is sent as the Print flag. It also decides whether printer errors are reported and
     * which success text is shown.
     */
    private final boolean tipoInvio;
    private final Tavolo thisTavolo;
    /**
     * Bill number sent to the server and used when marking rows printed. The date update and the
     * pending-lines query take the bill from the table instead.
     */
    private final int nConto;
    private final int idCameriere;
    private final ITrasnferComplete iTrasnferComplete;
    private HashMap<String, Integer> errors;
    private CustomProgressDialog pd;
    private boolean goToSale;

    public TransferDataWorker(Context mContext, boolean tipoInvio, Tavolo thisTavolo, int nConto, int idCameriere, ITrasnferComplete iTrasnferComplete) {
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.tipoInvio = tipoInvio;
        this.thisTavolo = thisTavolo;
        this.nConto = nConto;
        this.idCameriere = idCameriere;
        this.iTrasnferComplete = iTrasnferComplete;
        this.errors = new HashMap<>();
        // Stays false unless a reply with Result 0 is processed.
        this.goToSale = false;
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
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = WyNoteApp.getAo(mContext);
                socketConnection = new SocketConnection(ao);
                socketConnection.connect();
                // Runs only after connect() returned, so a connection that throws leaves local
                // rows unchanged. It also runs before the query below, so any change it makes is
                // visible to getMovimentiToTransmitt.
                dbHandler.updateDataInsMovimentiRistoByTavoloSalaNCont(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getCurrentConto().getConto());
                TreeNode<MovimentoRisto> movimentoToTransmitt = dbHandler.getMovimentiToTransmitt(thisTavolo, false);
                // When nothing is pending, no request is sent and the task returns -99999, which
                // reaches the caller through ErrorCode.
                if (!movimentoToTransmitt.isEmpty()) {
                    JSONObject obj = new JSONObject();
                    obj.put("NewMovimenti", WynoteController.getJsonMovimenti(movimentoToTransmitt));
                    obj.put("IdTavolo", thisTavolo.getId());
                    obj.put("IdSala", thisTavolo.getIdSala());
                    obj.put("IdCameriere", idCameriere);
                    obj.put("NConto", nConto);
                    obj.put("Print", tipoInvio);
                    obj.put("Turni", thisTavolo.getJsonAvanzaTurni());
                    // The return codes are 0 on success, the server's nonzero Result, -1 for a
                    // null reply, -99999 with nothing to send, -3 without connectivity, -19 for an
                    // IOException, and -2 for any other exception.
                    JSONObject resultJson = socketConnection.doOperation(mContext, "PRINT_DATA", obj);
                    if (resultJson != null) {
                        if (resultJson.getInt("Result") == 0) {
                            // Set before the database writes, so it keeps its value even if a
                            // later write throws and the task returns -2. A missing key or 1 gives
                            // true, and 0 gives false.
                            goToSale = !resultJson.has("goToSale") || resultJson.getInt("goToSale") == 1;
                            // Marks the bill printed, clears the transmitted lines and reloads
                            // them from the reply, in that order. An empty NewMovimenti array
                            // skips all three steps.
                            if (resultJson.has("NewMovimenti") && resultJson.getJSONArray("NewMovimenti").length() > 0) {
                                dbHandler.updatePrintStatusByTavoloAndSala(thisTavolo.getId(), thisTavolo.getIdSala(), nConto);
                                dbHandler.ereaseMovimentiTrasmessi();
                                dbHandler.resyncMovimentiRemoti(resultJson.getJSONArray("NewMovimenti"));
                            }
                            if (resultJson.has("AvanzamentoTurno") && resultJson.getJSONArray("AvanzamentoTurno").length() > 0) {
                                dbHandler.resyncAvanzamentoTurni(thisTavolo, resultJson.getJSONArray("AvanzamentoTurno"));
                            }
                            // Unlike the movement arrays, stock is erased and resynced whenever
                            // the key exists, so an empty Scorte array still triggers the erase.
                            if (resultJson.has("Scorte")) {
                                dbHandler.ereaseScorte();
                                dbHandler.resyncScorte(resultJson.getJSONArray("Scorte"));
                            }
                            // Parsed last, so a database failure above returns -2 before any
                            // printer errors are read.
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
                    return -99999;
                }
            } else {
                return -3;
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e.getMessage());
            return -19;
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
    protected void onPostExecute(Integer result) {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        if (result != 0) {
            iTrasnferComplete.ErrorCode(result);
        } else {
            // Printer errors are reported only for a print request. For a transmit-only send the
            // map is ignored and the plain transmit text is shown.
            if (tipoInvio && !errors.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                if (tipoInvio) {
                    for (Map.Entry<String, Integer> entry : errors.entrySet()) {
                        if (entry.getValue() != -4) {
                            // The header sentence is added once, before the first reported
                            // printer, so a map whose entries are all -4 yields no text at all.
                            if (sb.length() == 0) {
                                sb.append("La comanda è stata trasmessa ma si sono verificati i seguenti errori. \n\n");
                            }
                            sb.append("Stampante: ").append(entry.getKey());
                            // -3 and -2 get a description, and other codes leave only the printer
                            // name. For {"Cucina":-2} the warning is the header, a blank line,
                            // then "Stampante: Cucina - Errore Generico".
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
                    // An empty builder after trimming means every entry was -4, which is treated
                    // as a successful print.
                    if (!sb.toString().trim().isEmpty()) {
                        iTrasnferComplete.Success(DialogType.WARNING, sb.toString(), goToSale);
                    } else {
                        iTrasnferComplete.Success(DialogType.SUCCESS, "Comanda stampata correttamente!", goToSale);
                    }
                }
            } else {
                // Reached when no printer errors came back, or on every transmit-only send. The
                // text depends only on tipoInvio.
                iTrasnferComplete.Success(DialogType.SUCCESS, tipoInvio ? "Comanda stampata correttamente!" : "Comanda trasmessa correttamente!", goToSale);
            }
        }
    }
}
