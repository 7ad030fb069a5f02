/*
 * Robolectric tests that print a waiter's ticket on a Bluetooth printer from the ordering screen
 * and from the rooms screen, and print a pre-bill on it. setUp turns on StampaBluetooth for the
 * first waiter in the server data before syncing, points the system property "bluetoothprint.log"
 * at a fresh temp file, and registers a named remote device. Each test reads that file back
 * through printed() to check the ticket text. The first and third tests call pair() before
 * printing, while the second pairs only after the device is picked in the choose dialog.
 * orderFirstProduct and portableChoice hold the shared UI steps, and idle runs one second of
 * main-looper work so posted callbacks fire.
 */
package it.obvedor.wynote.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import it.obvedor.wynote.R;
import it.obvedor.wynote.TestEnv;
import it.obvedor.wynote.activities.TavoloActivity;
import it.obvedor.wynote.models.Tavolo;
import print.Print;

/** The comanda and the pre-bill on the waiter's Bluetooth printer (print.Print stand-in: its log file). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BluetoothPrintTest {
    /**
     * The address given to the remote device, which every ticket header must repeat as "==
     * Bluetooth,<address> ==".
     */
    private static final String MAC = "00:11:22:33:44:55";
    @Rule
    public final TestEnv env = new TestEnv();
    private Application app;
    private File log;
    private BluetoothAdapter adapter;
    private BluetoothDevice printer;

    @Before
    public void setUp() throws Exception {
        // The flag is set before TestEnv.sync so that the synced local waiter record already
        // carries it.
        env.server.data().getJSONObject("Data").getJSONArray("NewCamerieri").getJSONObject(0).put("StampaBluetooth", 1);
        app = RuntimeEnvironment.getApplication();
        TestEnv.sync();
        // printed() reads this file back, so the property must point at it before any print
        // starts.
        log = File.createTempFile("btprint", ".log");
        System.setProperty("bluetoothprint.log", log.getPath());
        // Opening the "none" port leaves the printer disconnected, so every test has to go through
        // the connect path.
        Print.PortOpen(app, "none"); // the printer starts off: no port open
        adapter = BluetoothAdapter.getDefaultAdapter();
        printer = adapter.getRemoteDevice(MAC);
        // The name is needed because the second test expects the device list to keep this device
        // and drop the one named HEADSET.
        shadowOf(printer).setName("K329 BT");
    }

    @After
    public void tearDown() {
        // Clears the property before the file is deleted, so a later test cannot write into a path
        // that no longer exists.
        System.clearProperty("bluetoothprint.log");
        log.delete();
    }

    @Test
    public void comandaFromOrderingScreenConnectsThePairedPrinterAndRetries() throws Exception {
        pair(printer);
        TavoloActivity tavolo = orderFirstProduct();
        tavolo.findViewById(R.id.btInvia).performClick();
        portableChoice(1); // "Non stampati"
        // The cut marker ends a ticket, so waiting for it means the whole ticket is in the file;
        // idle then lets the success message post.
        TestEnv.waitFor(() -> printed().contains("== cut =="));
        idle();
        String ticket = printed();
        // The header must be the very first line, and it names both the connection type and the
        // paired address.
        assertTrue(ticket, ticket.startsWith("== Bluetooth," + MAC + " ==\n"));
        assertTrue(ticket, ticket.contains("Tavolo: T1\nSala: SALA\n"));
        assertTrue(ticket, ticket.contains("Cameriere: MARIO\n"));
        assertTrue(ticket, ticket.contains("\n1  PIZZA MARGHERITA\n"));
        assertTrue(ticket, ticket.contains("\n1 pezzo\n"));
        assertNotNull(TestEnv.findText(tavolo.getWindow().getDecorView(), "Comanda stampata correttamente!"));
    }

    @Test
    public void comandaFromRoomsScreenWithoutPairedPrinterPairsTheOneChosen() throws Exception {
        // The activity is finished after ordering, so the line stays on table 11 when the rooms
        // screen opens.
        orderFirstProduct().finish();
        ViewGroup grid = env.sale("1234").findViewById(R.id.gridTable);
        // Finds the grid cell whose tag is table 11 and long-clicks it to open the quick-action
        // popup.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((Tavolo) grid.getChildAt(i).getTag()).getId() == 11)
                grid.getChildAt(i).performLongClick();
        TestEnv.click(shadowOf(app).getLatestPopupWindow().getContentView(), "Stampa comanda");
        portableChoice(0); // "Tutti"
        // With no bonded device, printing leads to ChooseBluetoothDialog instead of a ticket.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof it.obvedor.wynote.dialogs.ChooseBluetoothDialog);
        Dialog choose = ShadowDialog.getLatestDialog();
        idle();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(headset).setName("HEADSET");
        // Announces a non-printer device and the printer through ACTION_FOUND broadcasts, the way
        // discovery would.
        for (BluetoothDevice found : new BluetoothDevice[]{headset, printer})
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        idle();
        RecyclerView list = choose.findViewById(R.id.listBlueT);
        // Only one of the two found devices is listed, so the headset was filtered out.
        assertEquals(1, list.getAdapter().getItemCount()); // printers only
        list.getChildAt(0).findViewById(R.id.llHome).performClick();
        TextView associa = choose.findViewById(R.id.btAssocia);
        // An unbonded device offers "Associa e stampa", meaning pair first and print afterwards.
        assertEquals("Associa e stampa", associa.getText().toString());
        associa.performClick();
        // The dialog stays open until a bond-state broadcast reports the pairing.
        assertTrue(choose.isShowing());
        pair(printer); // the user accepts the pairing
        // Once the BOND_BONDED broadcast arrives, the dialog closes and the ticket prints on the
        // newly paired address.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        TestEnv.waitFor(() -> printed().contains("== cut =="));
        assertFalse(choose.isShowing());
        assertTrue(printed(), printed().startsWith("== Bluetooth," + MAC + " ==\n"));
        assertTrue(printed(), printed().contains("\n1  PIZZA MARGHERITA\n"));
    }

    @Test
    public void precontoOnBluetoothPrinterUpdatesOnlyTheState() throws Exception {
        pair(printer);
        TavoloActivity tavolo = orderFirstProduct();
        tavolo.findViewById(R.id.btInvia).performClick();
        // buttonStampa both sends the order and prints it.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonStampa).performClick(); // send and print
        // Waits until table 11, bill 1, course 1 has nothing left to transmit and the success
        // message is shown.
        TestEnv.waitFor(() -> !env.db.checkMovimentiRistoToTrasmit(11, 1, 1)
                && TestEnv.findText(tavolo.getWindow().getDecorView(), "Comanda stampata correttamente!") != null);
        // the send's message (a long snack bar, 2.75 s) goes first: one queued behind it is held only weakly
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The pre-bill is started from the options menu of the same ordering screen.
        tavolo.onOptionsItemSelected(new RoboMenuItem(R.id.action_preconto));
        ShadowDialog.getLatestDialog().findViewById(R.id.btStampaBluetooth).performClick();
        // Waits until the server has received the pre-bill request and the success message is on
        // screen.
        TestEnv.waitFor(() -> env.server.received().toString().contains("PRINTPRECONTO")
                && TestEnv.findText(tavolo.getWindow().getDecorView(), "Preconto stampato correttamente!") != null);
        String ticket = printed();
        assertTrue(ticket, ticket.contains("TRATTORIA DEL PORTO"));
        assertTrue(ticket, ticket.contains("Tavolo: T1"));
        // (?s) lets . span newlines; a line such as "PIZZA MARGHERITA   6.50" must appear,
        // followed later by TOTALE.
        assertTrue(ticket, ticket.matches("(?s).*PIZZA MARGHERITA +\\d+[.,]\\d\\d\n.*TOTALE.*"));
        assertTrue(ticket, ticket.contains("CAMERIERE\n00000001\n"));
        // The last request the server received is the pre-bill, and it carries OnlyStato 1.
        String request = env.server.received().get(env.server.received().size() - 1).toString();
        assertTrue(request, request.contains("\"OnlyStato\":1"));
    }

    private void pair(BluetoothDevice device) {
        // Marks the device bonded and makes it the adapter's only bonded device, so both lookups
        // see the same pairing.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /** MARIO opens table 11 and taps the first product of the first category. */
    private TavoloActivity orderFirstProduct() {
        // Carries the waiter with PIN 1234 and table 11, as the rooms screen would pass them.
        Intent intent = new Intent(app, TavoloActivity.class).putExtra("SRZ_OBJ_CASSIERE", env.db.getCameriereByPsw("1234"))
                .putExtra("SRZ_OBJ_TAVOLO", env.db.getTavoloById(11));
        TavoloActivity tavolo = Robolectric.buildActivity(TavoloActivity.class, intent).setup().get();
        TableLayout prodotti = tavolo.findViewById(R.id.tlProdotti);
        // Products load asynchronously, so this waits for the first row before tapping its first
        // cell.
        TestEnv.waitFor(() -> prodotti.getChildCount() > 0);
        ((TableRow) prodotti.getChildAt(0)).getChildAt(0).performClick();
        idle();
        return tavolo;
    }

    /** ChooseInvio's Bluetooth printer, then the radio (0 Tutti, 1 Non stampati) and "Stampa". */
    private void portableChoice(int radio) {
        idle();
        // In the send dialog, the Bluetooth printer button opens the portable-print dialog, which
        // becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.stampanteBlueetooth).performClick();
        idle();
        Dialog portatile = ShadowDialog.getLatestDialog();
        // The first child of llViewAdded is the radio group, and the index picks which radio
        // button is checked.
        ViewGroup group = (ViewGroup) ((ViewGroup) portatile.findViewById(R.id.llViewAdded)).getChildAt(0);
        ((RadioButton) group.getChildAt(radio)).setChecked(true);
        portatile.findViewById(R.id.btConfermaEdit).performClick();
    }

    private String printed() {
        try {
            // Reads the whole log as UTF-8; an I/O error fails the test as an assertion error.
            return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
