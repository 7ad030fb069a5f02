package it.obvedor.wynote;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.GestioneSaleActivity;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.VersioneType;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.LicenceObject;
import it.obvedor.wynote.workers.SyncDataWorker;
import stubs.cashserver.CashServer;

/**
 * What the jobs' tests share. As a rule ({@code @Rule public final TestEnv env = new TestEnv();}): the cash-server
 * stand-in listening for each test and closed after it, the device past activation on it, the requests it received,
 * and the rooms screen as login opens it. Besides: login's sync, waiting for background workers, and views found by
 * the text they show.
 */
public class TestEnv extends ExternalResource {
    /** This test's cash-server stand-in; a test that starts another puts it here, to be closed after the test. */
    public CashServer server;
    /** The app's database, past activation (none before activation). */
    public DBHandler db;
    private final boolean licensed;

    /** The stand-in and the device licensed on it (licensedOnStandIn). */
    public TestEnv() {
        this(true);
    }

    private TestEnv(boolean licensed) {
        this.licensed = licensed;
    }

    /** The stand-in alone, for tests that begin before activation. */
    public static TestEnv beforeActivation() {
        return new TestEnv(false);
    }

    @Override
    protected void before() throws IOException {
        forgetSnackbars();
        server = CashServer.start();
        if (licensed) db = licensedOnStandIn();
    }

    /**
     * Material's SnackbarManager is a static that outlives each test's app, unlike the framework's that Robolectric
     * resets. A new app has none: else the first message of a test waits behind the last one of the test before,
     * held only by a weak reference that a garbage collection can clear, and never shows.
     */
    private static void forgetSnackbars() {
        try {
            ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    protected void after() {
        try {
            server.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The state activation and server search leave behind: a licence row (put in by the test, no key is made)
     * with the edition activation stores (VERSIONE: PRO, as the stand-in answers) and the cash-server stand-in
     * chosen as server.
     */
    public static DBHandler licensedOnStandIn() {
        Application app = RuntimeEnvironment.getApplication();
        DBHandler db = DBHandler.getInstance(app);
        db.newLicence(new LicenceObject("TEST", "A1B2C3D4E5F6"), false);
        Utils.SavePreference("VERSIONE", VersioneType.PRO.ordinal(), app);
        db.newActivationObject(new ActivationObject(CashServer.HOST));
        WyNoteApp.resetAo(app);
        return db;
    }

    /** What Robolectric's device lacks: an id (ANDROID_ID), and on its Wi-Fi an address on the cash server's network. */
    public static void device() throws UnknownHostException {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName(CashServer.HOST));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** Login's sync of the cash server's master data (its progress dialog closed as login closes it); it succeeds. */
    public static void sync() {
        int[] result = {1};
        new SyncDataWorker(RuntimeEnvironment.getApplication(), (r, progress) -> {
            progress.dismiss();
            result[0] = r;
        }).execute();
        waitFor(() -> result[0] != 1);
        assertEquals(0, result[0]);
    }

    /** The rooms screen as login opens it for the waiter of that PIN, once its first table refresh (600 ms after start) is drawn. */
    public GestioneSaleActivity sale(String pin) {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), GestioneSaleActivity.class)
                .putExtra("SRZ_OBJ_CASSIERE", db.getCameriereByPsw(pin));
        ActivityController<GestioneSaleActivity> sale = Robolectric.buildActivity(GestioneSaleActivity.class, login);
        reload(() -> {
            sale.setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        });
        return sale.get();
    }

    /** Runs the action and waits until the table refresh it starts is drawn. */
    public void reload(Runnable action) {
        int n = received("UPDATETAVOLI_MOBI_REQUEST").size();
        action.run();
        waitFor(() -> received("UPDATETAVOLI_MOBI_REQUEST").size() > n);
        settle();
    }

    /** Bodies of the requests the stand-in received with that header, in order. */
    public List<JSONObject> received(String header) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : server.received())
            if (header.equals(r.optString("Header"))) l.add(r.optJSONObject("Body"));
        return l;
    }

    /** Body of the last request with that header, null when none came. */
    public JSONObject last(String header) {
        List<JSONObject> l = received(header);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** A request of another device straight to the cash server; its answer. */
    public static JSONObject send(String header, JSONObject body) throws Exception {
        try (Socket s = new Socket(CashServer.HOST, CashServer.PORT)) {
            Writer w = new OutputStreamWriter(s.getOutputStream(), UTF_8);
            w.write(new JSONObject().put("Header", header).put("Body", body) + "\n");
            w.flush();
            return new JSONObject(new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8)).readLine());
        }
    }

    /** A printed order line of MARIO's at price list 1, an hour old, for bill and course of a table. */
    public static JSONObject line(int tavolo, int conto, int turno, int prod, double qty, double price) throws Exception {
        String then = DateController.getInternationalPattern().format(new Date(System.currentTimeMillis() - 3600_000));
        return new JSONObject().put("IdTavolo", tavolo).put("Tipo", "P").put("IdProdotto", prod).put("Descrizione", "P" + prod).put("IdIva", 1)
                .put("Sconto", 0).put("Qty", qty).put("Prezzo", price).put("PrezzoScontato", price).put("Totale", qty * price)
                .put("IdListino", 1).put("IdCassiere", 1).put("Stampato", 1).put("InConto", 0).put("NConto", conto)
                .put("NTurno", turno).put("DataIns", then).put("DataVar", then);
    }

    /** The line taken on another device, sent straight to the cash server. */
    public static void order(JSONObject line) throws Exception {
        send("PRINTDATA_MOBI_REQUEST", new JSONObject().put("IdTavolo", line.get("IdTavolo")).put("NConto", line.get("NConto"))
                .put("NewMovimenti", new JSONArray().put(line)));
    }

    /** Runs the main looper until the condition holds: workers hand their results to it from the background. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no worker's progress dialog is showing. */
    public static void settle() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()));
    }

    /** The activity an intent starts, built and shown. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts shown under v, each followed by '|'. */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The root views of the windows, oldest first: screens, dialogs, popups. */
    public static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The first shown view under root whose text, trimmed, is text (dialogs' code-built buttons and menus have no id), or null. */
    public static View findText(View root, String text) {
        return findText(root, text, false);
    }

    /** The same; with tappable, only one a tap reaches (not a dialog's title that shows a button's text). */
    public static View findText(View root, String text, boolean tappable) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim()) && (!tappable || tapTarget(root) != null))
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text, tappable);
            if (found != null) return found;
        }
        return null;
    }

    /** The view showing text in the newest window that has one (popup, dialog or screen), or null. */
    public static View findText(String text) {
        return findText(text, false);
    }

    private static View findText(String text, boolean tappable) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = findText(roots.get(i), text, tappable);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps what shows text under root. */
    public static void click(View root, String text) {
        tap(findText(root, text, true), text);
    }

    /** Taps what shows text in the newest window that has a tappable one. */
    public static void click(String text) {
        tap(findText(text, true), text);
    }

    private static void tap(View view, String text) {
        if (view == null) fail("not shown: " + text);
        tap(view);
    }

    /** Taps the view: it, or the nearest parent that takes clicks (e.g. a QuickAction item), or a check box; then runs what the tap posted. */
    public static void tap(View view) {
        tapTarget(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View tapTarget(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent())
            if (((View) v).hasOnClickListeners() || v instanceof CompoundButton) return (View) v;
        return null;
    }
}
