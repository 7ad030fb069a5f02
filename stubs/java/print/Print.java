/*
 * STAND-IN for the Bluetooth receipt printer's SDK (class print.Print), which no Maven registry
 * serves. Written for this project from its callers (PrinterBluetooth), not from the maker's code:
 * only the members the app calls. Instead of sending the ticket to a printer it appends what the
 * printer would print to a text file: the system property bluetoothprint.log names it, default
 * target/bluetooth-print.log. A port opens only for a paired device (as a real connection needs).
 */
package print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class Print {
    /** Address of the printer whose port is open, null when none is. */
    private static String openAddress;
    /** Characters printed since the last cut. */
    private static int printed;

    /**
     * Opens the port "Bluetooth,&lt;address&gt;", closing any open one first. 0 when the device is
     * paired, -1 otherwise.
     */
    public static int PortOpen(Context context, String port) {
        openAddress = null;
        printed = 0;
        String[] parts = port.split(",", 2);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (parts.length != 2 || !parts[0].equals("Bluetooth") || adapter == null)
            return -1;
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getAddress().equalsIgnoreCase(parts[1].trim())) {
                openAddress = device.getAddress();
                return write("== " + port + " ==\n") ? 0 : -1;
            }
        }
        return -1;
    }

    /** Prints text as it is (e.g. "\r\n" for an empty line). */
    public static int PrintText(String text) {
        return print(text.replace("\r\n", "\n"));
    }

    /**
     * Prints text as one line. alignment and widthMultiply (2 = double width) do not change what
     * the file shows; lineSpace 1 adds an empty line after it.
     */
    public static int PrintText(String text, int alignment, int widthMultiply, int lineSpace) {
        return print(text + "\n" + (lineSpace == 1 ? "\n" : ""));
    }

    /** Feeds the paper: one empty line in the file. */
    public static int PrintAndFeed(int distance) {
        return print("\n");
    }

    /**
     * Cuts the ticket: the number of characters printed since the last cut, or -1 when no port is
     * open or nothing could be written.
     */
    public static int CutPaper(int mode) {
        if (openAddress == null || !write("== cut ==\n"))
            return -1;
        int result = printed;
        printed = 0;
        return result;
    }

    private static int print(String text) {
        if (openAddress == null || !write(text))
            return -1;
        printed += text.length();
        return 0;
    }

    private static boolean write(String text) {
        File file = new File(System.getProperty("bluetoothprint.log", "target/bluetooth-print.log"));
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
