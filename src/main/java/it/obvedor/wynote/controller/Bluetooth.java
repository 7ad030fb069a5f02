package it.obvedor.wynote.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The device's Bluetooth adapter as the printer screens use it: the paired devices, a search for
 * other devices (each one found is handed to the getData callback) and the outcome of a pairing
 * (setOnBondState). The receiver for found devices and pairings stays registered until
 * disReceiver.
 */
public class Bluetooth {

    public interface OnBondState {
        void bondSuccess();

        void bondError();
    }

    public interface OnDeviceFound {
        void found(BluetoothDevice device);
    }

    private static Bluetooth instance;
    /** Pairing callbacks by device address, each called once when its pairing ends. */
    private static final HashMap<String, OnBondState> bondStates = new HashMap<>();

    private final Context context;
    private final BluetoothAdapter adapter;
    private OnDeviceFound onDeviceFound;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null)
                return;
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                if (onDeviceFound != null)
                    onDeviceFound.found(device);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                // BONDING is a step on the way; BONDED or back to NONE ends the pairing.
                if (state == BluetoothDevice.BOND_BONDING || !bondStates.containsKey(device.getAddress()))
                    return;
                OnBondState onBondState = bondStates.remove(device.getAddress());
                if (state == BluetoothDevice.BOND_BONDED)
                    onBondState.bondSuccess();
                else
                    onBondState.bondError();
            }
        }
    };

    private Bluetooth(Context context) {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * One instance for the application.
     */
    public static Bluetooth getBluetooth(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new Bluetooth(app);
        return instance;
    }

    /**
     * The paired devices; none on a device without Bluetooth.
     */
    public ArrayList<BluetoothDevice> getBondedDevices() {
        if (adapter == null)
            return new ArrayList<>();
        return new ArrayList<>(adapter.getBondedDevices());
    }

    /**
     * Starts a new search for devices, stopping one in progress.
     */
    public void doDiscovery() {
        if (adapter == null)
            return;
        if (adapter.isDiscovering())
            adapter.cancelDiscovery();
        adapter.startDiscovery();
    }

    /**
     * Hands each device the search finds to onDeviceFound, on the main thread.
     */
    public void getData(OnDeviceFound onDeviceFound) {
        this.onDeviceFound = onDeviceFound;
        register();
    }

    /**
     * Stops listening for found devices and pairings, and stops the search.
     */
    public void disReceiver() {
        onDeviceFound = null;
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
        if (adapter != null && adapter.isDiscovering())
            adapter.cancelDiscovery();
    }

    /**
     * Calls onBondState once the pairing with device ends: bondSuccess when paired, bondError
     * otherwise.
     */
    public static void setOnBondState(BluetoothDevice device, OnBondState onBondState) {
        bondStates.put(device.getAddress(), onBondState);
        if (instance != null)
            instance.register();
    }

    private void register() {
        if (registered)
            return;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        registered = true;
    }
}
