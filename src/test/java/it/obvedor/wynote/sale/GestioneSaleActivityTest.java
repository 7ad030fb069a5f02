/*
 * Robolectric tests of the rooms-and-tables screen for a waiter, with each test preparing server
 * state before open(pin) builds the screen. Lines are ordered through TestEnv.order and line, and
 * split and preconto send requests straight to the cash server. open syncs, builds the screen for
 * that PIN and caches the table grid, which every other helper uses. UI actions that reach the
 * server are wrapped in env.reload. Results are checked against the requests the server received
 * (env.last, env.received) and against grid cells. Cells are found by the leading title of their
 * joined text, and their backgrounds are compared by drawable resource id. dialog() and shown()
 * read what is visible, ignoring progress dialogs. The tests after the rules marker cover
 * permissions, refused operations, colours and work with the server down.
 */
package it.obvedor.wynote.sale;

import static it.obvedor.wynote.TestEnv.click;
import static it.obvedor.wynote.TestEnv.findText;
import static it.obvedor.wynote.TestEnv.line;
import static it.obvedor.wynote.TestEnv.order;
import static it.obvedor.wynote.TestEnv.send;
import static it.obvedor.wynote.TestEnv.settle;
import static it.obvedor.wynote.TestEnv.text;
import static it.obvedor.wynote.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.widget.Toolbar;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.TestEnv;
import it.obvedor.wynote.activities.ConfigurationActivity;
import it.obvedor.wynote.activities.GestioneSaleActivity;
import it.obvedor.wynote.activities.LoginActivity;
import it.obvedor.wynote.activities.TavoloActivity;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Messaggio;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.models.Tavolo;
import stubs.cashserver.CashServer;

/** The rooms-and-tables screen as login opens it, against the cash-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GestioneSaleActivityTest {
    @Rule
    public final TestEnv env = new TestEnv();
    private GestioneSaleActivity act;
    private GridLayout grid;

    /** Login's sync, then the screen login opens with the waiter of that PIN. */
    private void open(String pin) {
        // The sync runs first, as login does, so the screen loads from synced data; open must
        // precede every helper that reads act or grid.
        TestEnv.sync();
        act = env.sale(pin);
        grid = act.findViewById(R.id.gridTable);
    }

    private static void split(int tavolo, int conti) throws Exception {
        // Asks the server to split the table into that many bills; tests call it before open so
        // the first load already sees them.
        send("DIVIDI_MOBI_REQUEST", new JSONObject().put("IdTavolo", tavolo).put("NConto", conti));
    }

    private static void preconto(int tavolo) throws Exception {
        // Puts the table into the pre-bill state on the server without going through the screen.
        send("PRINTPRECONTO_MOBI_REQUEST", new JSONObject().put("IdTavolo", tavolo).put("OnlyStato", 1));
    }

    /** The grid cell of the table with that title. */
    private View cell(String title) {
        // text joins a view's texts with "|", so matching title + "|" makes "T1" hit "T1|…" but
        // not "T1 >> T2|…"; null is returned when no cell matches.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (text(grid.getChildAt(i)).startsWith(title + "|")) return grid.getChildAt(i);
        return null;
    }

    private int background(String title) {
        // The resource id the background was inflated from, which tests compare with R.drawable
        // selectors.
        return shadowOf(cell(title).getBackground()).getCreatedFromResId();
    }

    /** Picks an entry of the quick-action popup shown last. */
    private static void pick(String title) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails here if the popup did not open, rather than on a missing entry.
        assertTrue(p.isShowing());
        click(p.getContentView(), title);
    }

    private View refresh() {
        // The refresh control is the action view of a toolbar menu item, so tests click that view
        // directly.
        return ((Toolbar) act.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_update_sala).getActionView();
    }

    private void functions(String title) {
        shadowOf(act).clickMenuItem(R.id.action_funzioni);
        pick(title);
    }

    /** Taps the table and returns the bill tiles of the dialog that opens. */
    private View conti(String title) {
        cell(title).performClick();
        // The bill dialog is looked up at once, then the looper runs 300 ms and settles so the
        // tiles are laid out before they are returned.
        View tiles = dialog().findViewById(R.id.gridConti);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        return tiles;
    }

    /** The dialog on top, progress dialogs left aside. */
    private static Dialog dialog() {
        List<Dialog> l = ShadowDialog.getShownDialogs();
        // Scans from newest to oldest, skipping hidden dialogs and CustomProgressDialog, so a
        // spinner on top never hides the real dialog.
        for (int i = l.size() - 1; i >= 0; i--)
            if (l.get(i).isShowing() && !(l.get(i) instanceof CustomProgressDialog)) return l.get(i);
        return null;
    }

    /** What the screen shows besides the grid: the last dialog and the snack bar. */
    private String shown() {
        // Dialog text comes first, with an empty string when there is no dialog, followed by the
        // activity's text so that snack bars are included.
        return (dialog() == null ? "" : text(dialog().getWindow().getDecorView())) + text(act.getWindow().getDecorView());
    }

    @Test
    public void showsRoomsAndTheLiveStateOfTables() throws Exception {
        order(line(11, 1, 1, 0, 2, 2).put("Tipo", "O"));
        // T1 shows 10.50 €, which matches 2 × 2 from the first line plus 1 × 6.5 from this one if
        // the last two arguments are quantity and price.
        order(line(11, 1, 1, 121, 1, 6.5));
        open("1234");
        assertEquals("SALA|TERRAZZA|", text(act.findViewById(R.id.saleLayout)));
        assertEquals("SALA", act.getSupportActionBar().getTitle().toString());
        assertEquals(4, grid.getChildCount());
        String t1 = text(cell("T1"));
        assertTrue(t1, t1.contains("C2\n10.50 €\nUlt. op.") && t1.contains("|1:00:"));
        assertEquals(R.drawable.selector_tavolo_occupato, background("T1"));
        assertEquals(R.drawable.selector_tavolo_libero, background("T2"));

        // Switching room asks the server for Sala 2, saves it as ULTIMA_SALA and retitles the bar.
        env.reload(() -> click(act.findViewById(R.id.saleLayout), "TERRAZZA"));
        assertEquals(2, env.last("UPDATETAVOLI_MOBI_REQUEST").getInt("Sala"));
        assertEquals(2, (int) (Integer) Utils.LoadPreferences("ULTIMA_SALA", act, "int"));
        assertEquals("TERRAZZA", act.getSupportActionBar().getTitle().toString());
        assertNotNull(cell("ROSSI ORE 21"));
        assertEquals(R.drawable.selector_tavolo_prenotato, background("ROSSI ORE 21"));
    }

    @Test
    public void tappingATableOpensItsBill() throws Exception {
        open("1234");
        cell("T1").performClick();
        // A single-bill table starts TavoloActivity with the table and waiter extras and finishes
        // this screen.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(TavoloActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, ((Tavolo) next.getSerializableExtra("SRZ_OBJ_TAVOLO")).getId());
        assertEquals("MARIO", ((Cameriere) next.getSerializableExtra("SRZ_OBJ_CASSIERE")).getNominativo());
        assertTrue(act.isFinishing());
    }

    @Test
    public void refreshSyncsEverything() {
        open("1234");
        // Counted beforehand so each refresh is shown to add exactly one SYNCDATA request.
        int n = env.received("SYNCDATA_MOBI_REQUEST").size();
        env.reload(() -> refresh().performClick());
        assertEquals(n + 1, env.received("SYNCDATA_MOBI_REQUEST").size());
        assertTrue(shown(), shown().contains(act.getString(R.string.gs26)));
        functions("Sincronizza Dati");
        // The Functions entry asks for confirmation first, and "Si" sends the second sync.
        env.reload(() -> click(dialog().getWindow().getDecorView(), "Si"));
        assertEquals(n + 2, env.received("SYNCDATA_MOBI_REQUEST").size());
    }

    @Test
    public void emptiesATable() throws Exception {
        order(line(11, 1, 1, 121, 1, 6.5));
        open("1234");
        cell("T1").performLongClick();
        pick("Svuota Tavolo");
        env.reload(() -> click(dialog().getWindow().getDecorView(), "Si"));
        // The request names table 11, and after the reload T1 is back to the free colour.
        assertEquals(11, env.last("SVUOTA_MOBI_REQUEST").getInt("IdTavolo"));
        assertEquals(R.drawable.selector_tavolo_libero, background("T1"));
    }

    @Test
    public void aTableWithSeveralBillsOpensTheChosenBill() throws Exception {
        // T2 is table 12; with two bills, a tap opens the bill chooser instead of the bill.
        split(12, 2);
        open("1234");
        View tiles = conti("T2");
        assertTrue(text(tiles.getRootView()).startsWith("Conti Tavolo : T2|"));
        click(tiles, "CONTO 2");
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(TavoloActivity.class.getName(), next.getComponent().getClassName());
        // The chosen tile's bill number travels as the table's current bill.
        assertEquals(2, ((Tavolo) next.getSerializableExtra("SRZ_OBJ_TAVOLO")).getCurrentConto().getConto());
    }

    @Test
    public void splitsATable() throws Exception {
        open("1234");
        cell("T2").performLongClick();
        pick("Dividi Tavolo");
        // A single press of plus must yield NConto 2 in the request.
        dialog().findViewById(R.id.btnPlus).performClick();
        env.reload(() -> dialog().findViewById(R.id.editSeleziona).performClick());
        JSONObject body = env.last("DIVIDI_MOBI_REQUEST");
        assertEquals(12, body.getInt("IdTavolo"));
        assertEquals(2, body.getInt("NConto"));
        // A fresh split shows zero of two bills used.
        assertTrue(text(cell("T2")).contains("Conti 0/2"));
    }

    @Test
    public void movesATable() throws Exception {
        order(line(11, 1, 1, 121, 1, 6.5));
        open("1234");
        cell("T1").performLongClick();
        pick("Sposta Tavolo");
        // In move mode, tapping T3 (table 13) asks for confirmation before anything is sent.
        cell("T3").performClick();
        assertTrue(shown().contains("Spostare il tavolo T1 su T3?"));
        env.reload(() -> click(dialog().getWindow().getDecorView(), act.getString(R.string.yes)));
        JSONObject body = env.last("SPOSTA_MOBI_REQUEST");
        assertEquals(11, body.getInt("IdTavoloSorgente"));
        assertEquals(13, body.getInt("IdTavoloDestinatario"));
        // The request also names the waiter who moved the table, 1 for PIN 1234.
        assertEquals(1, body.getInt("IdCameriere"));
        assertEquals(R.drawable.selector_tavolo_libero, background("T1"));
        assertEquals(R.drawable.selector_tavolo_occupato, background("T3"));
    }

    @Test
    public void mergesTwoTables() throws Exception {
        open("1234");
        functions("Unisci Tavolo");
        // In merge mode the first tap picks the source and the second the destination; only the
        // second tap sends.
        cell("T1").performClick();
        env.reload(() -> cell("T2").performClick());
        JSONObject body = env.last("UNISCI_MOBI_REQUEST");
        assertEquals(11, body.getInt("IdTavoloSorgente"));
        assertEquals(12, body.getInt("IdTavoloDestinatario"));
        // After the merge both cells are retitled, and tapping "T1 >> T2" opens table 12.
        assertNotNull(cell("T2 >> T1"));
        cell("T1 >> T2").performClick();
        assertEquals(12, ((Tavolo) shadowOf(act).getNextStartedActivity().getSerializableExtra("SRZ_OBJ_TAVOLO")).getId());
    }

    @Test
    public void namesATableForNow() throws Exception {
        open("1234");
        cell("T4").performLongClick();
        pick("Descrizione temporanea");
        ((TextView) ((ViewGroup) dialog().findViewById(R.id.llViewAdded)).getChildAt(0)).setText(" Festa ");
        env.reload(() -> click(dialog().getWindow().getDecorView(), "Conferma"));
        JSONObject body = env.last("UPDATE_TAVOLO_NAME_REQUEST");
        assertEquals(14, body.getLong("IdTavolo"));
        assertEquals("Festa", body.getString("descrizione"));
        assertNotNull(cell("FESTA"));
    }

    @Test
    public void sendsAndPrintsATablesOrder() throws Exception {
        open("1234");
        String now = DateController.internToday();
        // Saved only in the local database and not sent, so T1 shows the not-sent colour after the
        // room reloads.
        env.db.newMovimentoRisto(new MovimentoRisto(121, 1, 1, 1, 0, 0, 0, 11, 1, "P", "PIZZA MARGHERITA", "", 0, 1, 6.5, 6.5, 6.5,
                now, now, "", 1, 1, 0, -1, 0, 0), true);
        env.reload(() -> click(act.findViewById(R.id.saleLayout), "SALA"));
        assertEquals(R.drawable.selector_tavolo_comanda_noninviata, background("T1"));
        cell("T1").performLongClick();
        pick("Stampa comanda");
        // Printing from the popup sends the unsent lines with Print true, and T1 then turns
        // occupied.
        env.reload(() -> dialog().findViewById(R.id.buttonStampa).performClick());
        JSONObject body = env.last("PRINTDATA_MOBI_REQUEST");
        assertTrue(body.getBoolean("Print"));
        assertEquals("PIZZA MARGHERITA", body.getJSONArray("NewMovimenti").getJSONObject(0).getString("Descrizione"));
        assertTrue(env.server.printed().contains("COMANDA - PIZZERIA"));
        assertTrue(shown().contains("Comanda"));
        assertEquals(R.drawable.selector_tavolo_occupato, background("T1"));
    }

    @Test
    public void printsWhatWasSentButNotPrinted() throws Exception {
        // Stampato 0 leaves the line sent but unprinted, so the dialog only prints it through
        // ONLY_PRINT_COMANDA_REQUEST.
        order(line(11, 1, 1, 101, 1, 9).put("Stampato", 0));
        open("1234");
        cell("T1").performLongClick();
        pick("Stampa comanda");
        assertEquals("Stampa ", ((TextView) dialog().findViewById(R.id.buttonStampa)).getText().toString());
        env.reload(() -> dialog().findViewById(R.id.buttonStampa).performClick());
        assertEquals(11, env.last("ONLY_PRINT_COMANDA_REQUEST").getInt("IdTavolo"));
        assertTrue(env.server.printed().contains("P101"));
    }

    @Test
    public void advancesTheCourse() throws Exception {
        // Lines on courses 1 and 2 make the popup offer "Avanza Turno 2".
        order(line(11, 1, 1, 101, 1, 9));
        order(line(11, 1, 2, 111, 1, 18));
        open("1234");
        cell("T1").performLongClick();
        env.reload(() -> pick("Avanza Turno 2"));
        JSONObject body = env.last("PRINTTURNO_MOBI_REQUEST");
        assertEquals(2, body.getInt("NTurno"));
        assertTrue(body.getBoolean("Avanza"));
        assertTrue(env.server.printed().contains("AVANTI TURNO 2"));
        assertTrue(shown().contains("Turno stampato correttamente!"));
        assertTrue(text(cell("T1")).contains("Turni 2/2"));
    }

    @Test
    public void advancesTheCourseOfOneBill() throws Exception {
        split(12, 2);
        order(line(12, 2, 1, 101, 1, 9));
        order(line(12, 2, 2, 111, 1, 18));
        open("1234");
        View tile = findText(conti("T2"), "CONTO 2");
        while (!tile.isLongClickable()) tile = (View) tile.getParent();
        tile.performLongClick();
        // Counted before the pick because the request goes out asynchronously; waitFor then waits
        // for the count to grow.
        int n = env.received("PRINTTURNO_MOBI_REQUEST").size();
        pick("Avanza Turno 2");
        waitFor(() -> env.received("PRINTTURNO_MOBI_REQUEST").size() > n);
        settle();
        assertEquals(2, env.last("PRINTTURNO_MOBI_REQUEST").getInt("NConto"));
        assertTrue(shown().contains("Turno stampato correttamente!"));
    }

    @Test
    public void sendsAMessageAndADrawingToAPrinter() throws Exception {
        env.db.newMessaggio(new Messaggio("TAVOLO 5 PRONTO"));
        open("1234");
        functions("Messaggi");
        settle();
        Dialog md = dialog();
        android.widget.AutoCompleteTextView edit = md.findViewById(R.id.editText);
        assertEquals("TAVOLO 5 PRONTO", edit.getAdapter().getItem(0));
        edit.setText("TAVOLO 7 PRONTO");
        View draw = md.findViewById(R.id.drawView);
        // ACTION_DOWN, UP and MOVE are 0, 1 and 2, so the stroke runs through (10,10), (50,50) and
        // (30,30), leaving a drawing that is sent as imageBit.
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 10 + 20 * a, 10 + 20 * a, 0));
        md.findViewById(R.id.btnSendMessage).performClick();
        settle();
        Dialog sd = dialog();
        assertTrue(text(sd.getWindow().getDecorView()).contains("MESSAGGIO A VIDEO"));
        // Picks the CUCINA printer as the destination of the message.
        click(sd.findViewById(R.id.listViewMessaggi), "CUCINA");
        int n = env.received("PRINTMESSAGE_MOBI_REQUEST").size();
        sd.findViewById(R.id.btnSendMessage).performClick();
        waitFor(() -> env.received("PRINTMESSAGE_MOBI_REQUEST").size() > n && shown().contains("Messaggio stampato correttamente!"));
        JSONObject body = env.last("PRINTMESSAGE_MOBI_REQUEST");
        assertEquals("TAVOLO 7 PRONTO", body.getString("Messaggio"));
        assertTrue(body.has("imageBit"));
        assertEquals(1, body.getJSONArray("StpComande").getJSONObject(0).getInt("Id"));
        assertEquals(1, body.getInt("IdSala"));
        assertTrue(env.server.printed().contains("MESSAGGIO - CUCINA"));
        // The stored message plus the newly sent text makes two saved messages.
        assertEquals(2, env.db.getAllMessages().size());
    }

    @Test
    public void functionsInfoServerSearchAndBack() throws Exception {
        open("1234");
        functions("Info");
        assertTrue(text(dialog().getWindow().getDecorView()).contains(CashServer.HOST));
        dialog().dismiss();
        functions("Ricerca Server");
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ConfigurationActivity.class.getName(), next.getComponent().getClassName());
        // The configuration screen is told it was opened from here through FROM_GS, and this
        // screen finishes.
        assertTrue(next.getBooleanExtra("FROM_GS", false));
        assertTrue(act.isFinishing());
    }

    @Test
    public void backGoesToLogin() {
        open("1234");
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptiesTheSavedMessages() {
        env.db.newMessaggio(new Messaggio("PRONTO"));
        open("1234");
        functions("Svuota Tabelle");
        Dialog d = dialog();
        ((android.widget.CheckBox) d.findViewById(R.id.chkMessaggi)).setChecked(true);
        d.findViewById(R.id.seleziona).performClick();
        click(dialog().getWindow().getDecorView(), "Si, prosegui");
        assertTrue(shown().contains("Tabelle svuotate correttamente"));
        assertTrue(env.db.getAllMessages().isEmpty());
    }

    // ---- rules

    @Test
    public void eachTableStateHasItsColour() throws Exception {
        // T2 gets one line; T3 gets a line plus a pre-bill.
        order(line(12, 1, 1, 141, 1, 1.2));
        order(line(13, 1, 1, 121, 1, 6.5));
        preconto(13);
        open("1234");
        assertEquals(R.drawable.selector_tavolo_comanda_uscita, background("T2"));
        // T2's background is an AnimationDrawable that is already running, not just the right
        // resource.
        assertTrue(((android.graphics.drawable.AnimationDrawable) cell("T2").getBackground()).isRunning());
        assertEquals(R.drawable.selector_tavolo_preconto, background("T3"));
    }

    @Test
    public void theLastRoomChosenIsShownAgain() {
        // Saved before open, so the very first table update already asks for room 2.
        Utils.SavePreference("ULTIMA_SALA", 2, RuntimeEnvironment.getApplication());
        open("1234");
        assertEquals(2, env.last("UPDATETAVOLI_MOBI_REQUEST").optInt("Sala"));
        assertEquals("TERRAZZA", act.getSupportActionBar().getTitle().toString());
        assertNotNull(cell("E1"));
    }

    @Test
    public void aWaiterWithoutPermissionsGetsNoTableOperations() {
        // The waiter with PIN 5678 sees only three Functions entries and a one-entry table popup.
        open("5678");
        shadowOf(act).clickMenuItem(R.id.action_funzioni);
        String menu = text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals("Sincronizza Dati|Messaggi|Info|", menu);
        cell("T1").performLongClick();
        menu = text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals("Descrizione temporanea|", menu);
    }

    @Test
    public void tablesOfOtherWaitersOpenOnlyForWaitersAllowed() throws Exception {
        // T1 is occupied by an order, so waiter 5678 is refused and no activity starts.
        order(line(11, 1, 1, 121, 1, 6.5));
        open("5678");
        cell("T1").performClick();
        assertTrue(shown().contains("Utente non abilitato a gestire tavoli aperti da altri utenti."));
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void splitRules() throws Exception {
        order(line(11, 1, 1, 121, 1, 6.5));
        open("1234");
        functions("Dividi Tavolo");
        // T1 already has a line, so it cannot be split.
        cell("T1").performClick();
        assertTrue(shown().contains("Il tavolo selezionato risulta già movimentato."));
        dialog().dismiss();
        cell("T2").performClick();
        // Cancelling sends nothing; a second of looper time lets any posted request fire before
        // checking that none exists.
        dialog().findViewById(R.id.editAnnulla).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(env.last("DIVIDI_MOBI_REQUEST"));
    }

    @Test
    public void moveRules() throws Exception {
        order(line(11, 1, 1, 121, 1, 6.5));
        open("1234");
        functions("Sposta Tavolo");
        // T2 is empty, so the move is refused before a destination is chosen.
        cell("T2").performClick();
        assertTrue(shown().contains("Impossibile spostare un tavolo vuoto!"));
        dialog().findViewById(R.id.btndialog).performClick();
        functions("Sposta Tavolo");
        cell("T1").performClick();
        // Choosing T1 as both source and destination is refused, and no move request is ever sent.
        cell("T1").performClick();
        assertTrue(shown().contains("Impossibile spostare un tavolo su se stesso"));
        assertNull(env.last("SPOSTA_MOBI_REQUEST"));
    }

    @Test
    public void mergeRules() throws Exception {
        order(line(11, 1, 1, 121, 1, 6.5));
        // T1 is in the pre-bill state, so merging T2 into it is refused.
        preconto(11);
        open("1234");
        cell("T2").performLongClick();
        pick("Unisci Tavolo");
        cell("T1").performClick();
        assertTrue(shown().contains("Impossibile unire il tavolo in fase di preconto"));
        assertNull(env.last("UNISCI_MOBI_REQUEST"));
    }

    @Test
    public void aBillTileShowsItsOwnLastPrintedCourse() throws Exception {
        // With TurnoComanda on, bill 2 has courses 1 and 3, so its tile shows 3/3 even though bill
        // 1 reached only course 1.
        env.server.data().getJSONObject("Data").getJSONObject("Configurazione").put("TurnoComanda", 1);
        split(12, 2);
        order(line(12, 1, 1, 101, 1, 9));
        order(line(12, 2, 1, 101, 1, 9));
        order(line(12, 2, 3, 111, 1, 18));
        open("1234");
        View tiles = conti("T2");
        assertTrue(text(tiles), text(tiles).contains("Turni 3/3"));
    }

    @Test
    public void withTheServerDownTheLocalTablesStayAndTheErrorShows() throws Exception {
        open("1234");
        // With the server closed, refresh shows conerr1, switching room shows a toast, and the
        // four cells already loaded stay in the grid.
        env.server.close();
        refresh().performClick();
        waitFor(() -> shown().contains(act.getString(R.string.conerr1)));
        dialog().dismiss();
        click(act.findViewById(R.id.saleLayout), "SALA");
        waitFor(() -> "Errore di connessione al server".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        settle();
        assertEquals(4, grid.getChildCount());
    }
}
