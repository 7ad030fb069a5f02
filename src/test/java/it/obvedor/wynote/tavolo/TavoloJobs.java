package it.obvedor.wynote.tavolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import it.obvedor.wynote.R;
import it.obvedor.wynote.TestEnv;
import it.obvedor.wynote.activities.TavoloActivity;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.workers.SyncDataWorker;
import stubs.cashserver.CashServer;

/** What the order-screen jobs share: the stand-in's data synced as at login, the screen of a table, taps by text. */
abstract class TavoloJobs {
    CashServer server;
    DBHandler db;
    TavoloActivity screen;

    @Before
    public void syncData() throws Exception {
        server = CashServer.start();
        db = TestEnv.licensedOnStandIn();
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        int[] result = {1};
        new SyncDataWorker(login, (r, progress) -> {
            progress.dismiss();
            result[0] = r;
        }).execute();
        TestEnv.waitFor(() -> result[0] != 1);
        assertEquals(0, result[0]);
    }

    @After
    public void closeServer() throws Exception {
        server.close();
    }

    /** The waiter of that PIN opens the table's first bill as the rooms screen does, and gives 2 covers when asked. */
    void apri(String pin, int idTavolo) {
        Tavolo tavolo = db.getTavoloById(idTavolo);
        tavolo.updateConto(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TavoloActivity.class)
                .putExtra("SRZ_OBJ_CASSIERE", db.getCameriereByPsw(pin)).putExtra("SRZ_OBJ_TAVOLO", tavolo);
        screen = Robolectric.buildActivity(TavoloActivity.class, intent).setup().get();
        TestEnv.waitFor(() -> trova("Inserimento COPERTO") != null);
        ((TextView) vista(R.id.txtNCoperti)).setText("2");
        clicId(R.id.copertoSeleziona);
    }

    /** Taps the categories of the path in the category bar (else the breadcrumb), then its last item among the products. */
    void ordina(String... path) {
        for (int i = 0; i < path.length; i++) {
            View v = trova(screen.findViewById(i < path.length - 1 ? R.id.llCategorie : R.id.tlProdotti), path[i], true);
            if (v == null && i < path.length - 1) v = trova(screen.findViewById(R.id.llHistory), path[i], true);
            assertNotNull("no button " + path[i], v);
            tap(v);
        }
    }

    /** Trasmetti on the line showing the text: it goes to the server alone, not printed. The line as sent. */
    JSONObject trasmetti(String riga) throws Exception {
        int n = ricevuti("PRINTDATA_MOBI_REQUEST").size();
        tocca(riga);
        clic("Trasmetti");
        attendi("PRINTDATA_MOBI_REQUEST", n);
        return ricevuti("PRINTDATA_MOBI_REQUEST").get(n).getJSONArray("NewMovimenti").getJSONObject(0);
    }

    /** Invia, then "send all and print" in ChooseInvio. */
    void inviaEStampa() {
        int n = ricevuti("PRINTDATA_MOBI_REQUEST").size();
        clicId(R.id.btInvia);
        clicId(R.id.buttonStampa);
        attendi("PRINTDATA_MOBI_REQUEST", n);
    }

    /** An entry of the screen's options menu. */
    void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        idle();
    }

    /** Bodies of the requests the stand-in received with that header. */
    List<JSONObject> ricevuti(String header) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : server.received())
            if (r.optString("Header").equals(header)) l.add(r.optJSONObject("Body"));
        return l;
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
        aspetta(() -> ricevuti(header).size() > prima && trova("Attendere") == null);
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

    /** Taps the view showing that text in the newest window that has a tappable one (popup, dialog or screen). */
    void clic(String text) {
        View v = trova(text, true);
        assertNotNull("no view shows " + text, v);
        tap(v);
    }

    /** Taps the view with that id in the row that shows the text (a button of a list item). */
    void clicInRiga(String text, int id) {
        View v = trova(text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        tap(v.findViewById(id));
    }

    void clicId(int id) {
        tap(vista(id));
    }

    private static void tap(View v) {
        while (!v.hasOnClickListeners() && !(v instanceof CompoundButton)) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The shown view with that id in the newest window that has one. */
    View vista(int id) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        throw new AssertionError("no view " + id);
    }

    View trova(String text) {
        return trova(text, false);
    }

    private View trova(String text, boolean tappable) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = trova(roots.get(i), text, tappable);
            if (v != null) return v;
        }
        return null;
    }

    /** The first shown view with that text under v; with tappable, only one that a tap reaches. */
    private static View trova(View v, String text, boolean tappable) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()) && (!tappable || tappable(v))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = trova(((ViewGroup) v).getChildAt(i), text, tappable);
            if (f != null) return f;
        }
        return null;
    }

    private static boolean tappable(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent())
            if (((View) p).hasOnClickListeners() || p instanceof CompoundButton) return true;
        return false;
    }

    private List<View> roots() {
        return ((ShadowWindowManagerImpl) Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
