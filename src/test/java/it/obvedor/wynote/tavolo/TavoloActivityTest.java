/*
 * Exercises the ordering screen end to end against a CashServer. Each test syncs as at login,
 * opens the rooms screen of a waiter by PIN and taps a table, plus a bill when the table is
 * divided. It then builds TavoloActivity from the intent that screen started and waits for the
 * table update request it sends. Tests then tap categories, products and buttons, and check the
 * list text, the status bar, the dialogs and what the server received or printed. Where a test
 * needs other configuration, prices, covers or stock, it edits the server data before opening the
 * screen or before the next tap.
 */
package it.obvedor.wynote.tavolo;

import static it.obvedor.wynote.TestEnv.findText;
import static it.obvedor.wynote.TestEnv.send;
import static it.obvedor.wynote.TestEnv.settle;
import static it.obvedor.wynote.TestEnv.text;
import static it.obvedor.wynote.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.TestEnv;
import it.obvedor.wynote.activities.GestioneSaleActivity;
import it.obvedor.wynote.activities.TavoloActivity;
import it.obvedor.wynote.dialogs.ChooseInvio;
import it.obvedor.wynote.dialogs.CopertiDialog;
import it.obvedor.wynote.dialogs.PesoDialog;
import it.obvedor.wynote.dialogs.VariantiDialog;
import it.obvedor.wynote.models.Prodotto;
import stubs.cashserver.CashServer;

/** The ordering screen, opened from the rooms screen as the waiter does, against the cash-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class TavoloActivityTest {
    /**
     * The rule holds the server, the local database and the log of received requests that the
     * helpers read.
     */
    @Rule
    public final TestEnv env = new TestEnv();
    /**
     * The screen last opened; open replaces it, so a test that opens several tables checks only
     * the newest one.
     */
    private TavoloActivity act;

    /** Login's sync, the rooms screen of the waiter with that PIN, a tap on the table (then on the bill): the screen opened. */
    private void open(String pin, String table, String bill) {
        // Syncing first lets the rooms screen and the table see the server's current data,
        // including lines placed by order() beforehand.
        TestEnv.sync();
        GestioneSaleActivity sale = env.sale(pin);
        // A table missing from the shown room's grid is reached by switching room: names starting
        // with E are in TERRAZZA, the others in SALA.
        if (findText(sale.findViewById(R.id.gridTable), table) == null)
            env.reload(() -> tap(sale.findViewById(R.id.saleLayout), table.startsWith("E") ? "TERRAZZA" : "SALA"));
        tap(sale.findViewById(R.id.gridTable), table);
        if (bill != null) {
            View conti = dialog().getWindow().getDecorView();
            // The bill chooser fills after a delay, hence the clock run before tapping the bill.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            settle();
            tap(conti, bill);
        }
        // The count is taken before the activity is built, so the wait ends on the update this
        // opening sends and not on an earlier one.
        int n = env.received("UPDATETAVOLO_MOBI_REQUEST").size();
        // The activity gets the intent the rooms screen started, as it does in the app.
        act = Robolectric.buildActivity(TavoloActivity.class, shadowOf(sale).getNextStartedActivity()).setup().get();
        waitFor(() -> env.received("UPDATETAVOLO_MOBI_REQUEST").size() > n);
        settle();
    }

    private JSONObject data() throws Exception {
        // Edits made here reach the app at the next sync in open, or through the server's answers.
        return env.server.data().getJSONObject("Data");
    }

    /** Two of a product (tipo "P", or covers: "O") at 1.00, taken on another device for the bill, at that price list. */
    private static void order(int tavolo, int conto, String tipo, int prod, int listino) throws Exception {
        TestEnv.order(TestEnv.line(tavolo, conto, 1, prod, 2, 1).put("Tipo", tipo).put("IdListino", listino));
    }

    /** Taps what shows the label (or the clickable view around it) and waits for the work it starts. */
    private static void tap(View root, String label) {
        TestEnv.click(root, label);
        settle();
    }

    private void tap(int id, String label) {
        tap(act.findViewById(id), label);
    }

    private static void click(View v) {
        TestEnv.tap(v);
        settle();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The last dialog, if showing, and the snack bars. */
    private String shown() {
        Dialog d = dialog();
        // A missing or closed dialog adds nothing, so the content text, snack bars included, is
        // still returned.
        return (d != null && d.isShowing() ? text(d.getWindow().getDecorView()) : "") + text(act.findViewById(android.R.id.content));
    }

    private String rows() {
        return text(act.findViewById(R.id.listMovimenti));
    }

    private String bar() {
        return text(act.findViewById(R.id.txtTurno)) + text(act.findViewById(R.id.txtCoperti)) + text(act.findViewById(R.id.txtTotale));
    }

    private double price(String button) {
        View v = findText(act.findViewById(R.id.tlProdotti), button);
        // The product sits as the tag on the parent of the labelled view, and its price is read
        // from there.
        return ((Prodotto) ((View) v.getParent()).getTag()).getPrezzo();
    }

    private void closeDialog(int button) {
        click(dialog().findViewById(button));
    }

    /** One cover in the dialog the opening asks. */
    private void covers() {
        closeDialog(R.id.button2);
        closeDialog(R.id.copertoSeleziona);
    }

    private static boolean coversAsked() {
        // Both checks are needed because the latest dialog is still returned after it closes.
        return dialog() instanceof CopertiDialog && dialog().isShowing();
    }

    /** The sent line of that product. */
    private static JSONObject line(JSONObject sent, int prod) throws Exception {
        JSONArray l = sent.getJSONArray("NewMovimenti");
        // Returns the first sent line with that product id, or null if there is none.
        for (int i = 0; i < l.length(); i++) if (l.getJSONObject(i).getInt("IdProdotto") == prod) return l.getJSONObject(i);
        return null;
    }

    @Test
    public void opensTheBillAndAsksTheCovers() throws Exception {
        open("1234", "T1", null);
        // T1 opens as table id 11, bill 1.
        assertEquals(11, env.last("UPDATETAVOLO_MOBI_REQUEST").optInt("IdTavolo"));
        assertEquals(1, env.last("UPDATETAVOLO_MOBI_REQUEST").optInt("NConto"));
        assertEquals("T1", act.getSupportActionBar().getTitle().toString());
        assertTrue(coversAsked());
        // Digits are typed one by one: 1 then 2 make 12 covers, which at 2.00 each total 24.00.
        tap(dialog().getWindow().getDecorView(), "1");
        tap(dialog().getWindow().getDecorView(), "2");
        closeDialog(R.id.copertoSeleziona);
        assertEquals("12 x |COPERTO|24.00 $|", rows());
        assertEquals("TURNO 1|COPERTO: 12|Totale: 24.00 €|", bar());
    }

    @Test
    public void opensTheBillChosenInADividedTable() throws Exception {
        // Table 13 is divided before any opening, so its bill chooser lists CONTO 2, which already
        // holds a line ordered elsewhere.
        send("DIVIDI_MOBI_REQUEST", new JSONObject().put("IdTavolo", 13).put("NConto", 2));
        order(13, 2, "O", 0, 1);
        open("1234", "T3", "CONTO 2");
        assertEquals(2, env.last("UPDATETAVOLO_MOBI_REQUEST").optInt("NConto"));
        assertEquals("T3 - CONTO 2", act.getSupportActionBar().getTitle().toString());
        tap(R.id.tlProdotti, "PIZZA MARGHERITA");
        // The line ordered elsewhere shows as 2 x P0 for 2.00, ahead of the new margherita.
        assertEquals("2 x |P0|2.00 $|1 x |PIZZA MARGHERITA|6.50 $|", rows());
        click(act.findViewById(R.id.btInvia));
        tap(dialog().getWindow().getDecorView(), "Invia tutto e Stampa");
        JSONObject sent = env.last("PRINTDATA_MOBI_REQUEST");
        assertEquals(2, sent.getInt("NConto"));
        // Both the send and its new line carry bill 2, and the printed order names T3 and CONTO 2.
        assertEquals(2, line(sent, 121).getInt("NConto"));
        assertTrue(env.server.printed(), env.server.printed().contains("T3  CONTO 2"));
    }

    @Test
    public void browsesCategoriesAndProducts() throws Exception {
        open("1234", "T1", null);
        // favourites first, chosen at opening
        assertEquals("PREFERITI|CUCINA|PIZZE|BEVANDE|DOLCI|MENU|", text(act.findViewById(R.id.llCategorie)));
        assertEquals("PREFERITI|", text(act.findViewById(R.id.llHistory)));
        assertEquals("PIZZA MARGHERITA|ACQUA NATURALE 0.5L|", text(act.findViewById(R.id.tlProdotti)));
        tap(R.id.llCategorie, "CUCINA");
        assertEquals("PRIMI|SECONDI|", text(act.findViewById(R.id.llCategorie)));
        tap(R.id.llCategorie, "SECONDI");
        // The breadcrumb grows with each category tapped; tapping CUCINA in it cuts it back to
        // that level.
        assertEquals("CUCINA|SECONDI|", text(act.findViewById(R.id.llHistory)));
        assertEquals("TAGLIATA DI MANZO|ORATA AL FORNO (KG)|", text(act.findViewById(R.id.tlProdotti)));
        // 45.0 is the price per unit of weight; the weight dialog later sets the quantity.
        assertEquals(45.0, price("ORATA AL FORNO (KG)"), 0);
        tap(R.id.llHistory, "CUCINA");
        assertEquals("CUCINA|", text(act.findViewById(R.id.llHistory)));
        tap(R.id.llCategorie, "BEVANDE");
        // the stock badge of the beer (24 in stock, minimum 5) shows green
        View birra = (View) findText(act.findViewById(R.id.tlProdotti), "BIRRA MEDIA").getParent();
        // The stock badge is the second child of the product button.
        View badge = ((ViewGroup) birra).getChildAt(1);
        assertTrue(badge.isShown());
        assertEquals(act.getColor(R.color.DarkGreen), ((android.graphics.drawable.ColorDrawable) badge.getBackground()).getColor());
    }

    @Test
    public void addsProducts() throws Exception {
        open("1234", "T1", null);
        covers();
        tap(R.id.llCategorie, "CUCINA");
        tap(R.id.llCategorie, "SECONDI");
        tap(R.id.tlProdotti, "TAGLIATA DI MANZO");
        tap(R.id.tlProdotti, "TAGLIATA DI MANZO");
        tap(R.id.tlProdotti, "ORATA AL FORNO (KG)");
        // A product sold by weight opens PesoDialog instead of adding a line at once.
        assertTrue(dialog() instanceof PesoDialog);
        // One tap on btqtypiu makes the weight 1.050, so the line costs 1.050 × 45.00 = 47.25.
        closeDialog(R.id.btqtypiu);
        closeDialog(R.id.seleziona);
        tap(R.id.llHistory, "CUCINA");
        tap(R.id.llCategorie, "BEVANDE");
        tap(R.id.tlProdotti, "BIRRA MEDIA");
        // Adding the beer asks the server to update its stock, id 1.
        assertEquals(1, env.last("ONLY_UPDATE_SCORTA_REQUEST").getInt("IdScorta"));
        assertEquals("1 x |COPERTO|2.00 $|1 x |TAGLIATA DI MANZO|16.00 $|1 x |TAGLIATA DI MANZO|16.00 $|"
                + "1.050 x |ORATA AL FORNO (KG)|47.25 $|1 x |BIRRA MEDIA|5.00 $|", rows());
        // 2.00 + 16.00 + 16.00 + 47.25 + 5.00 = 86.25.
        assertEquals("TURNO 1|COPERTO: 1|Totale: 86.25 €|", bar());
    }

    @Test
    public void changesTheCourseOfNewLines() throws Exception {
        open("1234", "T1", null);
        covers();
        tap(R.id.tlProdotti, "ACQUA NATURALE 0.5L");
        // The course does not go below 1, so the minus leaves TURNO 1.
        click(act.findViewById(R.id.btTurnoMeno));
        assertEquals("TURNO 1|", text(act.findViewById(R.id.txtTurno)));
        // After the plus, the margherita goes to course 2 while the water stays in course 1.
        click(act.findViewById(R.id.btTurnoPiu));
        tap(R.id.tlProdotti, "PIZZA MARGHERITA");
        assertEquals("TURNO 2|", text(act.findViewById(R.id.txtTurno)));
        assertEquals("1 x |COPERTO|2.00 $|1 x |ACQUA NATURALE 0.5L|1.50 $|1 x |PIZZA MARGHERITA|6.50 $|", rows());
        // the second course's header is drawn above its first line
        RecyclerView list = act.findViewById(R.id.listMovimenti);
        // Child 2 is the margherita, the first line of course 2, and it gets a 20dp header.
        assertEquals(Utils.dpToPx(20f), list.getLayoutManager().getTopDecorationHeight(list.getChildAt(2)));
        click(act.findViewById(R.id.btInvia));
        tap(dialog().getWindow().getDecorView(), "Invia tutto e Stampa");
        JSONObject sent = env.last("PRINTDATA_MOBI_REQUEST");
        assertEquals(1, line(sent, 131).getInt("NTurno"));
        assertEquals(2, line(sent, 121).getInt("NTurno"));
        // The first entry of Turni is course 2.
        assertEquals(2, sent.getJSONArray("Turni").getJSONObject(0).getInt("NTurno"));
    }

    @Test
    public void sendsAndPrintsThenReturnsToTheRooms() throws Exception {
        open("1234", "T1", null);
        covers();
        tap(R.id.llCategorie, "DOLCI");
        tap(R.id.tlProdotti, "TIRAMISU'");
        click(act.findViewById(R.id.btInvia));
        // For this waiter, Invia first offers a choice of how to send.
        assertTrue(dialog() instanceof ChooseInvio);
        tap(dialog().getWindow().getDecorView(), "Invia tutto e Stampa");
        JSONObject sent = env.last("PRINTDATA_MOBI_REQUEST");
        assertTrue(sent.optBoolean("Print"));
        // The two new lines are the cover and the tiramisu.
        assertEquals(2, sent.optJSONArray("NewMovimenti").length());
        // The PASTICCERIA printer fails on the server, so its order is reported as not printed.
        assertTrue(env.server.printed(), env.server.printed().contains("PASTICCERIA: COMANDA NOT PRINTED"));
        // the printer error as the rooms screen shows it, then back to the rooms
        assertTrue(shown(), shown().contains("Stampante: PASTICCERIA - Errore di connessione."));
        // The screen stays open on the error dialog; closing it starts the rooms screen and
        // finishes this one.
        assertFalse(act.isFinishing());
        closeDialog(R.id.btndialog);
        assertEquals(GestioneSaleActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void sendsWithoutPrintingThenPrintsOnly() throws Exception {
        // With goToSale 0 the screen stays open after a send.
        env.server.data().put("goToSale", 0);
        open("1234", "T1", null);
        covers();
        tap(R.id.llCategorie, "PIZZE");
        tap(R.id.tlProdotti, "PIZZA DIAVOLA");
        click(act.findViewById(R.id.btInvia));
        // This choice sends with Print false, so nothing about the diavola is printed.
        tap(dialog().getWindow().getDecorView(), "INVIA E NON STAMPARE MAI");
        assertFalse(env.last("PRINTDATA_MOBI_REQUEST").optBoolean("Print"));
        assertTrue(shown(), shown().contains("Comanda trasmessa correttamente!"));
        assertFalse(env.server.printed().contains("DIAVOLA"));
        // The second Invia's Stampa sends a print-only request, and the pizzeria order is printed.
        click(act.findViewById(R.id.btInvia));
        tap(dialog().getWindow().getDecorView(), "Stampa");
        assertEquals(1, env.received("ONLY_PRINT_COMANDA_REQUEST").size());
        assertTrue(env.server.printed(), env.server.printed().contains("COMANDA - PIZZERIA"));
        assertTrue(env.server.printed(), env.server.printed().contains("1 x PIZZA DIAVOLA"));
        assertFalse(act.isFinishing());
    }

    @Test
    public void sendsAtOnceForAWaiterWithNoChoiceAndShowsAServerFault() throws Exception {
        // The PIN 5678 waiter has no send choice, so Invia sends at once.
        open("5678", "T2", null);
        covers();
        tap(R.id.tlProdotti, "ACQUA NATURALE 0.5L");
        // With the server closed, the send fails with conerr1 and the database still reports lines
        // to transmit.
        env.server.close();
        click(act.findViewById(R.id.btInvia));
        assertTrue(shown(), shown().contains(act.getString(R.string.conerr1)));
        assertTrue(env.db.checkMovimentiRistoToTrasmit(12, 1, 1));
        closeDialog(R.id.btndialog);
        // A new server lets the same Invia succeed, and the send prints.
        env.server = CashServer.start();
        click(act.findViewById(R.id.btInvia));
        assertTrue(env.last("PRINTDATA_MOBI_REQUEST").optBoolean("Print"));
        assertTrue(env.server.printed(), env.server.printed().contains("1 x ACQUA NATURALE 0.5L"));
    }

    @Test
    public void searchesAProductAndAddsIt() throws Exception {
        open("1234", "T1", null);
        covers();
        shadowOf(act).clickMenuItem(R.id.action_cerca_prodotto);
        // The search dialog sets its adapter after a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView found = dialog().findViewById(R.id.reListView);
        waitFor(() -> found.getAdapter() != null);
        ((TextView) dialog().findViewById(R.id.lbTitle)).setText("p15");
        waitFor(() -> text(found).equals("P151|TIRAMISU'|5.00 €|"));
        tap(found, "TIRAMISU'");
        assertEquals("1 x |COPERTO|2.00 $|1 x |TIRAMISU'|5.00 $|", rows());
    }

    @Test
    public void priceListIsTheBillsElseTodaysScheduledElseTheRooms() throws Exception {
        JSONObject plan = data().getJSONArray("PianificazioneListini").getJSONObject(0);
        // T1 has no lines and takes the scheduled list, T2 takes the list of the lines already on
        // table 12, and E1 in the other room falls back to its room's list.
        plan.put("giorni", "0,1,2,3,4,5,6").put("id_sale", "1").put("ore_inizio", "00:00").put("ore_fine", "00:00");
        order(12, 1, "P", 101, 2);
        order(12, 1, "P", 102, 1);
        open("1234", "T1", null);
        assertEquals(1.2, price("ACQUA NATURALE 0.5L"), 0);
        open("1234", "T2", null);
        assertEquals(1.5, price("ACQUA NATURALE 0.5L"), 0);
        open("1234", "E1", null);
        assertEquals(1.65, price("ACQUA NATURALE 0.5L"), 0);
        tap(R.id.llCategorie, "PIZZE");
        tap(R.id.tlProdotti, "PIZZA MARGHERITA");
        // The margherita is priced by E1's list as well: 7.15 against 6.50 elsewhere.
        assertTrue(rows(), rows().contains("PIZZA MARGHERITA|7.15 $|"));
    }

    @Test
    public void coversAreAskedWhenTheRoomWantsThemTheWaiterMayNotSkipAndTheBillHasNone() throws Exception {
        open("1234", "T1", null);
        // Cancelling the covers in T1's room shows a message asking for them, then the dialog is
        // asked again.
        closeDialog(R.id.copertoAnnulla);
        // compulsory in this room: asked again
        assertTrue(shown(), shown().contains("Inserire il numero di COPERTO"));
        closeDialog(R.id.btndialog);
        assertTrue(coversAsked());

        open("1234", "E1", null);
        assertTrue(coversAsked());
        closeDialog(R.id.copertoAnnulla);
        // optional here: not asked again
        assertFalse(dialog().isShowing());

        // Table 12's bill already has covers, so T2 opens without asking.
        order(12, 1, "O", 0, 1);
        open("1234", "T2", null);
        assertFalse(coversAsked());

        // SaltaCoperto on the first waiter in the data, synced by the next open, skips the
        // question for T3.
        data().getJSONArray("NewCamerieri").getJSONObject(0).put("SaltaCoperto", 1);
        open("1234", "T3", null);
        assertFalse(coversAsked());
    }

    @Test
    public void stockRefusesWhatExceedsItAndWarnsAtItsMinimum() throws Exception {
        open("1234", "T1", null);
        covers();
        // Stock 1 with minimum 0: the first beer reaches the minimum and warns, and the second
        // exceeds the stock and is refused.
        data().getJSONArray("Scorte").getJSONObject(0).put("Scorta", 1.0).put("ScortaMin", 0.0);
        tap(R.id.llCategorie, "BEVANDE");
        tap(R.id.tlProdotti, "BIRRA MEDIA");
        assertTrue(shown(), shown().contains("Scorta di BIRRA MEDIA in esaurimento."));
        closeDialog(R.id.btndialog);
        tap(R.id.tlProdotti, "BIRRA MEDIA");
        assertTrue(shown(), shown().contains("Scorta insufficiente per BIRRA MEDIA."));
        // Both taps asked the server about stock, but only the first beer was added.
        assertEquals(2, env.received("ONLY_UPDATE_SCORTA_REQUEST").size());
        assertEquals("1 x |COPERTO|2.00 $|1 x |BIRRA MEDIA|5.00 $|", rows());
    }

    @Test
    public void equalLinesAreGroupedAndVariantsOpenWhenConfigured() throws Exception {
        // RaggruppaPietanze merges equal lines of the same course; ShowAutoVarianti opens the
        // variants when a product is added.
        data().getJSONObject("Configurazione").put("RaggruppaPietanze", 1).put("ShowAutoVarianti", 1);
        open("1234", "T1", null);
        covers();
        tap(R.id.tlProdotti, "ACQUA NATURALE 0.5L");
        tap(R.id.tlProdotti, "ACQUA NATURALE 0.5L");
        click(act.findViewById(R.id.btTurnoPiu));
        tap(R.id.tlProdotti, "ACQUA NATURALE 0.5L");
        // The two waters of course 1 merge into one line of 2 at 3.00, while the one in course 2
        // stays apart.
        assertEquals("1 x |COPERTO|2.00 $|2 x |ACQUA NATURALE 0.5L|3.00 $|1 x |ACQUA NATURALE 0.5L|1.50 $|", rows());
        tap(R.id.tlProdotti, "PIZZA MARGHERITA");
        // The variants dialog is looked for among all shown dialogs, not only the latest.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof VariantiDialog && d.isShowing()));
    }
}
