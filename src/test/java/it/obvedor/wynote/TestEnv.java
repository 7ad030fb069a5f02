package it.obvedor.wynote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.evalue.VersioneType;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.LicenceObject;
import stubs.cashserver.CashServer;

/** What the jobs' tests share: a device past activation, and waiting for background workers. */
public final class TestEnv {
    private TestEnv() {
    }

    /**
     * The state activation and server search leave behind: a licence row (put in by the test, no key is made)
     * with the edition activation stores (VERSIONE: PRO, as the stand-in answers) and the cash-server stand-in
     * chosen as server.
     */
    public static DBHandler licensedOnStandIn() {
        Application app = RuntimeEnvironment.getApplication();
        DBHandler db = DBHandler.getInstance(app);
        db.newLicence(new LicenceObject("TEST", "A1B2C3D4E5F6"), false);
        Utils.SavePreference("VERSIONE", VersioneType.PRO.ordinal(), app);
        db.newActivationObject(new ActivationObject(CashServer.HOST));
        WyNoteApp.resetAo(app);
        return db;
    }

    /** Runs the main looper until the condition holds: workers hand their results to it from the background. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view under root that shows text (dialogs' code-built buttons and menus have no id), or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Clicks what shows text: the view, or the nearest parent that takes clicks (e.g. a QuickAction item). */
    public static void click(View root, String text) {
        View view = findText(root, text);
        if (view == null) fail("not shown: " + text);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }
}
