/*
 * Drives the rooms screen's update check against a local UpdateServer that offers a chosen version
 * and APK bytes, then asserts what the app sent and what it did with the answer. Each test calls
 * check. It starts the server, points ApiController at it through a system property, opens the
 * functions menu, confirms the check and waits for the answer dialog. tearDown clears that
 * property and closes the server, since system properties outlive a single test in the JVM. The
 * assertions assume the installed version is 3.0.2.4.
 */
package it.obvedor.wynote.workers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import it.obvedor.wynote.R;
import it.obvedor.wynote.TestEnv;
import it.obvedor.wynote.activities.GestioneSaleActivity;
import it.obvedor.wynote.controller.ApiController;
import it.obvedor.wynote.controller.FileManagerController;
import stubs.update.UpdateServer;

/** The rooms screen's "Verifica Aggiornamenti" against the update-host stand-in (installed: 3.0.2.4). */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdatesTest {
    /**
     * The server serves these bytes as the APK, and the first test compares the downloaded file
     * with them byte for byte.
     */
    private static final byte[] APK = "PK apk bytes".getBytes();
    @Rule
    public final TestEnv env = new TestEnv();
    private UpdateServer updates;
    private GestioneSaleActivity sale;

    @Before
    public void setUp() {
        TestEnv.sync();
        sale = env.sale("1234");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(ApiController.API_URL_SETTING);
        // JUnit makes a new instance per test, so updates is still null when a test failed before
        // check started the server.
        if (updates != null)
            updates.close();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The test expects 3.0.10 to count as newer than 3.0.2.4. That holds when the parts
        // compare as numbers (10 > 2), not as text.
        check("3.0.10");
        TestEnv.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Si, aggiorna");
        // This is a one-element array so the lambda can store the intent it finds, because locals
        // captured by a lambda must be effectively final.
        Intent[] install = {null};
        // The install intent appears only after the APK has been fetched, so the test waits for it
        // instead of reading it at once.
        TestEnv.waitFor(() -> (install[0] = shadowOf(sale).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("it.obvedor.wynote.fileprovider", install[0].getData().getAuthority());
        assertTrue(install[0].getData().getPath(), install[0].getData().getPath().endsWith("/wynote.apk"));
        // The file in the app's APK directory must hold exactly the bytes the server sent.
        assertArrayEquals(APK, Files.readAllBytes(Paths.get(FileManagerController.getInstance(sale).getApkDir(), "wynote.apk")));
        List<String> received = updates.received();
        // The first request is the version check, a POST whose JSON body carries the installed
        // version. The second request fetches the APK named after the offered version.
        assertTrue(received.get(0), received.get(0).startsWith("POST /api/obvedor.api.php/Wynote/CheckUpdates {"));
        assertTrue(received.get(0), received.get(0).contains("\"AppVersion\":\"3.0.2.4\""));
        // The GET line ends in the space that separates the path from an empty body.
        assertEquals("GET /assets/downloads/wynote-3.0.10.apk ", received.get(1));
    }

    @Test
    public void sameVersionIsNoUpdate() throws Exception {
        // With the same version as the one installed, only the message dialog shows and nothing is
        // downloaded.
        check("3.0.2.4");
        assertNotNull(TestEnv.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Nessun aggiornamento disponibile: la versione 3.0.2.4 è la più recente."));
        // Exactly one request reaches the server: the check, with no APK fetch.
        assertEquals(1, updates.received().size());
    }

    /** The host offers version; functions menu, "Verifica Aggiornamenti", "Si, verifica", until the answer shows. */
    private void check(String version) throws Exception {
        // The APK file name follows the offered version, which gives the wynote-3.0.10.apk path
        // the first test expects.
        updates = UpdateServer.start(version, "wynote-" + version + ".apk", APK);
        // This must be set before the menu is used, or the check would not reach this server.
        System.setProperty(ApiController.API_URL_SETTING, updates.baseUrl());
        sale.onOptionsItemSelected(new RoboMenuItem(R.id.action_funzioni));
        TestEnv.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Verifica Aggiornamenti");
        TestEnv.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Si, verifica");
        // Waiting for a request first keeps the earlier confirmation dialog from counting as the
        // answer. The progress dialog is excluded because it shows while the request runs.
        TestEnv.waitFor(() -> !updates.received().isEmpty());
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof it.obvedor.wynote.dialogs.custom.CustomProgressDialog));
    }
}
