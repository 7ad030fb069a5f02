/*
 * Prints a table's movimenti on a Bluetooth printer. When no printer connection is available, it
 * leads the user to pick or reconnect a device and then starts a fresh worker to retry.
 * doInBackground checks the connection, loads either all movimenti of the table or only those
 * still to transmit, and prints them, storing the printer's result in resBluetooth. It returns -4
 * for an empty list and -1 otherwise, so onPostExecute tells outcomes apart using that code and
 * resBluetooth together. The bluetooth field is set in the background step and read in
 * onPostExecute, which AsyncTask runs afterwards.
 */
package it.obvedor.wynote.workers.operationtav;

import android.content.Context;
import android.os.AsyncTask;

import it.obvedor.wynote.controller.Bluetooth;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.ChooseBluetoothDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.printer.PrinterBluetooth;
import it.obvedor.wynote.utils.RunnableData;
import it.obvedor.wynote.utils.TreeNode;

public class StampaComandaBluetoothWorker extends AsyncTask<Void, Integer, Integer> {

    private CustomProgressDialog progressDialog;

    private Bluetooth bluetooth;

    private final Context mContext;
    private final DBHandler dbHandler;

    private final boolean allMovimenti;
    private final Cameriere cameriere;
    private final Tavolo tavolo;

    /**
     * Holds the printer's result. It stays 0 when there is no connection, and only a value above 0
     * counts as a successful print.
     */
    private int resBluetooth;

    public StampaComandaBluetoothWorker(Context context, boolean allMovimenti, Tavolo tavolo, Cameriere cameriere) {
        this.mContext = context;
        this.dbHandler = DBHandler.getInstance(context);

        this.allMovimenti = allMovimenti;
        this.cameriere = cameriere;
        this.tavolo = tavolo;

        this.resBluetooth = 0;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new CustomProgressDialog(mContext);
        progressDialog.setTitle("Stampa comanda");
        progressDialog.setMessage("Controllo connessione bluetooth..");
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // -4 is returned only for an empty list found over a live connection, so this case takes
        // precedence over the reconnect path.
        if (integer == -4) {
            MessageController.generateMessage(mContext, cameriere, DialogType.INFO, "Nessun movimento da stampare!", null);
        } else {
            // Reached after -1, either because the print ran and stored its result, or because no
            // connection existed and resBluetooth kept its 0.
            if (resBluetooth > 0) {
                MessageController.generateMessage(mContext, cameriere, DialogType.SUCCESS, "Comanda stampata correttamente!", null);
            } else {
                ChooseBluetoothDialog dialog = new ChooseBluetoothDialog(mContext);
                // Choosing a device in the dialog starts a new worker; dismissing it without a
                // choice ends the flow.
                dialog.setOnDismissListener(dialog1 -> {
                    if (dialog.isSelected())
                        new StampaComandaBluetoothWorker(mContext, allMovimenti, tavolo, cameriere).execute();
                });
                // With exactly one bonded device, a direct connection is tried first, and the
                // picker is shown only if that connect result is not 0. With no bonded devices or
                // several, the picker appears at once.
                if (bluetooth.getBondedDevices().size() == 1) {
                    RunnableData runnableData = new RunnableData();

                    Runnable runnable = () -> {
                        if (runnableData.getResult() == 0) {
                            new StampaComandaBluetoothWorker(mContext, allMovimenti, tavolo, cameriere).execute();
                        } else {
                            dialog.show();
                        }
                    };

                    runnableData.setRunnable(runnable);
                    PrinterBluetooth.connectPrinterBt(mContext, bluetooth.getBondedDevices().get(0).getAddress(), runnableData);
                } else {
                    dialog.show();
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // Progress value 2 marks the move from the connection check to printing, matching the
        // publishProgress call in doInBackground.
        if (values[0] == 2)
            progressDialog.setMessage("Stampa comanda in corso...");
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        PrinterBluetooth printerBluetooth = new PrinterBluetooth(mContext);
        bluetooth = Bluetooth.getBluetooth(mContext);
        if (printerBluetooth.haveConnection()) {
            publishProgress(2);
            TreeNode<MovimentoRisto> list;

            // allMovimenti selects every movimento of the table; otherwise only those the database
            // returns as still to transmit are printed.
            if (allMovimenti) {
                list = dbHandler.getMovimentBy(tavolo);
            } else {
                list = dbHandler.getMovimentiToTransmitt(tavolo, true);
            }

            // An empty list stops before printing, leaving resBluetooth at 0.
            if (list.isEmpty()) {
                return -4;
            }

            resBluetooth = printerBluetooth.stampaComanda(list, tavolo, cameriere);
        }
        // the outcome of the print is reported through resBluetooth
        return -1;
    }
}
