/*
 * Shared base for the app's screens that sets up the window, the logged-in waiter, the database
 * handler and the activation and configuration objects, and leaves view binding and back
 * navigation to subclasses. Subclasses must start through onCreate(Bundle, int), which sets the
 * layout before bindView. Both the back key and the toolbar's home button lead to goBack. The base
 * also owns one reusable progress dialog, starts the print and send workers for a table's bill,
 * and turns their numeric result codes into user messages through MessageController.
 */
package it.obvedor.wynote.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.ChooseInvio;
import it.obvedor.wynote.dialogs.custom.CustomOperationDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.interfaces.ITrasnferComplete;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Configuration;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.workers.operationtav.StampaComandaBluetoothWorker;
import it.obvedor.wynote.workers.operationtav.StampaMovimentiTrasmessiWorker;
import it.obvedor.wynote.workers.operationtav.TransferDataWorker;

import java.util.Map;

public abstract class BasicActivity extends AppCompatActivity {
    /**
     * Reloaded in onResume as well as onCreate, so values changed while another screen was in
     * front are picked up on return.
     */
    protected ActivationObject ao;
    protected Configuration configuration;
    /**
     * Read from the "SRZ_OBJ_CASSIERE" extra; createIntent passes it on so each following screen
     * gets the same waiter.
     */
    protected Cameriere cameriere;
    protected DBHandler dbHandler;
    /**
     * One dialog per activity, created on the first updateProgress and reused afterwards;
     * setProgress can swap in another.
     */
    protected CustomProgressDialog pd = null;

    abstract protected void bindView();

    abstract protected void goBack();

    protected void setProgress(CustomProgressDialog prog) {
        this.pd = prog;
    }

    /**
     * Only the first call's context builds the dialog; later calls change title and message of the
     * same instance and show it only when hidden, so repeated calls don't stack dialogs.
     */
    protected void updateProgress(Context ctx, String msg, String titolo) {
        if (pd == null)
            pd = new CustomProgressDialog(ctx);

        pd.setTitle(titolo);
        pd.setMessage(msg);
        if (!pd.isShowing())
            pd.show();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden; a dismiss failure is only
     * logged.
     */
    protected void closeProgress() {
        try {
            if (pd != null && pd.isShowing())
                pd.dismiss();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Same as the String version but with resource ids, and the order here is title then message,
     * the reverse of the other overload.
     */
    protected void updateProgress(Context act, int titolo, int msg) {
        if (pd == null)
            pd = new CustomProgressDialog(act);

        pd.setTitle(titolo);
        pd.setMessage(msg);
        if (!pd.isShowing())
            pd.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        configuration = WyNoteApp.getCf(this);
        ao = WyNoteApp.getAo(this);
    }

    /**
     * Subclasses call this overload from their own onCreate; the plain onCreate(Bundle) is not
     * overridden here.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutID) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // R.bool.isTablet is a resource value, so phones lock to portrait while tablets rotate
        // freely.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Null when the starting intent carried no waiter extra.
        cameriere = (Cameriere) getIntent().getSerializableExtra("SRZ_OBJ_CASSIERE");
        dbHandler = DBHandler.getInstance(this);

        ao = WyNoteApp.getAo(this);
        configuration = WyNoteApp.getCf(this);

        // The layout must be set before bindView, since its findViewById calls would otherwise
        // find nothing.
        setContentView(layoutID);
        bindView();

        // Layouts without an R.id.include view skip the inset handling.
        View toolBar = findViewById(R.id.include);
        // From API 34 on, the view is padded by the system bar insets on the left, right and
        // bottom, while the top padding stays 0.
        if (toolBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(toolBar, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
                // Returning the insets unconsumed lets other views still receive them.
                return insets;
            });
        }
    }

    protected Toolbar setToolBar(int titleRes, View.OnClickListener onClickListener) {
        return setToolBar(getString(titleRes), onClickListener);
    }

    protected Toolbar setToolBar(int titleRes) {
        return setToolBar(getString(titleRes));
    }

    protected Toolbar setToolBar(String titleRes) {
        return setToolBar(titleRes, null);
    }

    /**
     * All overloads end here. With no listener the toolbar shows the up arrow, handled as
     * android.R.id.home in onOptionsItemSelected; with a listener the arrow is hidden and taps on
     * the toolbar go to the listener. Returns null when the layout has no R.id.toolbar.
     */
    protected Toolbar setToolBar(String titleRes, View.OnClickListener onClickListener) {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(onClickListener == null);
                getSupportActionBar().setTitle(titleRes);
            }

            mToolbar.setOnClickListener(onClickListener);
        }
        return mToolbar;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After goBack the event still reaches super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every screen opened through this intent receives the current waiter under the same extra key
     * that onCreate reads.
     */
    protected Intent createIntent(Class<?> clazz) {
        Intent Zeta = new Intent(this, clazz);
        Zeta.putExtra("SRZ_OBJ_CASSIERE", cameriere);
        return Zeta;
    }

    /**
     * Sends and/or prints the bill nConto of the table as chosen in ChooseInvio; the outcome goes to
     * iTrasnferComplete.
     */
    protected void launchTrasferData(ChooseInvio.TipoInvio tipo, final Tavolo tag, int nConto, ITrasnferComplete iTrasnferComplete) {
        // The portable-printer choice asks which lines to print: "Tutti" passes true to
        // StampaComandaBluetoothWorker, while "Non stampati" or no selection passes false. This
        // path does not use nConto or iTrasnferComplete.
        if (tipo.equals(ChooseInvio.TipoInvio.STAMPAPORTATILE)) {
            final CustomOperationDialog portatile = new CustomOperationDialog(this, "Ricevuta comanda", "Stampa ricevuta portatile?");
            RadioGroup rg = new RadioGroup(this);
            final RadioButton rbtutti = new RadioButton(this);
            final RadioButton rbdanoss = new RadioButton(this);
            rbtutti.setText("Tutti");
            rbdanoss.setText("Non stampati");
            rg.addView(rbtutti, 0);
            rg.addView(rbdanoss, 1);
            portatile.setView(rg);
            // The radio buttons are read when "Stampa" is pressed, not when the dialog opens.
            portatile.setPositiveButton("Stampa", view -> new StampaComandaBluetoothWorker(this, rbtutti.isChecked(), tag, cameriere).execute());
            portatile.show();
        } else if (tipo.equals(ChooseInvio.TipoInvio.STAMPA)) {
            // nConto is not passed here. This worker and the one below run on the thread pool
            // executor, so they run in parallel with other AsyncTasks instead of queueing on the
            // serial one.
            new StampaMovimentiTrasmessiWorker(this,tag,cameriere.getId(),iTrasnferComplete).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Every other choice sends the bill; the boolean is true only for INVIAESTAMPA, so a
            // plain send passes false.
            new TransferDataWorker(this, tipo.equals(ChooseInvio.TipoInvio.INVIAESTAMPA), tag, nConto, cameriere.getId(), iTrasnferComplete).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The message for a send, print or cancellation that failed (ITrasnferComplete.ErrorCode).
     */
    protected void showTransferError(int code) {
        // Codes not listed, including 0, show nothing. Example: -14 shows the paper-or-cover text
        // as an error dialog.
        switch (code) {
            case -1:
                MessageController.generateMessage(this, cameriere, DialogType.ERROR, "Si è verificato un errore di autenticazione con il Server. Riprovare.", null);
                break;
            case -2:
                MessageController.generateMessage(this, cameriere, DialogType.ERROR, "Si è verificata una eccezione. Riprovare.", null);
                break;
            case -3:
                MessageController.generateMessage(this, cameriere, DialogType.ERROR, getString(R.string.conerr3), null);
                break;
            case -4:
                MessageController.generateMessage(this, cameriere, DialogType.ERROR, "Nessun centro di produzione selezionato.", null);
                break;
            case -19:
                MessageController.generateMessage(this, cameriere, DialogType.ERROR, getString(R.string.conerr1), null);
                break;
            case -20:
                MessageController.generateMessage(this, cameriere, DialogType.ERROR, "Nessun movimento sincronizzato associato alle stampanti selezionate.", null);
                break;
            case -6:
                MessageController.generateMessage(this, cameriere, DialogType.ERROR, "Si è verificato un errore generico. Riprovare.", null);
                break;
            case -14:
                MessageController.generateMessage(this, cameriere, DialogType.ERROR, "Carta esaurita o Cover aperta.", null);
                break;
            // -99999 is the only code shown as information rather than as an error.
            case -99999:
                MessageController.generateMessage(this, cameriere, DialogType.INFO, "Non sono presenti movimenti da inviare al Server!", null);
                break;
        }
    }

    /**
     * The message for the outcome of AvanzaTurnoWorker. A success with per-printer errors lists
     * them instead of the success message.
     */
    protected void showAvanzaTurnoResult(int result, Map<String, Integer> delStampanti) {
        // Codes not handled here show nothing. Result 0 with an empty map shows the success
        // message directly.
        switch (result) {
            case -1:
                MessageController.generateMessage(this, cameriere, DialogType.ERROR, "Errore di autenticazione con il Server. Riprovare.",null);
                break;
            case -2:
                MessageController.generateMessage(this, cameriere, DialogType.ERROR, "Si è verificata una eccezione. Riprovare.", null);
                break;
            case -3:
                MessageController.generateMessage(this, cameriere, DialogType.WARNING, "Verificare lo stato della stampante e riprovare.",null);
                break;
            case -4:
                MessageController.generateMessage(this, cameriere, DialogType.WARNING, "Nessuna stampante di comanda configurata. Riprovare.",null);
                break;
            case -6:
                MessageController.generateMessage(this, cameriere, DialogType.ERROR, "Si è verificato un errore. Riprovare.",null);
                break;
            case -14:
                MessageController.generateMessage(this, cameriere, DialogType.WARNING, "Carta esaurita o Cover aperta.",null);
                break;
            case 0: //Success
                // Example: {"Bar"=-4, "Cucina"=-3} yields the header, then "Cucina - Errore di
                // connessione. Verificare lo stato della stampante." and no success message.
                if (!delStampanti.isEmpty()) {
                    StringBuilder errorMessage = new StringBuilder();
                    for (Map.Entry<String, Integer> s : delStampanti.entrySet()) {
                        // Printers with code -4 are skipped. Any other code adds the printer
                        // name, after the header for the first, with a detail only for -2 and -3.
                        if (s.getValue() == -4) continue;
                        if (errorMessage.length() == 0)
                            errorMessage.append("Turno stampato correttamente ma si sono verificati i seguenti errori. \nStampante :\n ");
                        // Codes other than -2 and -3 add just the printer name, with no detail.
                        errorMessage.append(s.getKey());
                        switch (s.getValue()) {
                            case -2:
                                errorMessage.append(" - Errore Generico");
                                break;
                            case -3:
                                errorMessage.append(" - Errore di connessione. Verificare lo stato della stampante.");
                                break;
                        }
                        errorMessage.append("\n");
                    }
                    // If every printer had -4 the builder stays empty, so the success message is
                    // shown instead.
                    if (!errorMessage.toString().trim().isEmpty()) {
                        MessageController.generateMessage(this, cameriere, DialogType.ERROR, errorMessage.toString(),null);
                        return;
                    }
                    MessageController.generateMessage(this, cameriere, DialogType.SUCCESS, "Turno stampato correttamente!",null);
                    return;
                } else {
                    MessageController.generateMessage(this, cameriere, DialogType.SUCCESS, "Turno stampato correttamente!", null);
                }
                break;
        }
    }
}
