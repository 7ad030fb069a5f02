/*
 * Runs the app's start-up in Robolectric: each test builds SplashScreen, takes the activity it
 * asks to start, and launches that with TestEnv.start, then clicks through activation, server
 * discovery, data sync or the PIN keypad. Checks read every side of a step: the requests the
 * licence or cash server recorded, what DBHandler stored, the message dialog or toast on top, and
 * the next activity started. The env rule starts each test before activation, and setUp takes the
 * application and calls TestEnv.device() before any screen is built. licenceServer points
 * ApiController at a local licence server through a JVM-wide system property, which tearDown
 * clears while stopping that server.
 */
package it.obvedor.wynote.startup;

import static it.obvedor.wynote.TestEnv.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.TestEnv;
import it.obvedor.wynote.activities.ActivationActivity;
import it.obvedor.wynote.activities.ConfigurationActivity;
import it.obvedor.wynote.activities.GestioneSaleActivity;
import it.obvedor.wynote.activities.LoginActivity;
import it.obvedor.wynote.activities.SplashScreen;
import it.obvedor.wynote.adapters.ListViewServerAdapter;
import it.obvedor.wynote.controller.ApiController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.evalue.VersioneType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.LicenceObject;
import stubs.cashserver.CashServer;
import stubs.licence.LicenceServer;

/** Start-up from SplashScreen against the stand-ins: activation, server choice, data sync and waiter login. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Rule
    public final TestEnv env = TestEnv.beforeActivation();
    private Application app;
    /**
     * Set only by tests that call licenceServer and null in the others, hence the null check in
     * tearDown.
     */
    private LicenceServer licence;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestEnv.device();
    }

    @After
    public void tearDown() {
        // A system property outlives the test, so without this the next test's activation calls
        // would go to a server that is already stopped.
        System.clearProperty(ApiController.API_URL_SETTING);
        if (licence != null) licence.stop();
    }

    /** The licence-server stand-in, which the app is pointed at. */
    private void licenceServer() throws Exception {
        licence = new LicenceServer();
        licence.start(0);
        // The property is set only after start, so the base URL given to the app is read from a
        // running server.
        System.setProperty(ApiController.API_URL_SETTING, licence.baseUrl());
    }

    @Test
    public void activationCodeIsSentAndRefused() throws Exception {
        licenceServer();
        Activity screen = start(fromSplash());
        ((EditText) screen.findViewById(R.id.cod_attivazione)).setText("ABC 123");
        screen.findViewById(R.id.bt_attivazione).performClick();
        // The reply comes back asynchronously, so the test polls until the refusal text is on the
        // top dialog.
        TestEnv.waitFor(() -> "Codice di attivazione non valido. Riprovare.".equals(message()));
        // The first recorded request carries the typed code unchanged, inner space included, as
        // AuthToken next to the device token.
        JSONObject sent = licence.received().get(0);
        assertEquals("ABC 123", sent.getString("AuthToken"));
        assertEquals("a1b2c3d4e5f60718", sent.getString("DeviceToken"));
        // A refused code must leave no licence stored and must start no other activity.
        assertNull(DBHandler.getInstance(app).getLicence());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void activationRefusedWithoutCodeOrLicenceServer() throws Exception {
        licenceServer();
        // The URL stays set but nothing listens on it any more, so the second attempt fails with
        // the generic error rather than the refusal.
        licence.stop();
        Activity screen = start(fromSplash());
        // With the code field empty the check fails before any request, so the message is there at
        // once and needs no waitFor.
        screen.findViewById(R.id.bt_attivazione).performClick();
        assertEquals("Inserire un codice di attivazione valido!", message());

        ((EditText) screen.findViewById(R.id.cod_attivazione)).setText("ABC");
        screen.findViewById(R.id.bt_attivazione).performClick();
        TestEnv.waitFor(() -> "Si è verificato un errore. Riprovare.".equals(message()));
        assertNull(DBHandler.getInstance(app).getLicence());
    }

    @Test
    public void serverSearchFindsTheCashServerAndChoosingItLeadsToLogin() throws Exception {
        ConfigurationActivity screen = chooseServer(VersioneType.PRO);
        assertEquals("Selezionare il punto cassa CASSA come Server di default?", text(R.id.textMessage));
        // The confirmation dialog's buttons carry tags, so the positive one is found by its
        // "POSITIVE" tag on the window's decor view.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("POSITIVE").performClick();

        // Discovery is the first request the cash server received.
        assertEquals("DISCOVERY_REQUEST", env.server.received().get(0).getString("Header"));
        assertEquals(CashServer.HOST, DBHandler.getInstance(app).getActivationObject().getServerAddress());
        assertTrue(screen.isFinishing());
        Intent splash = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        // The splash rebuilt from the intent ConfigurationActivity started now finds both licence
        // and server, so it goes on to LoginActivity.
        assertEquals(LoginActivity.class.getName(), next(Robolectric.buildActivity(SplashScreen.class, splash).setup().get()));
    }

    @Test
    public void serverOfAnotherEditionIsRefused() throws Exception {
        // The app's edition preference differs from the edition the server reports, so choosing it
        // brings the edition message; closing that message finishes the screen and no activation
        // object is saved.
        ConfigurationActivity screen = chooseServer(VersioneType.BASIC);
        assertTrue(message().startsWith("Stai utilizzando wynote interfacciato con wycash Pro."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btndialog).performClick();
        assertTrue(screen.isFinishing());
        assertNull(DBHandler.getInstance(app).getActivationObject());
    }

    @Test
    public void splashRoutesByLicenceThenServer() {
        // The splash routes from what is stored: nothing yields activation, licence plus
        // activation yields login, and licence with the activation deleted yields server
        // configuration.
        assertEquals(ActivationActivity.class.getName(), next(splash()));
        DBHandler db = TestEnv.licensedOnStandIn();
        assertEquals(LoginActivity.class.getName(), next(splash()));
        db.deleteActivation();
        assertEquals(ConfigurationActivity.class.getName(), next(splash()));
    }

    @Test
    public void loginAfterTheSyncWithTheKeypad() throws Exception {
        TestEnv.licensedOnStandIn();
        Activity screen = start(fromSplash());
        // The sync runs behind a progress dialog; the keypad is used only after it closes, so the
        // waiters from the server are already stored.
        TestEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("SYNCDATA_MOBI_REQUEST", env.server.received().get(0).getString("Header"));
        // Keys 1 to 5 then backspace drop the 5, so sign-in sends PIN 1234, which the synced data
        // maps to MARIO.
        type(screen, R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree, R.id.buttonFour, R.id.buttonFive, R.id.buttonBackspace, R.id.signin);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GestioneSaleActivity.class.getName(), next.getComponent().getClassName());
        // The chosen waiter reaches the rooms screen as a serializable extra under
        // "SRZ_OBJ_CASSIERE".
        assertEquals("MARIO", ((Cameriere) next.getSerializableExtra("SRZ_OBJ_CASSIERE")).getNominativo());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPinShowsTheMessageAndClearsTheField() {
        TestEnv.licensedOnStandIn();
        Activity screen = start(fromSplash());
        TestEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // PIN 99 matches no waiter; the message is shown at once and the password field is
        // cleared.
        type(screen, R.id.buttonNine, R.id.buttonNine, R.id.signin);
        assertEquals("Password errata o account cassiere inesistente!", message());
        assertEquals("", ((TextView) screen.findViewById(R.id.password)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void syncRefusesTheOtherEditionAndClosesLogin() throws Exception {
        TestEnv.licensedOnStandIn();
        // The server reports BASIC while the app runs as Pro, as the expected message shows.
        env.server.data().put("Versione", VersioneType.BASIC.ordinal());
        Activity pro = start(fromSplash());
        TestEnv.waitFor(() -> message() != null);
        assertTrue(message().startsWith("Stai utilizzando wynote Pro interfacciato con wycash.\n"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btndialog).performClick();
        assertTrue(pro.isFinishing());
        // The refused sync stores no waiters, so PIN 1234 finds nobody.
        assertNull(DBHandler.getInstance(app).getCameriereByPsw("1234"));

        // The mismatch is then turned round: the app is set to BASIC and the server reports PRO.
        Utils.SavePreference("VERSIONE", VersioneType.BASIC.ordinal(), app);
        env.server.data().put("Versione", VersioneType.PRO.ordinal());
        start(fromSplash());
        TestEnv.waitFor(() -> message() != null && message().startsWith("Stai utilizzando wynote interfacciato con wycash Pro.\n"));
    }

    @Test
    public void syncWithoutServerOrNetworkShowsNoConnection() throws Exception {
        TestEnv.licensedOnStandIn();
        // With the cash server closed the sync request fails and only a toast reports the missing
        // connection.
        env.server.close();
        start(fromSplash());
        TestEnv.waitFor(() -> ShadowToast.showedToast("Connessione non disponibile"));

        // With no active network the conerr3 toast is checked right after start with no wait, so
        // it comes before any request is made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(fromSplash());
        assertEquals(app.getString(R.string.conerr3), ShadowToast.getTextOfLatestToast());
    }

    /** Licensed for that edition but with no server yet: the server search the splash opens, and a tap on this run's stand-in (others may answer too). */
    private ConfigurationActivity chooseServer(VersioneType edition) {
        // Only a licence is stored and no activation object, so the splash opens
        // ConfigurationActivity; the edition preference decides which edition the app runs as.
        DBHandler.getInstance(app).newLicence(new LicenceObject("TEST", "A1B2C3D4E5F6"), false);
        Utils.SavePreference("VERSIONE", edition.ordinal(), app);
        ConfigurationActivity screen = (ConfigurationActivity) start(fromSplash());
        RecyclerView list = screen.findViewById(R.id.listView);
        // The adapter is set only once discovery has answers, so the test polls for it.
        TestEnv.waitFor(() -> list.getAdapter() != null);
        ListViewServerAdapter servers = (ListViewServerAdapter) list.getAdapter();
        int row = 0;
        while (!CashServer.HOST.equals(servers.getItem(row).getHostAddress())) row++;
        // The list has not been laid out in Robolectric, and without measure and layout
        // findViewHolderForAdapterPosition has no holder to return; the tall bounds let the found
        // row be bound.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return screen;
    }

    private static SplashScreen splash() {
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    private static Intent fromSplash() {
        // Returns the intent the splash asked to start without launching it; callers pass it to
        // start.
        return shadowOf(splash()).getNextStartedActivity();
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void type(Activity screen, int... keys) {
        for (int key : keys) screen.findViewById(key).performClick();
    }

    /** The text of the message dialog on top (null when the top dialog is no message). */
    private static String message() {
        return text(R.id.textDialog);
    }

    private static String text(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog exists, the latest one is dismissed, or it has no view with that id.
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
