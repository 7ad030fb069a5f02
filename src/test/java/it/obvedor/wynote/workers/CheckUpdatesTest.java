package it.obvedor.wynote.workers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import it.obvedor.wynote.R;
import it.obvedor.wynote.TestEnv;
import it.obvedor.wynote.activities.GestioneSaleActivity;
import it.obvedor.wynote.controller.ApiController;
import it.obvedor.wynote.controller.FileManagerController;
import it.obvedor.wynote.database.DBHandler;
import stubs.cashserver.CashServer;
import stubs.update.UpdateServer;

/** The rooms screen's "Verifica Aggiornamenti" against the update-host stand-in (installed: 3.0.2.4). */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdatesTest {
    private static final byte[] APK = "PK apk bytes".getBytes();
    private CashServer server;
    private UpdateServer updates;
    private GestioneSaleActivity sale;

    @Before
    public void setUp() throws Exception {
        server = CashServer.start();
        DBHandler db = TestEnv.licensedOnStandIn();
        Application app = RuntimeEnvironment.getApplication();
        int[] sync = {1};
        new SyncDataWorker(app, (result, pd) -> sync[0] = result).execute();
        TestEnv.waitFor(() -> sync[0] != 1);
        sale = Robolectric.buildActivity(GestioneSaleActivity.class,
                new Intent(app, GestioneSaleActivity.class).putExtra("SRZ_OBJ_CASSIERE", db.getCameriereByPsw("1234"))).setup().get();
        ViewGroup grid = sale.findViewById(R.id.gridTable);
        TestEnv.waitFor(() -> { // the screen's first refresh, 600 ms after start, is done
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return grid.getChildCount() > 0;
        });
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(ApiController.API_URL_SETTING);
        if (updates != null)
            updates.close();
        server.close();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        check("3.0.10");
        TestEnv.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Si, aggiorna");
        Intent[] install = {null};
        TestEnv.waitFor(() -> (install[0] = shadowOf(sale).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("it.obvedor.wynote.fileprovider", install[0].getData().getAuthority());
        assertTrue(install[0].getData().getPath(), install[0].getData().getPath().endsWith("/wynote.apk"));
        assertArrayEquals(APK, Files.readAllBytes(Paths.get(FileManagerController.getInstance(sale).getApkDir(), "wynote.apk")));
        List<String> received = updates.received();
        assertTrue(received.get(0), received.get(0).startsWith("POST /api/obvedor.api.php/Wynote/CheckUpdates {"));
        assertTrue(received.get(0), received.get(0).contains("\"AppVersion\":\"3.0.2.4\""));
        assertEquals("GET /assets/downloads/wynote-3.0.10.apk ", received.get(1));
    }

    @Test
    public void sameVersionIsNoUpdate() throws Exception {
        check("3.0.2.4");
        assertNotNull(TestEnv.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Nessun aggiornamento disponibile: la versione 3.0.2.4 è la più recente."));
        assertEquals(1, updates.received().size());
    }

    /** The host offers version; functions menu, "Verifica Aggiornamenti", "Si, verifica", until the answer shows. */
    private void check(String version) throws Exception {
        updates = UpdateServer.start(version, "wynote-" + version + ".apk", APK);
        System.setProperty(ApiController.API_URL_SETTING, updates.baseUrl());
        sale.onOptionsItemSelected(new RoboMenuItem(R.id.action_funzioni));
        TestEnv.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Verifica Aggiornamenti");
        TestEnv.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Si, verifica");
        TestEnv.waitFor(() -> !updates.received().isEmpty());
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof it.obvedor.wynote.dialogs.custom.CustomProgressDialog));
    }
}
