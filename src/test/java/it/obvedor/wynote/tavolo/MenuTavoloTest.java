/*
 * Tests menu products on the order screen: each test opens a table through apri, orders a menu
 * product, then walks the menu dialog by tapping visible texts. Dialog content appears after a
 * delay, so taps go through scegli or an explicit aspetta before click. Results are read from the
 * order list, where items of a menu show with a leading star, comments on their own line and
 * variants with "+", and from the request trasmetti returns, whose movimenti nest the menu's items
 * with their totals and flags. Limits per section are checked through the message dialog the menu
 * shows.
 */
package it.obvedor.wynote.tavolo;

import static it.obvedor.wynote.TestEnv.click;
import static it.obvedor.wynote.TestEnv.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.obvedor.wynote.R;

/** Menu products on the order screen: guided, exploded and fraction menus, and a menu line taken again. */
@RunWith(RobolectricTestRunner.class)
public class MenuTavoloTest extends TavoloJobs {

    /** Taps a card, section or row of the open menu dialog once its delayed content is there. */
    private void scegli(String testo) {
        aspetta(() -> findText(testo) != null);
        click(testo);
    }

    /** A half of each pizza, the first with a variant. */
    private void mezzaEMezza() {
        ordina("PIZZE", "PIZZA MEZZA E MEZZA");
        // The title alone is not enough: the test also waits until the "Attendere" loading text is
        // gone before tapping.
        aspetta(() -> findText("Inserisci : PIZZA MEZZA E MEZZA") != null && findText("Attendere") == null);
        click("1/2");
        click("PIZZA MARGHERITA");
        click("PIZZA DIAVOLA");
        // The chosen half is listed with a "1\2" prefix; tapping it selects it, so its Varianti
        // apply to that half only.
        click("1\\2 PIZZA MARGHERITA");
        click("Varianti");
        aspetta(() -> findText("MOZZARELLA") != null);
        // The variant is added with the positive button in the MOZZARELLA row, then inserted and
        // the whole pizza confirmed.
        clicInRiga("MOZZARELLA", R.id.btPositive);
        clicId(R.id.btnInserisci);
        clicId(R.id.seleziona);
    }

    /** An item with a comment, one with a surcharge, and a product taken as an extra of its section, then as a plain one. */
    @Test
    public void menuGuidato() throws Exception {
        apri("1234", 13);
        ordina("MENU", "MENU PRANZO");
        scegli("SPAGHETTI CARBONARA");
        scegli("Spaghetti carbonara");
        click("Commenti");
        scegli("BEN COTTA");
        clicId(R.id.btnInserisci);
        scegli("SECONDO");
        scegli("TAGLIATA DI MANZO");
        scegli("BEVANDA");
        ((View) findText("BEVANDA").getParent()).performLongClick();
        scegli("Birra media");
        clicId(R.id.apply);
        scegli("BIRRA MEDIA");
        clicId(R.id.btSave);
        assertEquals(Arrays.asList("2 x COPERTO", "1 x MENU PRANZO", "1 x *SPAGHETTI CARBONARA", "BEN COTTA", "1 x *TAGLIATA DI MANZO",
                "1 x *BIRRA MEDIA", "1 x *BIRRA MEDIA"), lista());
        JSONArray righe = trasmetti("MENU PRANZO").getJSONArray("movimenti");
        // The comment is nested in the movimenti of the first item rather than listed as an item
        // of its own.
        assertEquals("BEN COTTA", righe.getJSONObject(0).getJSONArray("movimenti").getJSONObject(0).getString("Descrizione"));
        // The second item carries a total of 3, the extra beer 5 with ExtraMenu 1, and the plain
        // beer 1 with ExtraMenu 0.
        assertEquals(3, righe.getJSONObject(1).getDouble("Totale"), 0);
        assertEquals(1, righe.getJSONObject(2).getInt("ExtraMenu"));
        assertEquals(5, righe.getJSONObject(2).getDouble("Totale"), 0);
        assertEquals(0, righe.getJSONObject(3).getInt("ExtraMenu"));
        assertEquals(1, righe.getJSONObject(3).getDouble("Totale"), 0);
    }

    @Test
    public void menuEsploso() throws Exception {
        apri("1234", 13);
        ordina("MENU", "MENU PIZZA");
        aspetta(() -> findText("Esplosione menu") != null);
        click("PIZZA MARGHERITA");
        click("Commento");
        scegli("BEN COTTA");
        clicId(R.id.btnInserisci);
        click("CAFFE'");
        // CAFFE' is deleted and confirmed, so only two items are sent, and exploded items are
        // listed without a quantity.
        click("Elimina");
        click("Conferma");
        clicId(R.id.btConferma);
        assertEquals(Arrays.asList("2 x COPERTO", "1 x MENU PIZZA", "*PIZZA MARGHERITA", "BEN COTTA", "*ACQUA NATURALE 0.5L"), lista());
        assertEquals(2, trasmetti("MENU PIZZA").getJSONArray("movimenti").length());
    }

    @Test
    public void menuFrazionato() throws Exception {
        apri("1234", 13);
        mezzaEMezza();
        assertEquals(Arrays.asList("2 x COPERTO", "1 x PIZZA MEZZA E MEZZA", "*1\\2 PIZZA MARGHERITA", "+ MOZZARELLA", "*1\\2 PIZZA DIAVOLA"), lista());
        JSONObject testa = trasmetti("MEZZA E MEZZA");
        // The menu header is sent with IdSezione -2, and its two halves are nested in movimenti.
        assertEquals(-2, testa.getInt("IdSezione"));
        assertEquals(2, testa.getJSONArray("movimenti").length());
    }

    @Test
    public void modificaMenuGuidato() throws Exception {
        apri("1234", 13);
        ordina("MENU", "MENU PRANZO");
        scegli("SPAGHETTI CARBONARA");
        scegli("SECONDO");
        scegli("PIZZA MARGHERITA");
        clicId(R.id.btSave);
        tocca("MENU PRANZO");
        // Touching the menu line and choosing Modifica reopens the guided dialog on the saved
        // choices, where the first course is replaced.
        click("Modifica");
        scegli("Spaghetti carbonara");
        click("Elimina");
        scegli("PENNE ARRABBIATA");
        clicId(R.id.btSave);
        assertEquals(Arrays.asList("2 x COPERTO", "1 x MENU PRANZO", "1 x *PIZZA MARGHERITA", "1 x *PENNE ARRABBIATA"), lista());
    }

    /** A half taken out of the menu leaves the bill with its variant. */
    @Test
    public void modificaMenuFrazionato() throws Exception {
        apri("1234", 13);
        mezzaEMezza();
        // The total is 12.00 with the variant on the margherita half and 11.00 after that half is
        // replaced by a second diavola.
        assertEquals("Totale: 12.00 €", testo(R.id.txtTotale));
        tocca("MEZZA E MEZZA");
        click("Modifica");
        aspetta(() -> findText("Modifica : PIZZA MEZZA E MEZZA") != null && findText("Attendere") == null);
        // The remove icon is in the margherita half's row, and "Sono sicuro" confirms the removal.
        clicInRiga("1\\2 PIZZA MARGHERITA", R.id.imgRemove);
        click("Sono sicuro");
        click("1/2");
        click("PIZZA DIAVOLA");
        clicId(R.id.seleziona);
        assertEquals(Arrays.asList("2 x COPERTO", "1 x PIZZA MEZZA E MEZZA", "*1\\2 PIZZA DIAVOLA", "*1\\2 PIZZA DIAVOLA"), lista());
        assertEquals("Totale: 11.00 €", testo(R.id.txtTotale));
    }

    /** A section takes no more than its maximum, and the menu is not saved while a section lacks its minimum. */
    @Test
    public void minimoEMassimoPerSezione() throws Exception {
        apri("1234", 13);
        ordina("MENU", "MENU PRANZO");
        scegli("SPAGHETTI CARBONARA");
        scegli("PENNE ARRABBIATA");
        // PRIMO allows one choice, so the second pick is refused with a message giving the
        // maximum.
        assertEquals("Per la sezione PRIMO è stato raggiunto il numero massimo di selezioni effettuabili :\n1", testo(R.id.textDialog));
        clicId(R.id.btndialog);
        clicId(R.id.btSave);
        // Saving is refused while SECONDO lacks its minimum; the dialog stays open and nothing but
        // the cover charge is in the list.
        assertEquals("Selezionare i prodotti per le seguenti sezioni :\nSECONDO", testo(R.id.textDialog));
        clicId(R.id.btndialog);
        assertNotNull(findText("Spaghetti carbonara"));
        assertEquals(Arrays.asList("2 x COPERTO"), lista());
    }
}
