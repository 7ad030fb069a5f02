/*
 * Every test starts on a licensed device with the stub cash server's master data synced in setUp,
 * so table 11 and the waiter with PIN 1234 exist locally. Terminals come either from the SYNC_DATA
 * ConfPos the stub cash server answers, rewritten and synced again by confPos and pos17, or from
 * local stubs for protocol 17, Dojo and Fabrick, reached through a port or a base-URL system
 * property. A test opens the ordering screen after another device has sent the order, drives menus
 * and dialogs through TestEnv, then checks what the stub cash server printed, the requests it
 * received and the texts on screen.
 */
package it.obvedor.wynote.pagamenti;

import static it.obvedor.wynote.TestEnv.click;
import static it.obvedor.wynote.TestEnv.send;
import static it.obvedor.wynote.TestEnv.text;
import static it.obvedor.wynote.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import it.brasabex.eletronicpayment.dojo.DojoClient;
import it.brasabex.eletronicpayment.fabrick.FabrickController;
import it.brasabex.eletronicpayment.fabrick.Platform;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.TestEnv;
import it.obvedor.wynote.activities.GestioneSaleActivity;
import it.obvedor.wynote.activities.TavoloActivity;
import it.obvedor.wynote.controller.SoftPosController;
import it.obvedor.wynote.dialogs.ChoosePosDialog;
import it.obvedor.wynote.dialogs.StampaFiscaleDialog;
import it.obvedor.wynote.dialogs.configuration.pos.ChooseTerminalDojoDialog;
import it.obvedor.wynote.dialogs.configuration.pos.PosCfListDialog;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.FormaPagamento;
import it.obvedor.wynote.models.modelli.ModelloPos;
import it.obvedor.wynote.models.pos.AbstractPosCF;
import it.obvedor.wynote.models.pos.BfFBPayCf;
import it.obvedor.wynote.models.pos.DojoCF;
import it.obvedor.wynote.workers.epayments.dojo.PagamentoDojoWorker;
import stubs.dojo.DojoStub;
import stubs.fabrick.FabrickStub;
import stubs.keystore.AndroidKeyStore;
import stubs.pos17.Pos17Stub;

/**
 * Pre-bill and fiscal receipt from the ordering screen, card payment on the configured terminal
 * before the receipt, and the terminals' configuration from the rooms screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PagamentiTest {
    /**
     * One Dojo terminal (modello 6) whose configurazione_aggiuntive is itself a JSON string
     * holding the key, terminal id, TID and status that dojo() gives the stub.
     */
    private static final String DOJO = "[{'_id':2,'descrizione':'DOJO','modello':6,'copie':1,'configurazione_aggiuntive':"
            + "\"{'dojo_api_key':'sk_1','dojo_terminal_id':'tm_1','dojo_terminal_tid':'TID001','dojo_terminal_status':'Available'}\"}]";

    @Rule
    public final TestEnv env = new TestEnv();
    private TavoloActivity act;
    private Pos17Stub pos17;
    private DojoStub dojo;

    /**
     * Tables, waiters and terminals are read from the local database, so the master data must be
     * synced before any screen opens.
     */
    @Before
    public void setUp() {
        TestEnv.sync();
    }

    @After
    public void tearDown() throws Exception {
        // Fields stay null in tests that start no stub; a test that stops its own stub clears the
        // field so it is not stopped twice.
        if (pos17 != null) pos17.stop();
        if (dojo != null) dojo.stop();
    }

    /** The cash server's terminals (SYNC_DATA ConfPos) become these. */
    private void confPos(String json) throws Exception {
        // data() is the SYNC_DATA answer the stub cash server sends; changing it leaves the app's
        // database as it was until the sync that follows.
        env.server.data().getJSONObject("Data").put("ConfPos", new JSONArray(json));
        TestEnv.sync();
    }

    /** The protocol 17 terminal that the cash server's data configures, answering on this machine. */
    private void pos17() throws Exception {
        pos17 = new Pos17Stub();
        // The stub's port goes into the first ConfPos entry, so after the sync the app connects to
        // this stub; that entry must already be in the data.
        int port = pos17.start();
        env.server.data().getJSONObject("Data").getJSONArray("ConfPos").getJSONObject(0).put("porta", port);
        TestEnv.sync();
    }

    private void dojo() throws Exception {
        dojo = new DojoStub();
        dojo.start();
        // The app's Dojo client then calls the stub instead of its default address.
        System.setProperty(DojoClient.BASE_URL_SETTING, dojo.baseUrl());
        dojo.setApiKey("sk_1");
        // Matches the key and terminal in DOJO, so the configured terminal is found and available.
        dojo.addTerminal("tm_1", "TID001", "Available");
    }

    /**
     * Another till has sent table 11 two covers (2.00) and two carbonara (9.00), 22.00 in all; the
     * ordering screen of the table is opened for MARIO and reads the bill from the cash server.
     */
    private void apriTavoloConOrdine() throws Exception {
        // Fields both lines share: Qty 2 on bill 1, course 1, so covers make 2 × 2 = 4 and
        // carbonara 2 × 9 = 18, 22 in all.
        String riga = "'IdIva':1,'Sconto':0,'IdListino':1,'IdCassiere':1,'Stampato':1,'InConto':0,'NConto':1,'NTurno':1,'Qty':2";
        // Sent straight to the cash server as another device, so the app learns of it only when it
        // reads the table.
        send("TRASMETTI_PIETANZA_REQUEST", new JSONObject("{'IdTavolo':11,'NConto':1,'NewMovimenti':["
                + "{'Tipo':'O','IdProdotto':0,'Descrizione':'COPERTO','Prezzo':2,'PrezzoScontato':2,'Totale':4," + riga + "},"
                + "{'Tipo':'P','IdProdotto':101,'Descrizione':'SPAGHETTI CARBONARA','Prezzo':9,'PrezzoScontato':9,'Totale':18," + riga + "}]}"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TavoloActivity.class)
                .putExtra("SRZ_OBJ_TAVOLO", env.db.getTavoloById(11)).putExtra("SRZ_OBJ_CASSIERE", env.db.getCameriereByPsw("1234"));
        act = Robolectric.buildActivity(TavoloActivity.class, i).setup().get();
        // The screen loads the bill in the background; its rows for table 11, bill 1 reaching the
        // local database mark the end of that load.
        waitFor(() -> env.db.containMovimentiTavolo(env.db.getTavoloById(11), 1));
    }

    /** Receipt from the ordering screen's menu: the payment form's button, then the confirmation. */
    private StampaFiscaleDialog scontrino(String forma) {
        shadowOf(act).clickMenuItem(R.id.action_scontrino);
        // Lets 500 ms of main-looper time pass so the dialog is shown before it is looked up.
        idle(500);
        StampaFiscaleDialog dialog = ultimo(StampaFiscaleDialog.class);
        ViewGroup grid = dialog.findViewById(R.id.gridView);
        // Payment buttons carry their FormaPagamento as tag; the one whose description equals
        // forma is pressed, which brings up the ConfirmDialog.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((FormaPagamento) grid.getChildAt(i).getTag()).getDescrizione().equals(forma)) grid.getChildAt(i).performClick();
        click(ultimo(ConfirmDialog.class).getWindow().getDecorView(), "Stampa");
        return dialog;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Scans from the end of the shown-dialog list, so the newest dialog of that class wins; null
     * when none was shown.
     */
    private static <T extends Dialog> T ultimo(Class<T> c) {
        List<Dialog> l = ShadowDialog.getShownDialogs();
        for (int i = l.size() - 1; i >= 0; i--) if (c.isInstance(l.get(i))) return c.cast(l.get(i));
        return null;
    }

    /** What the screen shows: the open dialogs and the message bar. */
    private String schermo() {
        StringBuilder sb = new StringBuilder(text(act.getWindow().getDecorView()));
        // Only dialogs still showing add their texts, so a closed dialog's message cannot satisfy
        // attendi.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) sb.append(text(d.getWindow().getDecorView()));
        return sb.toString();
    }

    private void attendi(String testo) {
        // Fails the test after waitFor's 15 seconds if the text never appears.
        waitFor(() -> schermo().contains(testo));
    }

    @Test
    public void precontoStampatoDalServer() throws Exception {
        apriTavoloConOrdine();
        shadowOf(act).clickMenuItem(R.id.action_preconto);
        Dialog preconto = ShadowDialog.getLatestDialog();
        // split among the covers by default
        assertEquals("2", ((TextView) preconto.findViewById(R.id.txtNConti)).getText().toString());
        // Sends the pre-bill; success is checked first on screen, then in the printed text.
        preconto.findViewById(R.id.btinvia).performClick();
        attendi("Preconto stampato correttamente!");
        assertTrue(env.server.printed().contains("PRECONTO - BAR"));
        // 22.00 split over the 2 covers prints as 2 x 11.00.
        assertTrue(env.server.printed().matches("(?s).*ALLA ROMANA 2 x +11.00.*"));
        // After the pre-bill the table's current bill is in state 2.
        assertEquals(2, env.db.getTavoloById(11).getCurrentConto().getStato());
    }

    @Test
    public void scontrinoChiudeIlContoETornaAlleSale() throws Exception {
        apriTavoloConOrdine();
        scontrino("CONTANTI");
        attendi("Scontrino stampato correttamente");
        assertTrue(env.server.printed().contains("SCONTRINO FISCALE"));
        assertTrue(env.server.printed().contains("TOTALE EUR                            22.00\nPAGAMENTO CONTANTI"));
        // Tapping the success message is what leaves the screen; the idle second lets the start of
        // the rooms screen run.
        click(act.getWindow().getDecorView(), "Scontrino stampato correttamente");
        idle(1000);
        Intent sale = shadowOf(act).getNextStartedActivity();
        assertEquals(GestioneSaleActivity.class.getName(), sale.getComponent().getClassName());
        // The rooms screen gets the same waiter back, so the session goes on as MARIO.
        assertEquals("MARIO", ((Cameriere) sale.getSerializableExtra("SRZ_OBJ_CASSIERE")).getNominativo());
        assertTrue(act.isFinishing());
    }

    @Test
    public void pagamentoPos17PrimaDelloScontrino() throws Exception {
        // The terminal must be configured before the table opens, since pos17 syncs again.
        pos17();
        apriTavoloConOrdine();
        scontrino("CARTE");
        attendi("Scontrino stampato correttamente");
        List<JSONObject> r = env.server.received();
        // The receipt print request is second to last, and the body of the last request carries
        // the terminal's payment with the 22.00 total.
        assertEquals("PRINT_FISCALE_WY_REQUEST", r.get(r.size() - 2).getString("Header"));
        JSONObject pos = r.get(r.size() - 1).getJSONObject("Body").getJSONObject("PagamentoPos");
        assertEquals(22.0, pos.getDouble("totale"), 0);
        // The terminal's slip is printed under the payment form: amount with a decimal comma and
        // the stub's STAN 000001.
        assertTrue(env.server.printed().contains("PAGAMENTO CARTE\nPAGAMENTO\nIMPORTO EUR 22,00\nSTAN 000001\nTRANSAZIONE APPROVATA"));
    }

    @Test
    public void pagamentoDojoConVerificaDellaFirma() throws Exception {
        dojo();
        // With a signature required, the app asks the waiter to confirm it before the payment
        // completes.
        dojo.setSignatureRequired(true);
        confPos(DOJO);
        apriTavoloConOrdine();
        scontrino("CARTE");
        waitFor(() -> schermo().contains(act.getString(R.string.requestConfirmSingature)));
        // Confirming the signature lets the payment finish and the receipt print.
        click(ultimo(ConfirmDialog.class).getWindow().getDecorView(), act.getString(R.string.confirmSignature));
        attendi("Scontrino stampato correttamente");
        assertTrue(env.server.printed().contains("PAGAMENTO CARTE\nTID TID001\nRIF. 1\nIMPORTO EUR 22,00\nTRANSAZIONE APPROVATA"));
    }

    /** The payment task cancelled while the terminal waits for the card: the terminal session is cancelled too. */
    @Test
    public void pagamentoDojoInterrottoAnnullaLaSessione() throws Exception {
        dojo();
        confPos(DOJO);
        // Built straight from the synced Dojo configuration for 22.00, with no screen involved;
        // the last two arguments are null.
        PagamentoDojoWorker pagamento = new PagamentoDojoWorker(RuntimeEnvironment.getApplication(),
                (DojoCF) env.db.getCfPos(ModelloPos.DOJO).get(0), 22, null, null);
        // Runs on the thread pool while the test thread keeps turning the main looper in waitFor.
        pagamento.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // A status for session ts_2 on the stub means the terminal session exists and waits for
        // the card.
        waitFor(() -> dojo.status("ts_2") != null);
        // cancel(true) interrupts the background thread; the test passes only if that leads the
        // app to cancel the session on the stub.
        pagamento.cancel(true);
        waitFor(() -> "Canceled".equals(dojo.status("ts_2")));
    }

    @Test
    public void pagamentoBfPayColRisultatoDellApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidKeyStore.install();
        TestEnv.device();
        FabrickStub fabrick = new FabrickStub();
        fabrick.start();
        fabrick.addApiKey("KEY1");
        System.setProperty(FabrickController.BASE_URL_SETTING, fabrick.baseUrl());
        try {
            // The authCode the Fabrick stub returns goes into the saved BF PAY configuration; the
            // stub is stopped right after, since the payment below is answered through an activity
            // result.
            String auth = SoftPosController.getFabrickController().registerApiKey("KEY1", Utils.getDeviceId(app), Platform.WYNOTE)
                    .getJsonObject().getString("authCode");
            assertTrue(env.db.savePosCf(new BfFBPayCf(app, 0, ModelloPos.BF_PAY, "BF PAY", 1, 1, "KEY1", auth)));
        } finally {
            fabrick.stop();
        }
        apriTavoloConOrdine();
        scontrino("CARTE");
        idle(300);
        // two terminals: the waiter picks one
        ChoosePosDialog scelta = ultimo(ChoosePosDialog.class);
        // Choosing BF PAY starts the payment app for a result instead of contacting a terminal.
        click(scelta.getWindow().getDecorView(), "BF PAY");
        waitFor(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult app2 = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(SoftPosController.REQUEST_BF_PAY, app2.requestCode);
        // The amount travels in cents: 22.00 becomes 2200.
        assertEquals("2200", app2.intent.getData().getQueryParameter("amount"));
        assertEquals("fabrickpos", app2.intent.getData().getScheme());
        // Plays the payment app's approved answer: Status 00, amount 2200.0 in cents, STAN 000042.
        shadowOf(act).receiveResult(app2.intent, Activity.RESULT_OK,
                new Intent().putExtra("Status", "00").putExtra("amount", 2200.0).putExtra("Stan", "000042"));
        attendi("Scontrino stampato correttamente");
        // The receipt shows the STAN from that result and the amount back in euro, 22.00.
        assertTrue(env.server.printed().matches("(?s).*PAGAMENTO CARTE\n.*Stan +000042\n.*IMPORTO EURO +22.00.*"));
    }

    @Test
    public void configurazionePosDojoSalvata() throws Exception {
        dojo();
        // sale waits for the first table refresh, so the menu can be used at once.
        GestioneSaleActivity sale = env.sale("1234");
        shadowOf(sale).clickMenuItem(R.id.action_funzioni);
        PopupWindow funzioni = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(funzioni.getContentView(), "Configurazioni pos");
        idle(100);
        PosCfListDialog lista = ultimo(PosCfListDialog.class);
        // the cash server's terminal is listed
        waitFor(() -> text(lista.getWindow().getDecorView()).contains("POS BANCA|Protocollo 17|"));
        lista.findViewById(R.id.addConf).performClick();
        idle(100);
        // The new-terminal dialog is a DialogFragment, found by its tag.
        View nuova = ((DialogFragment) sale.getSupportFragmentManager().findFragmentByTag("dialog_pos_conf")).getDialog().getWindow().getDecorView();
        ((Spinner) nuova.findViewById(R.id.spnModelloPos)).setSelection(1);
        // Position 1 selects the Dojo model and shows its fields; the idle lets that change run
        // before they are filled.
        idle(100);
        ((TextView) nuova.findViewById(R.id.edtDescPos)).setText("DOJO SALA");
        ((TextView) nuova.findViewById(R.id.edtApiKeyDojo)).setText("sk_1");
        // Asks the Dojo stub, with key sk_1, for its terminals and opens the choice dialog.
        nuova.findViewById(R.id.btAssociaTerminale).performClick();
        waitFor(() -> ultimo(ChooseTerminalDojoDialog.class) != null);
        idle(100);
        ViewGroup terminali = ultimo(ChooseTerminalDojoDialog.class).findViewById(R.id.listView);
        // Picks the first listed terminal, tm_1 with TID TID001 as set up in dojo().
        terminali.getChildAt(0).findViewById(R.id.ll1).performClick();
        idle(100);
        assertEquals("TID001", ((TextView) nuova.findViewById(R.id.termiTID)).getText().toString());
        nuova.findViewById(R.id.btSave).performClick();
        // Saving adds the new entry to the open list, shown with its model as Dojo.
        waitFor(() -> text(lista.getWindow().getDecorView()).contains("DOJO SALA|Dojo|"));
        List<AbstractPosCF> salvate = env.db.getCfPos();
        // The newest configuration is last in getCfPos.
        DojoCF cf = (DojoCF) salvate.get(salvate.size() - 1);
        assertEquals("sk_1", cf.getApiKey());
        assertEquals("tm_1", cf.getTerminalId());
        assertTrue(cf.isLocal());
    }

    @Test
    public void terminale17RifiutaAnnullaONonRisponde() throws Exception {
        // Four failures in a row on the same ordering screen: refused, cancelled on the terminal,
        // hang-up after the command, and no terminal at all.
        pos17();
        apriTavoloConOrdine();
        pos17.setOutcome(Pos17Stub.Outcome.REFUSED);
        StampaFiscaleDialog dialog = scontrino("CARTE");
        attendi("Operazione negata!");
        pos17.setOutcome(Pos17Stub.Outcome.CANCELLED);
        scontrino("CARTE");
        attendi("Pagamento annullato");
        pos17.setOutcome(Pos17Stub.Outcome.HANGS_UP);
        scontrino("CARTE");
        attendi("Errore di comunicazione con il POS dopo l'invio del comando");
        // With the stub stopped, the connection itself fails; clearing the field keeps tearDown
        // from stopping it again.
        pos17.stop();
        pos17 = null;
        scontrino("CARTE");
        attendi("Impossibile connettersi al POS");
        // no receipt: the dialog stays open for another payment form
        assertFalse(env.server.printed().contains("SCONTRINO"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void contoOccupatoDaUnAltraCassa() throws Exception {
        pos17();
        apriTavoloConOrdine();
        // Another till, for waiter 2, asks first for the receipt of table 11, bill 1, so the bill
        // is taken when this device asks.
        send("PRINT_FISCALE_WY_REQUEST", new JSONObject("{'IdTavolo':11,'IdSala':1,'NConto':1,'IdCameriere':2}"));
        scontrino("CARTE");
        // This device then gets the occupied-bill message: nothing is printed and the receipt
        // dialog stays.
        attendi(act.getString(R.string.contoOccuped));
        assertFalse(env.server.printed().contains("SCONTRINO"));
        assertNotNull(ultimo(StampaFiscaleDialog.class));
    }
}
