/*
 * Tests actions on a whole bill of the table order screen, built on the TavoloJobs helpers. Each
 * test opens a table through apri, orders lines, usually sends and prints them with inviaEStampa,
 * then picks an entry of the screen's options menu and answers its dialog. Checks look at three
 * places: the body of the request the cash server recorded, the lines the server printed, and the
 * list, total or course left on screen or the activity started next. Course, reprint and cancel
 * actions come after the send, since they work on what is already sent.
 */
package it.obvedor.wynote.tavolo;

import static it.obvedor.wynote.TestEnv.click;
import static it.obvedor.wynote.TestEnv.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.google.android.material.card.MaterialCardView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.obvedor.wynote.R;
import it.obvedor.wynote.activities.GestioneSaleActivity;
import it.obvedor.wynote.activities.TavoloActivity;
import it.obvedor.wynote.models.Tavolo;

/** Jobs on the whole bill: courses, reprint, cancelling the comanda, price list, legend, another bill. */
@RunWith(RobolectricTestRunner.class)
public class ComandaTavoloTest extends TavoloJobs {

    @Test
    public void ristampaTurno() throws Exception {
        apri("1234", 11);
        dueTurni("TAGLIATA");
        inviaEStampa();
        menu(R.id.action_stampa_turno);
        aspetta(() -> findText("TURNO 2") != null);
        click("TURNO 2");
        click("Stampa");
        // A reprint of course 2 sends NTurno 2 with Avanza false, prints a reprint header for the
        // kitchen, and leaves the screen on course 1.
        attendi("PRINTTURNO_MOBI_REQUEST", 0);
        JSONObject body = env.received("PRINTTURNO_MOBI_REQUEST").get(0);
        assertEquals(2, body.getInt("NTurno"));
        assertFalse(body.getBoolean("Avanza"));
        assertTrue(env.server.printed().contains("RISTAMPA TURNO 2 - CUCINA"));
        assertEquals("TURNO 1", testo(R.id.txtTurno));
    }

    @Test
    public void avanzaTurno() throws Exception {
        apri("1234", 11);
        dueTurni("TAGLIATA");
        inviaEStampa();
        menu(R.id.action_avanza_turno);
        // Advancing sends Avanza true, prints an advance header, and moves the screen's current
        // course to 2.
        attendi("PRINTTURNO_MOBI_REQUEST", 0);
        assertTrue(env.received("PRINTTURNO_MOBI_REQUEST").get(0).getBoolean("Avanza"));
        assertTrue(env.server.printed().contains("AVANTI TURNO 2 - CUCINA"));
        assertEquals("TURNO 2", testo(R.id.txtTurno));
    }

    @Test
    public void ristampaComanda() throws Exception {
        apri("1234", 11);
        ordina("CUCINA", "PRIMI", "SPAGHETTI CARBONARA");
        ordina("CUCINA", "PIZZE", "PIZZA DIAVOLA");
        inviaEStampa();
        // Once sent and printed every line carries <TS>; the legend test shows a sent, unprinted
        // line with <T> alone.
        assertEquals(Arrays.asList("2 x COPERTO <TS>", "1 x SPAGHETTI CARBONARA <TS>", "1 x PIZZA DIAVOLA <TS>"), lista());
        menu(R.id.action_ristampa);
        aspetta(() -> findText("PIZZERIA") != null);
        click("PIZZERIA");
        clicId(R.id.close_ok);
        attendi("RISTAMPACOMANDA_MOBI_REQUEST", 0);
        // Picking only PIZZERIA sends just its print id, 2, so the kitchen ticket is not
        // reprinted.
        assertEquals("[2]", env.received("RISTAMPACOMANDA_MOBI_REQUEST").get(0).getJSONArray("IdStpComande").toString());
        assertTrue(env.server.printed().contains("RISTAMPA COMANDA - PIZZERIA"));
        assertFalse(env.server.printed().contains("RISTAMPA COMANDA - CUCINA"));
    }

    @Test
    public void annullaComanda() throws Exception {
        apri("1234", 11);
        ordina("CUCINA", "PRIMI", "SPAGHETTI CARBONARA");
        inviaEStampa();
        menu(R.id.action_annulla_comanda);
        click("Annulla comanda");
        attendi("ANNULLA_MOBI_REQUEST", 0);
        // Cancelling sends print 1, prints a cancel ticket for the kitchen and empties the list.
        assertEquals(1, env.received("ANNULLA_MOBI_REQUEST").get(0).getInt("print"));
        assertTrue(env.server.printed().contains("ANNULLAMENTO COMANDA - CUCINA"));
        assertEquals(Arrays.asList(), lista());
        // The server asks to go back to the rooms once the message is gone.
        aspetta(screen::isFinishing);
        assertEquals(GestioneSaleActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cambioListino() throws Exception {
        apri("1234", 11);
        menu(R.id.action_cambio_listino);
        aspetta(() -> findText("LISTINO TERRAZZA") != null);
        click("LISTINO TERRAZZA");
        clicId(R.id.btConfirm);
        ordina("PIZZE", "PIZZA MARGHERITA");
        // The new line is priced on the chosen list, and its request carries IdListino 2.
        assertEquals("Totale: 11.15 €", testo(R.id.txtTotale));
        assertEquals(2, trasmetti("MARGHERITA").getInt("IdListino"));
    }

    /** The legend's swatches are the colours the list marks unsent lines and sent, unprinted ones with. */
    @Test
    public void legendaDeiColori() throws Exception {
        apri("1234", 11);
        ordina("CUCINA", "PRIMI", "SPAGHETTI CARBONARA");
        ordina("PENNE ARRABBIATA");
        trasmetti("PENNE");
        int nonInviata = marcatore(1), inviata = marcatore(2);
        assertEquals(Arrays.asList("2 x COPERTO", "1 x SPAGHETTI CARBONARA", "1 x PENNE ARRABBIATA <T>"), lista());
        menu(R.id.action_legenda);
        assertEquals(colore("Non trasmesso e non stampato"), nonInviata);
        assertEquals(colore("Trasmesso e non stampato"), inviata);
        assertNotNull(findText("Trasmesso e stampato"));
    }

    private int marcatore(int pos) {
        // getCurrent gives the drawable actually shown when the marker's background is a container
        // drawable.
        return ((ColorDrawable) riga(pos).findViewById(R.id.vSync).getBackground().getCurrent()).getColor();
    }

    private int colore(String voce) {
        // Each legend swatch is the card that is the first child of the layout holding its label.
        return ((MaterialCardView) ((ViewGroup) findText(voce).getParent()).getChildAt(0)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void cambiaConto() throws Exception {
        // Table 14 is rewritten with a second bill before opening, so the change-bill dialog can
        // offer CONTO 2.
        env.db.rewriteContiTavolo(14, 2, true);
        apri("1234", 14);
        menu(R.id.action_cambia_conto);
        aspetta(() -> findText("CONTO 2") != null);
        click("CONTO 2");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TavoloActivity.class.getName(), next.getComponent().getClassName());
        // The table screen reopens with bill 2 current, and this one finishes.
        assertEquals(2, ((Tavolo) next.getSerializableExtra("SRZ_OBJ_TAVOLO")).getCurrentConto().getConto());
        assertTrue(screen.isFinishing());
    }
}
