/*
 * Shows a dialog that asks for confirmation and, when the split-bill setting is on, for how many
 * bills to split into, and then prints the pre-bill for one table and bill number in one of two
 * ways. The main button runs PrintRemotePrecontoWorker, which sends a PRINT_PRECONTO request over
 * a SocketConnection. The Bluetooth button runs PrintPrecontoBlueetothWorker, which prints the
 * loaded movements on a local Bluetooth printer and then sends the same request with OnlyStato 1
 * so that only the state is updated. After a successful print, both workers set the current bill's
 * state to 2, both in memory and in the database.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.controller.Bluetooth;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Configuration;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.models.Sala;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.printer.PrinterBluetooth;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.utils.RunnableData;
import it.obvedor.wynote.utils.TreeNode;

import java.io.IOException;

import org.json.JSONObject;

public class StampaPrecontoDialog extends BasicDialog {


    private final Tavolo tavolo;
    private final Sala sala;
    /**
     * The bill number of the table. It is sent as NConto and also filters the movement queries on
     * the database.
     */
    private final int nConto;
    /**
     * Used only to prefill the bill count in split mode, and only when it is not zero.
     */
    private final int numCoperti;
    private final Cameriere cameriere;
    private final DBHandler dbHandler;
    private final Configuration cf;
    private ImageButton btnAnnulla;
    private AppCompatButton btnInvia;
    private AppCompatButton btStampaBluetooth;
    private AppCompatButton btnMinus;
    private AppCompatButton btnPlus;
    private AppCompatEditText txtnConti;
    private AppCompatTextView txtSubtitle;
    private LinearLayout llContoRomana;

    /**
     * The database handler and the configuration are fetched once here. The configuration decides
     * in onCreate whether the split-bill controls are shown.
     */
    public StampaPrecontoDialog(Context context, Tavolo tavolo, Sala sala, int nConto, int coperti, Cameriere cameriere) {
        super(context);
        this.tavolo = tavolo;
        this.sala = sala;
        this.nConto = nConto;
        this.numCoperti = coperti;
        this.cameriere = cameriere;
        dbHandler = DBHandler.getInstance(context);
        cf = WyNoteApp.getCf(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields are read right below this call, so they must already be set by bindView
        // when it returns.
        super.onCreate(savedInstanceState, R.layout.dialog_preconto);

        // The default count is 1. In split mode with, for example, 4 covers, the field shows 4.
        // Outside split mode the row is hidden, but the field still holds 1, and that value is
        // what gets sent.
        txtnConti.setText(String.valueOf(1));
        if (cf.getContoRomana()) {
            txtSubtitle.setText("Inserire il numero conti da dividere.");
            if (this.numCoperti != 0)
                txtnConti.setText(String.valueOf(this.numCoperti));
        } else {
            llContoRomana.setVisibility(View.GONE);
            txtSubtitle.setText("Proseguire con la stampa del preconto?");
        }

        // The Bluetooth print path is offered only when the waiter's flag allows it.
        btStampaBluetooth.setVisibility(cameriere.getStampaBluetooth() ? View.VISIBLE : View.GONE);

        // One listener handles every button, switching on the view id. The count is parsed again
        // from the text field on each click, so values typed by hand are used too.
        View.OnClickListener listener = v -> {

            int qta = Utils.zeroIfNullOrEmptyToIntWClear(txtnConti.getText().toString());
            switch (v.getId()) {
                case R.id.btinvia:
                    // The remote print starts only after three checks pass in this order: there is
                    // connectivity, the table has movements for this bill, and no movements are
                    // still waiting to be transmitted. Each failed check shows its own message.
                    if (Utils.checkConnectivity(getMContext())) {
                        if (dbHandler.containMovimentiTavolo(tavolo, nConto)) {
                            if (!dbHandler.checkMovimentiRistoToTrasmit(tavolo.getId(), tavolo.getIdSala(), nConto))
                                new PrintRemotePrecontoWorker(getMContext(), qta).execute();
                            else
                                MessageController.generateMessage(getMContext(), cameriere, DialogType.WARNING, "Sono presenti movimenti non trasmessi. Effettuare una stampa comanda e riprovare", null);
                        } else
                            MessageController.generateMessage(getMContext(), cameriere, DialogType.WARNING, "Nessun movimento presente. Impossibile stampare il preconto", null);
                    } else
                        MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR, getString(R.string.conerr3), null);
                    break;
                case R.id.btStampaBluetooth:
                    if (Utils.checkConnectivity(getMContext())) {
                        // This path skips containMovimentiTavolo. Instead it loads the movement
                        // tree here and tests that it is not empty, because the tree itself is
                        // handed to the worker for local printing.
                        if (!dbHandler.checkMovimentiRistoToTrasmit(tavolo.getId(), tavolo.getIdSala(), nConto)) {
                            TreeNode<MovimentoRisto> mvr = dbHandler.getMovimentBy(tavolo.getId(), tavolo.getIdSala(), nConto, -1, false);
                            if (!mvr.isEmpty())
                                new PrintPrecontoBlueetothWorker(getMContext(), mvr, qta).execute();
                            else
                                MessageController.generateMessage(getMContext(), cameriere, DialogType.WARNING, "Nessun movimento presente. Impossibile stampare il preconto", null);
                        } else {
                            MessageController.generateMessage(getMContext(), cameriere, DialogType.WARNING, "Sono presenti movimenti non trasmessi. Effettuare una stampa comanda e riprovare", null);
                        }
                    }
                    break;
                case R.id.btqtymeno:
                    // The minus button stops at 1: 3 becomes 2, and 1 stays 1. A field that parses
                    // to 0 also stays at 0.
                    qta = qta > 1 ? qta - 1 : qta;
                    txtnConti.setText(String.valueOf(qta));
                    break;
                case R.id.btqtypiu:
                    // The plus button has no upper limit.
                    qta = qta + 1;
                    txtnConti.setText(String.valueOf(qta));
                    break;
                case R.id.btannulla:
                    dismiss();
                    break;
                default:
                    break;
            }
        };

        btnMinus.setOnClickListener(listener);
        btnPlus.setOnClickListener(listener);
        btnInvia.setOnClickListener(listener);
        btStampaBluetooth.setOnClickListener(listener);
        btnAnnulla.setOnClickListener(listener);
    }

    @Override
    protected void bindView() {
        btnAnnulla = findViewById(R.id.btannulla);
        btnInvia = findViewById(R.id.btinvia);
        btStampaBluetooth = findViewById(R.id.btStampaBluetooth);
        btnMinus = findViewById(R.id.btqtymeno);
        btnPlus = findViewById(R.id.btqtypiu);
        txtnConti = findViewById(R.id.txtNConti);
        llContoRomana = findViewById(R.id.llContoRomana);
        txtSubtitle = findViewById(R.id.mdfContext);
    }

    /**
     * Sends the print request for this table and bill to the socket server in the background,
     * behind a progress dialog. It then turns the returned code into a success or error message.
     */
    private class PrintRemotePrecontoWorker extends AsyncTask<Void, Integer, Integer> {

        /**
         * Sent to the server as ContiRomana.
         */
        private final int numConti;
        private final Context mContext;
        private CustomProgressDialog pd;


        public PrintRemotePrecontoWorker(Context mContext, int numConti) {
            this.mContext = mContext;
            this.numConti = numConti;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Stampa del Preconto in corso...");
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... o) {
            // Three codes are set locally: -1 when the reply is null, -2 for any non-I/O
            // exception, and -3 when there is no connectivity or an IOException occurs. Any other
            // value is the Result field from the server.
            int resultConnection;
            SocketConnection sc = null;

            try {
                // Connectivity is checked again on the background thread, since it may have
                // changed after the click check.
                if (Utils.checkConnectivity(mContext)) {
                    ActivationObject ao = WyNoteApp.getAo(mContext);
                    sc = new SocketConnection(ao);

                    sc.connect();
                    JSONObject obj = new JSONObject();
                    obj.put("IdTavolo", tavolo.getId());
                    obj.put("IdSala", sala.getId());
                    obj.put("NConto", nConto);
                    obj.put("IdCameriere", cameriere.getId());
                    obj.put("ContiRomana", this.numConti);
                    // The value is 0 here, unlike the 1 that the Bluetooth worker sends after
                    // printing locally.
                    obj.put("OnlyStato", 0);
                    JSONObject objRet = sc.doOperation(mContext, "PRINT_PRECONTO", obj);
                    if (objRet == null) {
                        resultConnection = -1;
                    } else
                        resultConnection = objRet.getInt("Result");
                } else
                    resultConnection = -3;

            } catch (IOException e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e.getMessage());
                resultConnection = -3;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e.getMessage());
                resultConnection = -2;
            } finally {
                // Runs on every path once the connection object exists, including when connect or
                // doOperation throws.
                if (sc != null)
                    sc.disconnect();
            }

            return resultConnection;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog is closed before any message is shown.
            if (pd.isShowing())
                pd.dismiss();
            switch (result) {
                // Only on code 0 is the dialog closed and the bill marked with state 2. On every
                // other code the dialog stays open so the user can try again.
                case 0:
                    dismiss();
                    tavolo.getCurrentConto().setStato(2);
                    dbHandler.updateStatoContoTavolo(2, tavolo.getId(), tavolo.getCurrentConto().getConto());
                    MessageController.generateMessage(mContext, cameriere, DialogType.SUCCESS, "Preconto stampato correttamente!", null);
                    break;
                case -1:
                    MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, mContext.getResources().getString(R.string.err6), null);
                    break;
                case -2:
                    MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, mContext.getResources().getString(R.string.err2), null);
                    break;
                case -3:
                    MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, mContext.getResources().getString(R.string.conerr3), null);
                    break;
                case -4:
                    MessageController.generateMessage(mContext, cameriere, DialogType.WARNING, "Nessuna stampante di preconto configurata. Riprovare.", null);
                    break;
                case -6:
                    MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, mContext.getResources().getString(R.string.err1), null);
                    break;
                case -14:
                    MessageController.generateMessage(mContext, cameriere, DialogType.WARNING, "Carta esaurita o Cover aperta.", null);
                    break;
                // Any code not listed above is turned into text by
                // AxonMicrelecReplyPacketData.getErrors.
                default:
                    MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, AxonMicrelecReplyPacketData.getErrors(result), null);
                    break;
            }
        }
    }

    /**
     * Prints the pre-bill on a connected Bluetooth printer, then asks the server to update only
     * the table state. When printing did not happen, it offers a printer choice and retries with a
     * new worker, because an AsyncTask instance can execute only once.
     */
    private class PrintPrecontoBlueetothWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private final TreeNode<MovimentoRisto> movimentiRisto;
        private final int tmpCoperti;
        private CustomProgressDialog progressDialog;
        /**
         * The count returned by the local print. It stays 0 when there is no printer connection,
         * and onPostExecute uses it to decide whether printing happened, separately from the
         * server's result.
         */
        private int resBluetooth;
        /**
         * Assigned in doInBackground and read in onPostExecute to count the bonded devices. This
         * works because doInBackground always finishes first.
         */
        private Bluetooth bluetooth;


        PrintPrecontoBlueetothWorker(Context ctx, TreeNode<MovimentoRisto> movimentiRisto, int tmpCoperti) {
            this.mContext = ctx;
            this.movimentiRisto = movimentiRisto;
            this.tmpCoperti = tmpCoperti;
            this.resBluetooth = 0;
        }


        @Override
        protected void onPreExecute() {
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setTitle("Stampa preconto");
            progressDialog.setMessage("Controllo connessione bluetooth..");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // When the print succeeded but the server returned a non-zero code or -1, a warning is
            // shown instead. The dialog is closed in both cases.
            if (resBluetooth > 0) {
                if (result == 0) {
                    tavolo.getCurrentConto().setStato(2);
                    dbHandler.updateStatoContoTavolo(2, tavolo.getId(), tavolo.getCurrentConto().getConto());
                    MessageController.generateMessage(mContext, cameriere, DialogType.SUCCESS, "Preconto stampato correttamente!", null);
                } else
                    MessageController.generateMessage(mContext, cameriere, DialogType.WARNING, "Preconto stampato correttamente,ma si sono verificati degli errori durante l'aggiornamento dello stato!", null);

                dismiss();
            } else {
                // Printing failed: pick a printer, or connect directly if only one is paired
                ChooseBluetoothDialog chooseBluetoothDialog = new ChooseBluetoothDialog(mContext);
                // A new worker starts only when the user actually selected a printer. It reuses
                // the same movements and count.
                chooseBluetoothDialog.setOnDismissListener(dialog -> {
                    if (chooseBluetoothDialog.isSelected())
                        new PrintPrecontoBlueetothWorker(mContext, movimentiRisto, tmpCoperti).execute();
                });
                // With exactly one bonded device, the code tries to connect to it directly. If the
                // callback result is 0 it retries; otherwise it shows the chooser. With zero or
                // several devices it goes straight to the chooser.
                if (bluetooth.getBondedDevices().size() == 1) {
                    RunnableData data = new RunnableData();
                    data.setRunnable(() -> {
                        if (data.getResult() == 0)
                            new PrintPrecontoBlueetothWorker(mContext, movimentiRisto, tmpCoperti).execute();
                        else
                            chooseBluetoothDialog.show();
                    });
                    PrinterBluetooth.connectPrinterBt(mContext, bluetooth.getBondedDevices().get(0).getAddress(), data);
                } else
                    chooseBluetoothDialog.show();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Codes 2 and 3 are published by doInBackground before printing and before the server
            // update.
            if (values[0] == 2)
                progressDialog.setMessage("Stampa del preconto in corso...");
            if (values[0] == 3)
                progressDialog.setMessage("Aggiorno stato tavolo in corso...");
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            SocketConnection sc = null;
            PrinterBluetooth pBt = new PrinterBluetooth(mContext);
            bluetooth = Bluetooth.getBluetooth(mContext);

            // Without a printer connection nothing is printed, resBluetooth stays 0 and -1 is
            // returned, which leads to the printer chooser.
            if (pBt.haveConnection()) {
                publishProgress(2);
                resBluetooth = pBt.stampaPreconto(movimentiRisto, cameriere, tavolo, sala, nConto, tmpCoperti);
                if (resBluetooth > 0) {
                    try {
                        publishProgress(3);
                        ActivationObject ao = WyNoteApp.getAo(mContext);
                        sc = new SocketConnection(ao);
                        sc.connect();
                        JSONObject obj = new JSONObject();
                        obj.put("IdTavolo", tavolo.getId());
                        obj.put("IdSala", sala.getId());
                        obj.put("NConto", nConto);
                        obj.put("IdCameriere", cameriere.getId());
                        // The value is 0 here because the split count was already applied to the
                        // local print through tmpCoperti.
                        obj.put("ContiRomana", 0);
                        // Only updates the table state on the server, the print was done locally
                        obj.put("OnlyStato", 1);
                        JSONObject objRet = sc.doOperation(mContext, "PRINT_PRECONTO", obj);
                        if (objRet != null)
                            return objRet.getInt("Result");

                    } catch (Exception e) {
                        // Exceptions are only logged. The code then falls through to return -1,
                        // which onPostExecute reports as a state-update warning when printing had
                        // succeeded.
                        DebugLogger.getInstance().writeException(e);
                    } finally {
                        if (sc != null)
                            sc.disconnect();
                    }
                }
            }
            // Also returned when the local print returned a count that is not positive.
            return -1;
        }
    }


}
