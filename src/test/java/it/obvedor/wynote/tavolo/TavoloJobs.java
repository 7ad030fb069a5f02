package it.obvedor.wynote.tavolo;

import static it.obvedor.wynote.TestEnv.click;
import static it.obvedor.wynote.TestEnv.findText;
import static it.obvedor.wynote.TestEnv.tap;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import it.obvedor.wynote.R;
import it.obvedor.wynote.TestEnv;
import it.obvedor.wynote.activities.TavoloActivity;
import it.obvedor.wynote.models.Tavolo;

/** What the order-screen jobs share: the stand-in's data synced as at login, the screen of a table, taps by text. */
abstract class TavoloJobs {
    @Rule
    public final TestEnv env = new TestEnv();
    TavoloActivity screen;

    @Before
    public void syncData() {
        TestEnv.sync();
    }

    /** The waiter of that PIN opens the table's first bill as the rooms screen does, and gives 2 covers when asked. */
    void apri(String pin, int idTavolo) {
        Tavolo tavolo = env.db.getTavoloById(idTavolo);
        tavolo.updateConto(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TavoloActivity.class)
                .putExtra("SRZ_OBJ_CASSIERE", env.db.getCameriereByPsw(pin)).putExtra("SRZ_OBJ_TAVOLO", tavolo);
        screen = Robolectric.buildActivity(TavoloActivity.class, intent).setup().get();
        TestEnv.waitFor(() -> findText("Inserimento COPERTO") != null);
        ((TextView) vista(R.id.txtNCoperti)).setText("2");
        clicId(R.id.copertoSeleziona);
    }

    /** Taps the categories of the path in the category bar (else the breadcrumb), then its last item among the products. */
    void ordina(String... path) {
        for (int i = 0; i < path.length; i++) {
            View v = findText(screen.findViewById(i < path.length - 1 ? R.id.llCategorie : R.id.tlProdotti), path[i], true);
            if (v == null && i < path.length - 1) v = findText(screen.findViewById(R.id.llHistory), path[i], true);
            assertNotNull("no button " + path[i], v);
            tap(v);
        }
    }

    /** A first and a second course: carbonara and tagliata ordered, then the line showing the text moved to course 2. */
    void dueTurni(String spostata) {
        ordina("CUCINA", "PRIMI", "SPAGHETTI CARBONARA");
        ordina("SECONDI", "TAGLIATA DI MANZO");
        tocca(spostata);
        click("Sposta turno");
        clicId(R.id.increase);
        clicId(R.id.apply);
    }

    /** Trasmetti on the line showing the text: it goes to the server alone, not printed. The line as sent. */
    JSONObject trasmetti(String riga) throws Exception {
        int n = env.received("PRINTDATA_MOBI_REQUEST").size();
        tocca(riga);
        click("Trasmetti");
        attendi("PRINTDATA_MOBI_REQUEST", n);
        return env.received("PRINTDATA_MOBI_REQUEST").get(n).getJSONArray("NewMovimenti").getJSONObject(0);
    }

    /** Invia, then "send all and print" in ChooseInvio. */
    void inviaEStampa() {
        int n = env.received("PRINTDATA_MOBI_REQUEST").size();
        clicId(R.id.btInvia);
        clicId(R.id.buttonStampa);
        attendi("PRINTDATA_MOBI_REQUEST", n);
    }

    /** An entry of the screen's options menu. */
    void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        idle();
    }

    /** The order list as shown: "qty x description", then " <T>" when sent, " <TS>" when sent and printed. */
    List<String> lista() {
        idle();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) screen.findViewById(R.id.listMovimenti)).getAdapter().getItemCount(); i++) {
            View r = riga(i), sync = r.findViewById(R.id.vSync);
            l.add((((TextView) r.findViewById(R.id.qty)).getText().toString() + ((TextView) r.findViewById(R.id.descrizione)).getText()).trim()
                    + (sync.isEnabled() ? sync.isHovered() ? " <TS>" : " <T>" : ""));
        }
        return l;
    }

    /** The list's line at that position, as the adapter draws it. */
    View riga(int pos) {
        RecyclerView rv = screen.findViewById(R.id.listMovimenti);
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, pos);
        return h.itemView;
    }

    String testo(int id) {
        return ((TextView) vista(id)).getText().toString();
    }

    /** Waits until the stand-in has one more request with that header and the screen is done with its answer. */
    void attendi(String header, int prima) {
        aspetta(() -> env.received(header).size() > prima && findText("Attendere") == null);
    }

    /** Waits for the condition, letting the clock run (some dialogs fill their lists after a delay). */
    static void aspetta(BooleanSupplier cond) {
        TestEnv.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        });
    }

    /** Taps the first line of the list that shows the text, which opens its actions. */
    void tocca(String text) {
        int pos = 0;
        for (List<String> l = lista(); !l.get(pos).contains(text); ) pos++;
        RecyclerView rv = screen.findViewById(R.id.listMovimenti);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        tap(rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.row));
    }

    /** Taps the view with that id in the row that shows the text (a button of a list item). */
    void clicInRiga(String text, int id) {
        View v = findText(text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        tap(v.findViewById(id));
    }

    void clicId(int id) {
        tap(vista(id));
    }

    /** The shown view with that id in the newest window that has one. */
    View vista(int id) {
        List<View> roots = TestEnv.windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        throw new AssertionError("no view " + id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
