/*
 * Drives the popup of a tapped line in the order list using the shared helpers of TavoloJobs. Each
 * test opens table 11 or 12 with a waiter's PIN, orders products by category path, then acts on
 * one line. It then checks the list as drawn and the request bodies the server received. The tests
 * cover sending, editing and deleting a line, variants, comments, covers and course moves, plus a
 * waiter whose permissions hide the restricted entries. Waiting on a request header with attendi
 * keeps assertions from running before the screen has handled the server's answer.
 */
package it.obvedor.wynote.tavolo;

import static it.obvedor.wynote.TestEnv.click;
import static it.obvedor.wynote.TestEnv.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.obvedor.wynote.R;

/** Actions on one line of the order list (the popup of a tapped line). */
@RunWith(RobolectricTestRunner.class)
public class RigheTavoloTest extends TavoloJobs {

    /** Elimina on the line showing the text, then Elimina again to confirm. */
    private void elimina(String riga) {
        tocca(riga);
        click("Elimina");
        click("Elimina");
    }

    @Test
    public void trasmettiUnaRiga() throws Exception {
        apri("1234", 11);
        ordina("CUCINA", "PRIMI", "SPAGHETTI CARBONARA");
        ordina("CUCINA", "PIZZE", "PIZZA DIAVOLA");
        // trasmetti sends only the tapped line, so the first NewMovimenti entry of the body is the
        // diavola's, with product id 122, while the carbonara stays unsent.
        assertEquals(122, trasmetti("DIAVOLA").getInt("IdProdotto"));
        JSONObject body = env.received("PRINTDATA_MOBI_REQUEST").get(0);
        // A single-line send is not printed, and its body holds that one line only.
        assertFalse(body.getBoolean("Print"));
        assertEquals(1, body.getJSONArray("NewMovimenti").length());
        // Only the sent line gets the <T> mark; the 2 covers given at opening and the carbonara
        // stay unmarked.
        assertEquals(Arrays.asList("2 x COPERTO", "1 x SPAGHETTI CARBONARA", "1 x PIZZA DIAVOLA <T>"), lista());
    }

    @Test
    public void modificaRigaInviata() throws Exception {
        apri("1234", 11);
        ordina("CUCINA", "PRIMI", "SPAGHETTI CARBONARA");
        trasmetti("CARBONARA");
        tocca("CARBONARA");
        click("Modifica");
        // Two taps on the quantity plus take the line from 1 to 3, the newQty checked below.
        clicId(R.id.btqtypiu);
        clicId(R.id.btqtypiu);
        clicId(R.id.seleziona);
        click("Aggiorna");
        // Editing a sent line goes to the server as its own request; attendi waits for the first
        // one and for the wait message to go away.
        attendi("EDITPIETANZA_MOBI_REQUEST", 0);
        JSONObject body = env.received("EDITPIETANZA_MOBI_REQUEST").get(0);
        assertEquals(3, body.getDouble("newQty"), 0);
        // The print flag of an edit is an int, unlike the boolean Print of a send.
        assertEquals(1, body.getInt("print"));
        assertEquals(Arrays.asList("2 x COPERTO", "3 x SPAGHETTI CARBONARA <T>"), lista());
    }

    /** An unsent line is only deleted here; a sent one is cancelled on the server by its server id. */
    @Test
    public void eliminaRigaNonInviataEInviata() throws Exception {
        apri("1234", 11);
        ordina("CUCINA", "PRIMI", "SPAGHETTI CARBONARA");
        // A one-item path taps the product in the category still shown, PRIMI here.
        ordina("PENNE ARRABBIATA");
        trasmetti("CARBONARA");
        elimina("PENNE");
        assertEquals(Arrays.asList("2 x COPERTO", "1 x SPAGHETTI CARBONARA <T>"), lista());
        // PENNE was never sent, so deleting it sends nothing to the server.
        assertEquals(0, env.received("ANNULLAPIETANZA_MOBI_REQUEST").size());

        elimina("CARBONARA");
        attendi("ANNULLAPIETANZA_MOBI_REQUEST", 0);
        JSONObject body = env.received("ANNULLAPIETANZA_MOBI_REQUEST").get(0);
        // The cancellation names the carbonara by the server id it got when sent, 1 here.
        assertEquals(1, body.getInt("IdMovimento"));
        assertEquals(1, body.getInt("print"));
        assertEquals(Arrays.asList("2 x COPERTO"), lista());
    }

    /** The printer that fails while a cancellation prints is named to the waiter. */
    @Test
    public void annulloConStampanteInErrore() throws Exception {
        apri("1234", 11);
        ordina("DOLCI", "TIRAMISU'");
        trasmetti("TIRAMISU'");
        elimina("TIRAMISU'");
        attendi("ANNULLAPIETANZA_MOBI_REQUEST", 0);
        // The printer error shows in the dialog text, yet the line is still removed from the list.
        assertTrue(testo(R.id.textDialog).contains("Stampante: PASTICCERIA - Errore di connessione"));
        assertEquals(Arrays.asList("2 x COPERTO"), lista());
    }

    @Test
    public void variantiConPersonalizzata() throws Exception {
        apri("1234", 11);
        ordina("PIZZE", "PIZZA MARGHERITA");
        tocca("MARGHERITA");
        click("Varianti");
        // The variants list fills after a delay, so aspetta lets the clock run until MOZZARELLA
        // shows.
        aspetta(() -> findText("MOZZARELLA") != null);
        clicInRiga("MOZZARELLA", R.id.btPositive);
        clicId(R.id.btnPersonalizzato);
        ((TextView) vista(R.id.editDescrizioneVariante)).setText("doppia cottura");
        ((TextView) vista(R.id.editImportoVariante)).setText("1");
        // vpSeleziona confirms the custom variant, then btnInserisci adds the chosen variants to
        // the line.
        clicId(R.id.vpSeleziona);
        clicId(R.id.btnInserisci);
        assertEquals(Arrays.asList("2 x COPERTO", "1 x PIZZA MARGHERITA", "+ MOZZARELLA", "+ DOPPIA COTTURA"), lista());
        // The sent line carries its variants in movimenti, the custom one second, with type V and
        // the amount of 1 typed above.
        JSONArray figli = trasmetti("MARGHERITA").getJSONArray("movimenti");
        assertEquals("V", figli.getJSONObject(1).getString("Tipo"));
        assertEquals(1, figli.getJSONObject(1).getDouble("Totale"), 0);
    }

    @Test
    public void commentiConPersonalizzato() throws Exception {
        apri("1234", 11);
        ordina("PIZZE", "PIZZA MARGHERITA");
        tocca("MARGHERITA");
        click("Commenti");
        aspetta(() -> findText("BEN COTTA") != null);
        click("BEN COTTA");
        clicId(R.id.btnPersonalizzato);
        ((TextView) vista(R.id.editDescrizioneCommento)).setText("senza sale");
        clicId(R.id.cSeleziona);
        // Comments are listed without the + of variants, and the custom text is upper-cased.
        assertEquals(Arrays.asList("2 x COPERTO", "1 x PIZZA MARGHERITA", "BEN COTTA", "SENZA SALE"), lista());
    }

    @Test
    public void modificaCoperti() throws Exception {
        apri("1234", 11);
        tocca("COPERTO");
        click("Modifica");
        // button2 takes the count from the 2 covers given at opening to 3.
        clicId(R.id.button2);
        clicId(R.id.copertoSeleziona);
        assertEquals(Arrays.asList("3 x COPERTO"), lista());
        assertEquals(3, trasmetti("COPERTO").getDouble("Qty"), 0);
    }

    @Test
    public void spostaInAltroTurno() throws Exception {
        apri("1234", 11);
        // dueTurni moves the carbonara to course 2, so it is listed after the tagliata and sent
        // with NTurno 2.
        dueTurni("CARBONARA");
        assertEquals(Arrays.asList("2 x COPERTO", "1 x TAGLIATA DI MANZO", "1 x SPAGHETTI CARBONARA"), lista());
        assertEquals(2, trasmetti("CARBONARA").getInt("NTurno"));
    }

    /** A waiter without the permissions is offered neither edit, delete, course move nor single send, nor the bill's reserved jobs. */
    @Test
    public void azioniSecondoIPermessi() throws Exception {
        // Table 12 is opened by the waiter with PIN 5678, whose permissions hide the restricted
        // entries.
        apri("5678", 12);
        ordina("CUCINA", "PRIMI", "SPAGHETTI CARBONARA");
        tocca("CARBONARA");
        for (String voce : new String[]{"Modifica", "Elimina", "Sposta turno", "Trasmetti"})
            assertNull(voce, findText(voce));
        assertTrue(findText("Varianti") != null && findText("Commenti") != null);
        // The options menu hides reprint, order cancel, price-list change and course advance, but
        // still offers printing a course.
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        for (int id : new int[]{R.id.action_ristampa, R.id.action_annulla_comanda, R.id.action_cambio_listino, R.id.action_avanza_turno})
            assertFalse(menu.findItem(id).isVisible());
        assertTrue(menu.findItem(R.id.action_stampa_turno).isVisible());
    }
}
