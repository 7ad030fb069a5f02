/*
 * Dialog for choosing a Bluetooth printer and connecting to it. initBT fills the list with bonded
 * devices, starts discovery, and adds each found device whose name contains a fixed marker. It
 * rebuilds the adapter each time it runs: first 400 ms after creation, then on swipe or on the
 * reload button. A check at 5 s shows the no-results text if the list is still empty. The
 * associate button bonds first when needed, then connects through PrinterBluetooth; a successful
 * connection dismisses the dialog, which also unregisters the discovery receiver.
 */
package it.obvedor.wynote.dialogs;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.obvedor.wynote.R;
import it.obvedor.wynote.adapters.DeviceBluetoothAdapter;
import it.obvedor.wynote.controller.Bluetooth;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.printer.PrinterBluetooth;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.utils.RunnableData;

public class ChooseBluetoothDialog extends BasicDialog {

    private ImageButton btClose;

    private AppCompatButton btRicerca;

    private AppCompatButton btAssocia;
    private RecyclerView recyclerView;


    private Bluetooth bluetooth;

    private DeviceBluetoothAdapter deviceBluetoothAdapter;

    private SwipeRefreshLayout swipeToRefresh;

    /**
     * Set true once associate runs with a device selected and false on close; it does not wait for
     * bonding or connection to succeed.
     */
    private boolean selected;

    private AppCompatTextView txtNoRes;

    public ChooseBluetoothDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_blueetooth_device);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getMContext()));
        recyclerView.setHasFixedSize(true);

        View.OnClickListener onClickListener = v -> {
            // Only btAssocia breaks out of the switch to reach the pairing code below; every other
            // id returns inside it.
            switch (v.getId()) {
                case R.id.btAssocia:
                    break;
                case R.id.btClose:
                    selected = false;
                    dismiss();
                    return;
                case R.id.btRicarica: {
                    initBT();
                    return;
                }
                default:
                    return;
            }
            BluetoothDevice bd;

            // When no device is selected the click does nothing.
            if ((bd = deviceBluetoothAdapter.getSelecteItem()) != null) {

                CustomProgressDialog pd = new CustomProgressDialog(getMContext());
                pd.setTitle("Attendere");
                pd.setMessage("Associazione in corso...");

                // The bond listener is set before createBond starts, so a bonding result cannot
                // arrive before anything is listening for it.
                Bluetooth.setOnBondState(bd, new Bluetooth.OnBondState() {
                    @Override
                    public void bondSuccess() {
                        if (pd.isShowing())
                            pd.dismiss();
                        connectBT(bd.getAddress());
                    }

                    @Override
                    public void bondError() {
                        if (pd.isShowing())
                            pd.dismiss();
                    }

                });
                // An already bonded device connects at once; otherwise the progress dialog shows
                // while createBond runs on its own thread, and bondSuccess then closes it and
                // connects.
                if (bd.getBondState() == BluetoothDevice.BOND_BONDED) {
                    connectBT(bd.getAddress());

                } else {
                    pd.show();
                    new Thread(bd::createBond).start();
                }
                selected = true;
            }
        };
        btClose.setOnClickListener(onClickListener);
        btAssocia.setOnClickListener(onClickListener);
        btRicerca.setOnClickListener(onClickListener);

        new Handler().postDelayed(this::initBT, 400);

        swipeToRefresh.setOnRefreshListener(this::initBT);
        new Handler().postDelayed(() -> {
            // Both checks guard against initBT not having run yet, since the adapter is null until
            // then.
            if (txtNoRes != null && deviceBluetoothAdapter != null && deviceBluetoothAdapter.getItemCount() == 0)
                txtNoRes.setVisibility(View.VISIBLE);
        }, 5000);
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        txtNoRes = findViewById(R.id.txtNoRes);
        recyclerView = findViewById(R.id.listBlueT);
        btAssocia = findViewById(R.id.btAssocia);
        swipeToRefresh = findViewById(R.id.swipeToRefresh);
        btRicerca = findViewById(R.id.btRicarica);
    }

    private void initBT() {
        DebugLogger.getInstance().write("bthController", "initBT:");
        // The spinner turns on at the start of every scan and turns off only once the list holds
        // at least one device, either bonded or found by discovery.
        swipeToRefresh.setRefreshing(true);
        bluetooth = Bluetooth.getBluetooth(getMContext());
        // A new adapter on every call, so a refresh drops devices found by the previous scan;
        // tapping a row sets the button label to "Connetti e stampa" for a bonded device and
        // "Associa e stampa" for any other.
        deviceBluetoothAdapter = new DeviceBluetoothAdapter(
                getMContext(),
                bluetooth.getBondedDevices(),
                v -> {
                    {
                        if (deviceBluetoothAdapter.getSelecteItem().getBondState() == BluetoothDevice.BOND_BONDED) {
                            btAssocia.setText("Connetti e stampa");
                        } else {
                            btAssocia.setText("Associa e stampa");
                        }
                    }
                });
        recyclerView.setAdapter(deviceBluetoothAdapter);
        if (deviceBluetoothAdapter.getItemCount() > 0)
            swipeToRefresh.setRefreshing(false);
        bluetooth.doDiscovery();
        // Each discovered device passes through the name filter below, and devices that report no
        // name are skipped.
        bluetooth.getData(device -> {
            //Devo aggiungere solo le stampanti
            if (device.getName() != null && device.getName().contains("K329")) {
                deviceBluetoothAdapter.addItem(device);
            }
            if (deviceBluetoothAdapter.getItemCount() > 0) {
                swipeToRefresh.setRefreshing(false);
                txtNoRes.setVisibility(View.GONE);
            }
        });
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // bluetooth is still null if the dialog closes before initBT first runs, for example
        // within the first 400 ms.
        if (bluetooth != null) {
            bluetooth.disReceiver();
        }
    }

    /**
     * The runnable checks the result stored in runnableData: 0 closes the dialog, and any other
     * value shows an error while leaving the dialog open for another try.
     */
    private void connectBT(String mac) {
        RunnableData runnableData = new RunnableData();
        runnableData.setRunnable(() -> {
            if (runnableData.getResult() == 0) {
                dismiss();
            } else {
                MessageController.generateMessage(
                        getMContext(),
                        null,
                        DialogType.ERROR,
                        "Errore durante la connessione con la stampante.\nVerifica lo stato e riprovare.",
                        null);
            }
        });
        PrinterBluetooth.connectPrinterBt(getMContext(), mac, runnableData);
    }

}
