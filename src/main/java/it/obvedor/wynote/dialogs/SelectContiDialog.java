/*
 * Shows a table's accounts as a grid of cells and lets the user open one or advance its course.
 * ContiWorker is started shortly after onCreate and hands each Conto to the UI thread, which
 * builds a LinearTavolo cell wired to both listeners. A tap makes that account current on the
 * shared thisTavolo, opens TavoloActivity and finishes the host activity. A long press makes it
 * current and opens the quick-action menu, whose "Avanza Turno" entry runs a chain of checks
 * before UpdateActionItemAvanzaTurno starts an AvanzaTurnoWorker. A successful advance sets
 * aggiorna, which callers read through isAggiorna.
 */
package it.obvedor.wynote.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.activities.TavoloActivity;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.gui.LinearTavolo;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Configuration;
import it.obvedor.wynote.models.Conto;
import it.obvedor.wynote.models.Sala;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.workers.AvanzaTurnoWorker;

import java.util.Map;

public class SelectContiDialog extends BasicDialog {

    private final DBHandler dbHandler;
    private final Tavolo thisTavolo;
    private final Configuration configuration;
    /**
     * Stays null when the waiter may not advance courses or course handling is set per order, so
     * every use of it is null-checked.
     */
    private ActionItem actionItemAvanzaTurnoConti;
    private QuickAction quickActionTavoloConti;
    /**
     * Set to true only when an AvanzaTurnoWorker reports code 0.
     */
    private boolean aggiorna;

    private GridLayout gridConti;
    private ImageButton btnAnnulla;
    private final Cameriere cameriere;
    private AppCompatTextView txtTitle;

    private final View.OnLongClickListener contiLongClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Each cell must carry an Integer tag holding its account number, or this cast fails.
            int Conto = (Integer) v.getTag();
            Sala ThisSala = dbHandler.getSalaById(thisTavolo.getIdSala());
            // Selecting the account first matters, because the checks below read
            // thisTavolo.getCurrentConto() and the turn queries work on the current account.
            thisTavolo.updateConto(Conto);
            // The listener is replaced on every long press, so it always sees the Sala and account
            // of the latest press.
            quickActionTavoloConti.setOnActionItemClickListener((quickAction, pos, actionId) -> {
                // 77 = id della voce "Avanza Turno"
                if (actionId == 77) {
                    // Advancing is allowed only when no movements for this table, room and account
                    // are still waiting to be sent or printed.
                    if (!dbHandler.checkMovimentiRistoToTrasmitOrPrint(
                            thisTavolo.getId(),
                            ThisSala.getId(),
                            thisTavolo.getCurrentConto().getConto())) {

                        // With one course or none there is nothing to advance to, so the user is
                        // told and the dialog closes.
                        if (dbHandler.getTurniByTavoloAndSala(thisTavolo, false).size() > 1) {
                            int tmax = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);
                            int current = dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(thisTavolo);

                            // If the current course is already the highest one, there is no next
                            // course, so completion is reported instead.
                            if (current == tmax) {
                                MessageController.generateMessage(getMContext(), cameriere, DialogType.SUCCESS, "Avanzamento turni completato!", view -> dismiss());
                            } else {
                                // Only the call with true can launch the worker, and it needs a
                                // connection, so connectivity is checked first.
                                if (Utils.checkConnectivity(getMContext())) {
                                    UpdateActionItemAvanzaTurno(true, thisTavolo);
                                } else {
                                    MessageController.generateMessage(getMContext(), cameriere, DialogType.WARNING, getString(R.string.conerr3), null);
                                }
                            }
                        } else {
                            MessageController.generateMessage(getMContext(), cameriere, DialogType.INFO, "Non sono presenti turni!", view -> dismiss());
                        }
                    } else {
                        MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR, "Sono presenti dei movimenti non trasmessi.", null);
                    }
                }
            });

            // With false this only retitles the menu entry for the selected account and never
            // starts a worker.
            UpdateActionItemAvanzaTurno(false, thisTavolo);
            quickActionTavoloConti.show(v);

            // Consumed, so the release does not also deliver contiClickHandler.
            return true;
        }
    };

    private final View.OnClickListener contiClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int Conto = (Integer) v.getTag();
            thisTavolo.updateConto(Conto);
            Intent TavoloIntent = new Intent(getMContext(), TavoloActivity.class);
            TavoloIntent.putExtra("SRZ_OBJ_CASSIERE", cameriere);
            TavoloIntent.putExtra("SRZ_OBJ_TAVOLO", thisTavolo);
            // The waiter and table go along as serialized extras, and the cast below assumes the
            // dialog was built with an Activity context.
            getMContext().startActivity(TavoloIntent);
            ((Activity) getMContext()).finish();
        }
    };

    public SelectContiDialog(Context context, Tavolo tavolo, Cameriere mCameriere) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        thisTavolo = tavolo;
        aggiorna = false;
        cameriere = mCameriere;
        configuration = WyNoteApp.getCf(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The base onCreate must have bound the views by this point, since btnAnnulla and txtTitle
        // are used right after.
        super.onCreate(savedInstanceState, R.layout.dialog_select_conto);

        btnAnnulla.setOnClickListener(view -> SelectContiDialog.this.dismiss());

        quickActionTavoloConti = new QuickAction(getMContext(), 1);
        // The advance entry is added only when both conditions hold: the waiter may advance
        // courses and courses are not handled per order.
        if (cameriere.getAvanzaTurni()) {
            if (!configuration.isTurnoComanda()) {
                actionItemAvanzaTurnoConti = new ActionItem(77, "Avanza Turno", getResources().getDrawable(R.drawable.ic_turni, getContext().getTheme()));
                quickActionTavoloConti.addActionItem(actionItemAvanzaTurnoConti);
            }
        }

        txtTitle.setText("Conti Tavolo : " + thisTavolo.getDescrizione());

        // onPreExecute divides the grid's width, which stays 0 until layout has run, so the worker
        // starts after a short delay on the current thread's looper.
        new Handler().postDelayed(() -> new ContiWorker(getMContext()).execute(), 300);
    }

    @Override
    protected void bindView() {
        gridConti = findViewById(R.id.gridConti);
        btnAnnulla = findViewById(R.id.editAnnulla);
        txtTitle = findViewById(R.id.txtTitle);
    }

    /**
     * Reads the current, next and highest course for the table's current account. With cmd true
     * and current below the highest, it retitles the entry and launches the worker for nextTurno.
     * Otherwise it only sets the title to "Avanza Turno " plus nextTurno. Example: current 1, next
     * 2, highest 4 gives the title "Avanza Turno 3" and the worker gets course 2. Next 3, highest
     * 4 reaches the cap, so the title becomes "Avanza Turno 4".
     */
    private void UpdateActionItemAvanzaTurno(boolean cmd, Tavolo tavolo) {
        int currentTurno = dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(tavolo);
        int nextTurno = dbHandler.getNextTurnoByTavoloAndSalaAndNConto(tavolo, currentTurno);
        int maxDB = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(tavolo);

        if (currentTurno < maxDB && cmd) {
            String turno = nextTurno >= 1 ? "Avanza Turno " + (nextTurno + 1) : "Avanza Turno";
            if (nextTurno + 1 >= maxDB) {
                turno = "Avanza Turno " + maxDB;
            }
            if (actionItemAvanzaTurnoConti != null) {
                actionItemAvanzaTurnoConti.setTitle(turno);
                quickActionTavoloConti.setActionItemWithId(actionItemAvanzaTurnoConti);
            }
            // In this branch redraw runs even when the entry is null.
            quickActionTavoloConti.redraw();
            launcAvanzanzaTurno(getMContext(), nextTurno, tavolo);
        } else {
            String turno = "Avanza Turno " + nextTurno;
            if (actionItemAvanzaTurnoConti != null) {
                actionItemAvanzaTurnoConti.setTitle(turno);
                quickActionTavoloConti.setActionItemWithId(actionItemAvanzaTurnoConti);
                quickActionTavoloConti.redraw();
            }
        }

        // Whichever branch ran, pending advance records are deleted when the current account's
        // state is 0.
        if (tavolo.getCurrentContoStato() == 0) {
            dbHandler.deleteAvanzaTurni(tavolo);
        }
    }

    private void launcAvanzanzaTurno(final Context context, int turno, Tavolo tavolo) {
        // cmd is the worker's result code. Each handled failure code shows its message and
        // dismisses the dialog on close, and codes not listed show nothing.
        AvanzaTurnoWorker worker = new AvanzaTurnoWorker(context, tavolo, cameriere, turno, true, (cmd, error) -> {
            switch (cmd) {
                case -1:
                    MessageController.generateMessage(context, cameriere, DialogType.ERROR, "Errore di autenticazione con il Server. Riprovare.", v -> dismiss());
                    break;
                case -6:
                    MessageController.generateMessage(context, cameriere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", v -> dismiss());
                    break;
                case -2:
                    MessageController.generateMessage(context, cameriere, DialogType.ERROR, "Si è verificata una eccezione. Riprovare.", v -> dismiss());
                    break;
                case -3:
                    MessageController.generateMessage(context, cameriere, DialogType.WARNING, "Verificare lo stato della stampante e riprovare.", v -> dismiss());
                    break;
                case -14:
                    MessageController.generateMessage(context, cameriere, DialogType.WARNING, "Carta esaurita o Cover aperta.", v -> dismiss());
                    break;
                case -4:
                    MessageController.generateMessage(context, cameriere, DialogType.WARNING, "Nessuna stampante di comanda configurata. Riprovare.", v -> dismiss());
                    break;
                case 0:
                    aggiorna = true;
                    // Saves the new course before any message is shown. error maps a printer name
                    // to its own result code.
                    dbHandler.updateAvanzaTurnoByTavoloAndNConto(tavolo, turno);
                    if (!error.isEmpty()) {
                        StringBuilder msgBuilder = new StringBuilder();
                        for (Map.Entry mEntry : error.entrySet()) {
                            // Entries with -4 are left out. If every entry is -4, the builder
                            // stays empty and plain success is shown. Example: {P1: -3, P2: -4}
                            // reports only "P1 - Errore di connessione…".
                            if ((int) mEntry.getValue() != -4) {
                                if (msgBuilder.length() == 0)
                                    msgBuilder.append("Turno stampato correttamente ma si sono verificati i seguenti errori. \nStampante :\n");
                                msgBuilder.append((String) mEntry.getKey());
                                // Codes other than -3 and -2 add just the printer name with no
                                // detail.
                                switch ((int) mEntry.getValue()) {
                                    case -3:
                                        msgBuilder.append(" - Errore di connessione. Verificare lo stato della stampante.");
                                        break;
                                    case -2:
                                        msgBuilder.append(" - Errore Generico");
                                        break;
                                }
                                msgBuilder.append("\n");
                            }
                        }
                        if (!msgBuilder.toString().trim().isEmpty()) {
                            MessageController.generateMessage(context, cameriere, DialogType.ERROR, msgBuilder.toString(), v -> dismiss());
                        } else {
                            MessageController.generateMessage(context, cameriere, DialogType.SUCCESS, "Turno stampato correttamente!", v -> dismiss());
                        }
                    } else {
                        MessageController.generateMessage(context, cameriere, DialogType.SUCCESS, "Turno stampato correttamente!", v -> dismiss());
                    }
                    break;
            }
        });
        worker.execute();
    }

    public boolean isAggiorna() {
        return this.aggiorna;
    }

    /**
     * Fills gridConti. The grid uses 3 columns with size 12 on phones and 6 columns with size 16
     * on tablets.
     */
    private class ContiWorker extends AsyncTask<Void, Conto, Boolean> {

        private final Context mContext;
        private int k = 3;
        private int size = 12;
        private int dimension;
        private CustomProgressDialog pd;

        public ContiWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            this.pd = new CustomProgressDialog(this.mContext);
            this.pd.setTitle("Attendere");
            this.pd.setMessage("Caricamento in corso...");
            this.pd.show();

            if (this.mContext.getResources().getBoolean(R.bool.isTablet)) {
                this.k = 6;
                this.size = 16;
            }

            gridConti.setColumnCount(k);
            // Cell width is the grid width split evenly, for example a 900 px grid with k = 3
            // gives 300 px cells.
            this.dimension = gridConti.getWidth() / k;
        }

        @Override
        protected void onProgressUpdate(Conto... values) {
            // Views can only be built on the UI thread, so the background loop just publishes each
            // Conto and the cells are built here, one per call.
            LinearTavolo lt = new LinearTavolo(this.mContext, cameriere, dbHandler, thisTavolo, this.dimension, values[0], this.size, configuration.isTurnoComanda());
            lt.setOnClickListener(contiClickHandler);
            lt.setOnLongClickListener(contiLongClickHandler);
            gridConti.addView(lt);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                for (Conto c : thisTavolo.getConti()) {
                    this.publishProgress(c);
                }
                return true;
            } catch (Exception e) {
                // On failure the cells published so far stay in the grid, and the result is
                // ignored by onPostExecute.
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Errors while closing the progress dialog are logged instead of thrown.
                if (this.pd != null && this.pd.isShowing())
                    this.pd.dismiss();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}
