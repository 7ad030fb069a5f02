/*
 * Shows the restaurant's rooms as a strip of buttons and the tables of the selected room as a
 * grid, and runs table operations from a per-table long-press menu or from a toolbar functions
 * menu. A mode value (FUNCTIONS) and a step counter (click) decide what a plain tap on a table
 * does: open it, or act as the source or destination of a move, merge, empty or split. Operation
 * workers report back through one shared callback, which resets the mode and calls updateTavoli.
 * updateTavoli syncs through a worker and then reloads either every room, which chains into
 * loading the tables of the working room, or just one room's tables.
 */
package it.obvedor.wynote.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.gridlayout.widget.GridLayout;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.dialogs.ChooseInvio;
import it.obvedor.wynote.dialogs.ConfigurationInfoDialog;
import it.obvedor.wynote.dialogs.DividiTavoloDialog;
import it.obvedor.wynote.dialogs.MessageDialog;
import it.obvedor.wynote.dialogs.SelectContiDialog;
import it.obvedor.wynote.dialogs.SvuotaTabelleDialog;
import it.obvedor.wynote.dialogs.configuration.pos.PosCfListDialog;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.dialogs.custom.CustomOperationDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.evalue.VersioneType;
import it.obvedor.wynote.gui.LinearTavolo;
import it.obvedor.wynote.gui.SaleButton;
import it.obvedor.wynote.interfaces.IOperationTavolo;
import it.obvedor.wynote.interfaces.ISyncResult;
import it.obvedor.wynote.interfaces.ITrasnferComplete;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.Sala;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.workers.AvanzaTurnoWorker;
import it.obvedor.wynote.workers.CheckUpdates;
import it.obvedor.wynote.workers.SyncDataWorker;
import it.obvedor.wynote.workers.operationsale.DividiTavoloWorker;
import it.obvedor.wynote.workers.operationsale.SpostaTavoloWorker;
import it.obvedor.wynote.workers.operationsale.SvuotaTavoloWorker;
import it.obvedor.wynote.workers.operationsale.UnisciTavoloWorker;
import it.obvedor.wynote.workers.operationsale.UpdateNomeTavoloWorker;
import it.obvedor.wynote.workers.operationsale.UpdateTavoliWorker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lays the room and table views out at runtime and keeps the selection state for two-step
 * operations in fields shared by the tap handler, the long-press handler and the functions menu.
 */
public class GestioneSaleActivity extends BasicActivity {

    /**
     * quickActionTavolo is rebuilt on every long press, so its items always follow the current
     * permissions and table state. functionsQuickAction is built once in onCreate.
     */
    private QuickAction quickActionTavolo, functionsQuickAction;
    private GridLayout gridLayout;
    private LinearLayout saleLayout;
    private Toolbar toolbar;
    /**
     * Room whose tables the grid shows. It is set by a room button, by SaleLoaderWorker when a
     * room matches the saved ULTIMA_SALA id, or else falls back to the first room.
     * iTrasnferComplete and launcAvanzanzaTurno dereference it.
     */
    private Sala workingSala;
    private ArrayList<Sala> saleArray;
    /**
     * Tables picked across two taps during a move or merge. resetFunciton clears them.
     */
    private Tavolo tavoloDestinazione, tavoloSorgente;
    /**
     * click is the step of a two-step operation: 0 idle, 1 waiting for the source table, 2 waiting
     * for the destination. FUNCTIONS is the tap mode: 0 opens the table, 1 empty, 2 split, 3
     * merge, 5 move. Menu item ids do not match these values; for example, functions item 7 sets
     * mode 3.
     */
    private int click, FUNCTIONS;
    /**
     * Holds the "Avanza Turno" item last created in the long-press menu. It stays null until one
     * is created, and UpdateActionItemAvanzaTurno only retitles it when it is non-null.
     */
    private ActionItem actionItemAvanzaTurno;
    /**
     * Read by iSyncResult to choose between reporting the sync result and silently reloading the
     * rooms. launchResyncData sets it before every sync.
     */
    private boolean withMessage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_gestione_sale);
        // Phones are locked to a fixed orientation. Tablets may rotate, and TavoliLoaderWorker
        // then uses 8 grid columns in landscape instead of 5.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        saleArray = new ArrayList<>();
        // Puts the tap mode in its idle state, so the first tap on a table opens it.
        resetFunciton(); //reset
        //Quick Action Funzioni
        setFunctionsQuickAction(); //setta il quickAction funzioni
        // Runs the first refresh 600 ms after creation. Passing 0 makes updateTavoli reload every
        // room and then the working room's tables.
        new Handler().postDelayed(() -> updateTavoli(0), 600); //Avvia il sync
    }

    @Override
    protected void bindView() {
        // gridTable holds one LinearTavolo per table; saleLayout holds one SaleButton per room.
        gridLayout = findViewById(R.id.gridTable);
        saleLayout = findViewById(R.id.saleLayout);
    }

    /**
     * Builds a new menu for the long-pressed table, adding only the items the waiter is allowed to
     * use. Action ids are: 1 empty, 2 split, 3 move, 4 merge, 6 temporary name, 8 print order, 77
     * advance turn. The click listener is attached before the items are added, and it captures the
     * pressed table.
     */
    private final View.OnLongClickListener tavoliLongClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            // The view's tag is expected to be the Tavolo it shows; the cast fails otherwise.
            final Tavolo tag = (Tavolo) v.getTag();
            // Looked up once per long press. Only action 77 uses it, for the room id.
            final Sala salaById = dbHandler.getSalaById(tag.getIdSala());
            //Menu per i tavoli
            quickActionTavolo = new QuickAction(GestioneSaleActivity.this, 1);
            quickActionTavolo.setOnActionItemClickListener((quickAction, pos, actionId) -> {
                switch (actionId) {
                    case 1:
                        SvuotaTavolo(tag);
                        break;
                    case 2:
                        DividiTavolo(tag);
                        break;
                    case 3:
                        // Starting a move from the menu sets move mode with click 1. SpostaTavolo
                        // then records this table as the source and moves click to 2, so the next
                        // grid tap is handled as the destination.
                        FUNCTIONS = 5;
                        click = 1;
                        SpostaTavolo(tag);
                        break;
                    case 4:
                        // Same pattern as the move: merge mode 3 with this table as source, and
                        // the next tap is the destination.
                        FUNCTIONS = 3;
                        click = 1;
                        UnisciTavolo(tag);
                        break;
                    case 6:
                        UpdateNomeTavolo(tag);
                        break;
                    case 8:
                        // Printing needs a network connection; without one, an error is shown and
                        // nothing is sent.
                        if(!Utils.checkConnectivity(GestioneSaleActivity.this)) {
                            MessageController.generateMessage(GestioneSaleActivity.this,cameriere, DialogType.ERROR,getString(R.string.conerr3),null);
                            break;
                        }
                        // When the waiter neither sends without printing nor prints over
                        // Bluetooth, the order is sent and printed at once for conto 1, with no
                        // choice dialog.
                        if (!cameriere.getInviaSenzaStampare() && !cameriere.getStampaBluetooth()) {
                            launchTrasferData(ChooseInvio.TipoInvio.INVIAESTAMPA, tag, 1, iTrasnferComplete);
                        } else {
                            // msgp tells whether conto 1 has movements to transmit; msnp tells
                            // whether it has movements that only need printing. Both feed the
                            // ChooseInvio dialog.
                            boolean msgp = dbHandler.checkMovimentiRistoToTrasmit(tag.getId(), tag.getIdSala(), 1);
                            boolean msnp = dbHandler.checkMovimentiRistoOnlyToPrint(tag.getId(), tag.getIdSala(), 1);
                            // Stops when there is nothing to send or print, unless Bluetooth
                            // printing is on. The return leaves the listener without showing the
                            // menu again.
                            if (!msgp && !msnp && !cameriere.getStampaBluetooth()) {
                                MessageController.generateMessage(GestioneSaleActivity.this,cameriere,DialogType.INFO,"Nessun movimento da trasmettere",null);
                                return;
                            }
                            // -1 means no starting turn. With per-order turns and more than one
                            // turn, printing starts after the last printed turn: if turn 2 was
                            // printed last, startPrint is 3.
                            int startPrint = -1;
                            if (configuration.isTurnoComanda() && dbHandler.getTurniByTavoloAndSala(tag, false).size() > 1) {
                                startPrint = dbHandler.lastTurnoPrinted(tag.getId(), tag.getIdSala(), 1) + 1;
                            }
                            final ChooseInvio invio = new ChooseInvio(GestioneSaleActivity.this, cameriere,msnp,startPrint,msgp);
                            // The send runs only after the dialog closes. The choice is read then,
                            // and ANNULLA cancels it.
                            invio.setOnDismissListener(dialog -> {
                                ChooseInvio.TipoInvio tipo = invio.getTipo();
                                if (tipo.equals(ChooseInvio.TipoInvio.ANNULLA))
                                    return;
                                launchTrasferData(tipo, tag, 1, iTrasnferComplete);
                            });
                            invio.show();
                        }
                        break;
                    case 77:
                        // Turns cannot advance while the table's current conto still has movements
                        // to transmit or print.
                        if (dbHandler.checkMovimentiRistoToTrasmitOrPrint(tag.getId(), salaById.getId(), tag.getCurrentConto().getConto())) {
                            MessageController.generateMessage(GestioneSaleActivity.this, cameriere, DialogType.INFO, "Sono presenti dei movimenti non trasmessi.", null);
                            return;
                        }
                        // Advancing needs at least two turns. When the current turn is already the
                        // last one, the method reports completion instead of advancing.
                        if (dbHandler.getTurniByTavoloAndSala(tag, false).size() > 1) {
                            int lastTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(tag);
                            int currentTurno = dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(tag);
                            if (currentTurno == lastTurno) {
                                MessageController.generateMessage(GestioneSaleActivity.this, cameriere, DialogType.SUCCESS, "Avanzamento turni completato!", null);
                                return;
                            }
                            // The connectivity check comes after the turn checks, so "nothing to
                            // do" messages still appear offline.
                            if (!Utils.checkConnectivity(GestioneSaleActivity.this)) {
                                MessageController.generateMessage(GestioneSaleActivity.this,cameriere,DialogType.WARNING,getString(R.string.conerr3),null);
                                return;
                            }
                            //Print
                            UpdateActionItemAvanzaTurno(true, tag);
                        } else {
                            MessageController.generateMessage(GestioneSaleActivity.this, cameriere, DialogType.INFO, "Non sono presenti turni!", null);
                        }
                        break;
                }
            });

            // Temporary naming and order printing are offered only for single-conto tables. Print
            // appears when Bluetooth printing is on or when conto 1 has movements to transmit or
            // print.
            if(tag.numConti() == 1) {
                quickActionTavolo.addActionItem(new ActionItem(6, "Descrizione temporanea", getResources().getDrawable(R.drawable.ic_edit_n, getTheme())));
                boolean checkMovimentiRistoToTrasmitOrPrint = dbHandler.checkMovimentiRistoToTrasmitOrPrint(tag.getId(),
                        tag.getIdSala(), 1);
                if (cameriere.getStampaBluetooth() || checkMovimentiRistoToTrasmitOrPrint)
                    quickActionTavolo.addActionItem(new ActionItem(8, "Stampa comanda", getResources().getDrawable(R.drawable.ic_print_comanda, getTheme())));
            }
            if (cameriere.getAbilitatoSvuotaTavoli())
                quickActionTavolo.addActionItem(new ActionItem(1, "Svuota Tavolo", getResources().getDrawable(R.drawable.ic_delete_table, getTheme())));
            if (cameriere.getAbilitatoDividiTavoli())
                quickActionTavolo.addActionItem(new ActionItem(2, "Dividi Tavolo", getResources().getDrawable(R.drawable.ic_split, getTheme())));
            if (cameriere.getAbilitatoSpostaTavoli())
                quickActionTavolo.addActionItem(new ActionItem(3, "Sposta Tavolo", getResources().getDrawable(R.drawable.ic_move, getTheme())));
            if (cameriere.getAbilitatoUnisciTavoli())
                quickActionTavolo.addActionItem(new ActionItem(4, "Unisci Tavolo", getResources().getDrawable(R.drawable.ic_merge, getTheme())));
            // Advance turn is offered only for single-conto tables when turns are not per order.
            // Its title is computed right away, with print=false, so no worker runs yet.
            if (cameriere.getAvanzaTurni()) {
                if (tag.numConti() == 1) {
                    if (!configuration.isTurnoComanda()) {
                        actionItemAvanzaTurno = new ActionItem(77, "Avanza Turno", getResources().getDrawable(R.drawable.ic_turni, getTheme()));
                        quickActionTavolo.addActionItem(actionItemAvanzaTurno);
                        UpdateActionItemAvanzaTurno(false, tag);
                    }
                }
            }
            // The menu is anchored to the pressed table view. Returning true consumes the long
            // press.
            quickActionTavolo.show(v);
            return true;
        }
    };

    /**
     * Reads the current, next and last turn of the table. With print=true and current < last, it
     * retitles the menu item and starts AvanzaTurnoWorker with nextTurno. Example: current 1, next
     * 2, last 4 gives "Avanza Turno 3"; next 3, last 4 gives 3+1 >= 4, so "Avanza Turno 4".
     * Otherwise the title is only set to "Avanza Turno " plus nextTurno.
     */
    private void UpdateActionItemAvanzaTurno(boolean print, Tavolo tag) {
        int currentTurno = dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(tag);
        int nextTurno = dbHandler.getNextTurnoByTavoloAndSalaAndNConto(tag, currentTurno);
        int lastTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(tag);
        if ((currentTurno < lastTurno) && print) {
            String _title = "Avanza Turno";
            if(nextTurno >= 1) _title += " " + (nextTurno+1);
            if (nextTurno + 1 >= lastTurno) {
                _title = "Avanza Turno " + (lastTurno);
            }
            if (actionItemAvanzaTurno != null) {
                actionItemAvanzaTurno.setTitle(_title);
                quickActionTavolo.setActionItemWithId(actionItemAvanzaTurno);
                quickActionTavolo.redraw();
            }
            launcAvanzanzaTurno(this, nextTurno, tag);
        } else {
            String _title = "Avanza Turno " + (nextTurno);
            if (actionItemAvanzaTurno != null) {
                actionItemAvanzaTurno.setTitle(_title);
                quickActionTavolo.setActionItemWithId(actionItemAvanzaTurno);
                quickActionTavolo.redraw();
            }
        }
        // Runs after either branch. For a table whose state is 0, its stored advance-turn rows are
        // deleted.
        if (tag.getStatoTavolo() == 0) {
            dbHandler.deleteAvanzaTurni(tag);
        }
    }

    /**
     * Callback for launchTrasferData. On success it refreshes the working room's tables, then
     * shows the returned message. Error codes go to showTransferError.
     */
    private final ITrasnferComplete iTrasnferComplete = new ITrasnferComplete() {
        @Override
        public void Success(DialogType result, String message, boolean toHome) {
            updateTavoli(workingSala.getId());
            MessageController.generateMessage(GestioneSaleActivity.this, cameriere, result, message,null);
        }

        @Override
        public void ErrorCode(int code) {
            showTransferError(code);
        }
    };

    /**
     * Handles a plain tap on a table. It briefly dims the view, blocks tables opened by other
     * users unless the waiter is allowed to handle them, then dispatches by FUNCTIONS. In mode 0
     * it opens the table, or asks which conto to open.
     */
    private final View.OnClickListener tavoliClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                RelativeLayout ril = (RelativeLayout) v;
                if (ril.getTag() instanceof Tavolo) {
                    // Sets alpha to 0.7, waits 150 ms on the calling thread, then restores full
                    // opacity.
                    ril.setAlpha(0.7f);
                    Thread.sleep(150);
                    ril.setAlpha(1f);
                    Tavolo tagTavolo = (Tavolo) ril.getTag();
                    boolean hob = false;
                    // A merged table is checked through the table it was merged into, so ownership
                    // follows the merge target.
                    if (tagTavolo.getIdUnitoDestinatario() != 0) {
                        hob = dbHandler.handledByOtherUser(cameriere.getId(), tagTavolo.getIdUnitoDestinatario(), tagTavolo.getIdSala());
                    } else
                        hob = dbHandler.handledByOtherUser(cameriere.getId(), tagTavolo.getId(), tagTavolo.getIdSala());
                    if (hob && !cameriere.getAbilitatoAltriTavoli()) {
                        MessageController.generateMessage(GestioneSaleActivity.this, cameriere, DialogType.INFO, "Utente non abilitato a gestire tavoli aperti da altri utenti.",null);
                        return;
                    }
                    // Any mode other than 1, 5, 3 or 2 falls through to opening the table.
                    if (FUNCTIONS == 1)
                        SvuotaTavolo(tagTavolo);
                    else if (FUNCTIONS == 5)
                        SpostaTavolo(tagTavolo);
                    else if (FUNCTIONS == 3)
                        UnisciTavolo(tagTavolo);
                    else if (FUNCTIONS == 2)
                        DividiTavolo(tagTavolo);
                    else {
                        if(tagTavolo.numConti() == 1) {
                            Intent intent = createIntent(TavoloActivity.class);
                            // For a merged table, the table it was merged into is opened instead.
                            // This screen finishes after starting TavoloActivity.
                            if (tagTavolo.getIdUnitoDestinatario() == 0) {
                                intent.putExtra("SRZ_OBJ_TAVOLO", tagTavolo);
                            } else {
                                intent.putExtra("SRZ_OBJ_TAVOLO", dbHandler.getTavoloById(tagTavolo.getIdUnitoDestinatario()));
                            }
                            startActivity(intent);
                            finish();
                        }else{
                            final SelectContiDialog selCont = new SelectContiDialog(GestioneSaleActivity.this,tagTavolo,cameriere);
                            selCont.setOnDismissListener(dialog -> {
                                // The grid of the tapped table's room is reloaded only when the
                                // dialog reports a change.
                                if(selCont.isAggiorna()) {
                                    new TavoliLoaderWorker(GestioneSaleActivity.this,tagTavolo.getIdSala()).execute();
                                }
                            });
                            selCont.show();
                        }
                    }
                }
            } catch (InterruptedException e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    };

    /**
     * Shared result callback for the split, empty, move, merge and rename workers. Success resets
     * the mode and reloads every room and table. Each failure shows an error and resets the mode
     * from the message's button listener, so the mode stays set until the message is acknowledged.
     */
    private final IOperationTavolo iOperationTavolo = new IOperationTavolo() {
        @Override
        public void Success(CustomProgressDialog pda) {
            // The worker's progress dialog is handed to setProgress, which is implemented in
            // BasicActivity.
            setProgress(pda);
            resetFunciton();
            updateTavoli(0);
            MessageController.generateMessage(GestioneSaleActivity.this, cameriere,DialogType.SUCCESS, getResources().getString(R.string.gs26),null);
        }

        @Override
        public void Unauthorized() {
            MessageController.generateMessage(GestioneSaleActivity.this,
                    cameriere,
                    DialogType.ERROR,
                    getResources().getString(R.string.err6),
                    view -> resetFunciton());

        }

        @Override
        public void Exception() {
            MessageController.generateMessage(GestioneSaleActivity.this,
                    cameriere,
                    DialogType.ERROR,
                    getResources().getString(R.string.err2),
                    view -> resetFunciton());
        }

        @Override
        public void ConnectionError() {
            MessageController.generateMessage(GestioneSaleActivity.this,
                    cameriere,
                    DialogType.ERROR,
                    getResources().getString(R.string.conerr3),
                    view -> resetFunciton());
        }

        @Override
        public void TimeOut() {
            MessageController.generateMessage(GestioneSaleActivity.this,
                    cameriere,
                    DialogType.ERROR,
                    getResources().getString(R.string.conerr3),
                    view -> resetFunciton());

        }

        @Override
        public void ErrorDefulat() {
            MessageController.generateMessage(GestioneSaleActivity.this, cameriere,DialogType.ERROR, getResources().getString(R.string.err1),
                    view -> resetFunciton());
        }
    };

    /**
     * Selecting a room makes it the working room and retitles the toolbar. It saves its id as
     * ULTIMA_SALA, so SaleLoaderWorker picks it again later, and reloads only that room's tables,
     * since the id is above 0.
     */
    private final View.OnClickListener buttonHandlerSala = v -> {
        Sala tagSala = (Sala) v.getTag();
        workingSala = tagSala;
        toolbar.setTitle(tagSala.getDescrizione());
        Utils.SavePreference("ULTIMA_SALA",tagSala.getId(),this);
        updateTavoli(tagSala.getId()); //ripopola i tavoli.
    };

    /**
     * Result of SyncDataWorker. With withMessage false, it only reloads the rooms. With it true,
     * error codes show their messages after closing the progress. 0 shows success and reloads
     * through updateTavoli(0). -555 reports a licence mismatch and finishes the activity once the
     * message is acknowledged. Codes not listed do nothing.
     */
    private final ISyncResult iSyncResult = (result, pd) -> {
        setProgress(pd); //aggiorna se presente la progressbar
        if(withMessage) {
            switch (result) {
                case -1:
                    closeProgress();
                    MessageController.generateMessage(GestioneSaleActivity.this,cameriere,DialogType.ERROR,getResources().getString(R.string.err6),null);
                    break;
                case -2:
                    closeProgress();
                    MessageController.generateMessage(GestioneSaleActivity.this,cameriere,DialogType.ERROR,getResources().getString(R.string.err2),null);
                    break;
                case -3:
                    closeProgress();
                    MessageController.generateMessage(GestioneSaleActivity.this,cameriere,DialogType.ERROR,getResources().getString(R.string.conerr3),null);
                    break;
                case -555:
                    // The stored version is compared with the ordinal of BASIC to choose which
                    // licence message to show.
                    if(WynoteController.getVersione(this) == VersioneType.BASIC.ordinal()) {
                        MessageController.generateMessage(GestioneSaleActivity.this,
                                null,
                                DialogType.WARNING,
                                "Stai utilizzando wynote interfacciato con wycash Pro.\nE' necessario acquistare una licenza wynote Pro per proseguire!\nL'applicazione verrà chiusa!",
                                view -> finish());
                        return;
                    }
                    MessageController.generateMessage(GestioneSaleActivity.this,
                            null,
                            DialogType.WARNING,
                            "Stai utilizzando wynote Pro interfacciato con wycash.\nE' necessario acquistare una licenza wynote per proseguire!\nL'applicazione verrà chiusa!",
                            view -> finish());
                    return;
                // Progress is not closed here. The loaders started by updateTavoli close it in
                // their onPostExecute.
                case 0:
                    MessageController.generateMessage(GestioneSaleActivity.this,cameriere,DialogType.SUCCESS,getResources().getString(R.string.gs26),null);
                    updateTavoli(0);
                    return;
                case -6:
                    closeProgress();
                    MessageController.generateMessage(GestioneSaleActivity.this,cameriere,DialogType.ERROR,getResources().getString(R.string.err1),null);
                    break;
                case -19:
                    closeProgress();
                    MessageController.generateMessage(GestioneSaleActivity.this,cameriere,DialogType.ERROR,getResources().getString(R.string.conerr1),null);
                    break;
            }
        }else
            new SaleLoaderWorker(GestioneSaleActivity.this).execute(); //carica le sale
    };

    /**
     * The flag must be stored before the worker runs, because iSyncResult reads it when the result
     * arrives.
     */
    private void launchResyncData(boolean withMessage){
        this.withMessage = withMessage;
        new SyncDataWorker(GestioneSaleActivity.this, iSyncResult).execute();
    }

    private void launcAvanzanzaTurno(final Context mContext, int turno, final Tavolo tag) {
        // When the worker returns 0, the working room's tables are reloaded. Every result,
        // including 0, is passed to showAvanzaTurnoResult.
        new AvanzaTurnoWorker(mContext, tag, cameriere, turno, true, (result, delStampanti) -> {
            if (result == 0)
                updateTavoli(workingSala.getId());
            showAvanzaTurnoResult(result, delStampanti);
        }).execute();
    }

    /**
     * Asks for a temporary table name of at most 32 characters. Blank or whitespace-only input is
     * rejected with a message, and the trimmed text is sent to UpdateNomeTavoloWorker.
     */
    private void UpdateNomeTavolo(final Tavolo tag) {
        final CustomOperationDialog cod = new CustomOperationDialog(this, "Descrizione temporanea tavolo", "Inserire il nome temporaneo.");
        final AppCompatEditText an = new AppCompatEditText(this);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(32);
        an.setFilters(filterArray);
        cod.setView(an);
        cod.setNegativeButton(null);
        cod.setPositiveButton("Conferma", v -> {
            if(!an.getText().toString().trim().isEmpty()) {
                new UpdateNomeTavoloWorker(GestioneSaleActivity.this, an.getText().toString().trim(), tag.getId(), iOperationTavolo).execute();
            }else{
                MessageController.generateMessage(GestioneSaleActivity.this,null,DialogType.ERROR,"Inserire una descrizione valida",null);
            }
        });
        cod.show();
    }

    /**
     * Two-step move driven by click. Step 1 rejects merged or empty tables, records the source,
     * shows a tooltip and sets click to 2. Step 2 rejects a merged destination, pending movements
     * on either table, no connectivity, or the same table, then asks for confirmation before
     * running SpostaTavoloWorker. Every rejection resets the mode when acknowledged.
     */
    private void SpostaTavolo(final Tavolo tag) {
        if (click == 1) {
            if(tag.getIdUnitoDestinatario() != 0){
               MessageController.generateMessage(this, cameriere, DialogType.INFO, "Impossibile spostare un tavolo unito ", view -> resetFunciton());
               return;
            }
            if(!dbHandler.containMovimentiTavolo(tag)){
                MessageController.generateMessage(this, cameriere, DialogType.INFO, "Impossibile spostare un tavolo vuoto! ", view -> resetFunciton());
                return;
            }
            tavoloSorgente = tag;
            genereteToolTip("Seleziona il tavolo di destinazione").show();
            click = 2;
        } else if (click == 2) {
            if(tag.getIdUnitoDestinatario() != 0){
                MessageController.generateMessage(this, cameriere, DialogType.INFO, "Impossibile spostare un tavolo unito!", view -> resetFunciton());
                return;
            }
            tavoloDestinazione = tag;
            // Both tables are checked with conto 0, source first, so the message names the first
            // table found with pending movements.
            if(dbHandler.checkMovimentiRistoToTrasmitOrPrint(tavoloSorgente.getId(),tavoloSorgente.getIdSala(),0)) {
                MessageController.generateMessage(this, cameriere, DialogType.INFO, "Il tavolo "+tavoloSorgente.getDescrizione()+" contiene dei movimenti non trasmessi.\nEffettuare la trasmissione e riprovare.",view -> resetFunciton());
                return;
            }
            if(dbHandler.checkMovimentiRistoToTrasmitOrPrint(tavoloDestinazione.getId(),tavoloDestinazione.getIdSala(),0)) {
                MessageController.generateMessage(this, cameriere, DialogType.INFO, "Il tavolo "+tavoloDestinazione.getDescrizione()+" contiene dei movimenti non trasmessi.\nEffettuare la trasmissione e riprovare.",view -> resetFunciton());
                return;
            }
            if(Utils.checkConnectivity(this)) {
                // Tables are compared by id, not by reference, so picking the same table twice is
                // caught.
                if (tavoloDestinazione.getId() != tavoloSorgente.getId()) {
                    ConfirmDialog cod = new ConfirmDialog(this, "Attenzione", "Spostare il tavolo " + tavoloSorgente.getDescrizione() + " su " + tavoloDestinazione.getDescrizione() + "?");
                    cod.setPositiveButton(R.string.yes, view -> new SpostaTavoloWorker(GestioneSaleActivity.this, cameriere, tavoloSorgente, tavoloDestinazione, iOperationTavolo).execute());
                    // Answering No clears the selection and mode; Yes leaves the reset to
                    // iOperationTavolo.
                    cod.setNegativeButton("No",view -> resetFunciton());
                    cod.show();
                } else{
                    MessageController.generateMessage(this, cameriere, DialogType.INFO, "Impossibile spostare un tavolo su se stesso", view -> resetFunciton());
                }
            }else{
                MessageController.generateMessage(this, cameriere, DialogType.ERROR, getString(R.string.conerr3), view -> resetFunciton());
            }
        }
    }


    /**
     * Two-step merge. Step 1 only records the source. All checks run at step 2: neither table may
     * be in state 2 or already merged, neither may have pending movements, a connection is needed,
     * and the ids must differ. Unlike the move, the worker starts without a confirmation dialog.
     */
    private void UnisciTavolo(final Tavolo tag) {
        if (click == 1) {
            tavoloSorgente = tag;
            genereteToolTip("Seleziona il tavolo di destinazione").show();
            click = 2;
        } else if (click == 2) {
            tavoloDestinazione = tag;
            if(tavoloSorgente.getStatoTavolo() == 2){
                MessageController.generateMessage(this, cameriere, DialogType.INFO, "Impossibile unire il tavolo in fase di preconto ", view -> resetFunciton());
                return;
            }
            if(tavoloDestinazione.getStatoTavolo() == 2){
                MessageController.generateMessage(this, cameriere, DialogType.INFO, "Impossibile unire il tavolo in fase di preconto ", view -> resetFunciton());
                return;
            }
            if(tavoloSorgente.getIdUnitoDestinatario() != 0){
                MessageController.generateMessage(this, cameriere, DialogType.INFO, "Il tavolo selezionato è già unito ", view -> resetFunciton());
                return;
            }
            if(tavoloDestinazione.getIdUnitoDestinatario() != 0){
                MessageController.generateMessage(this, cameriere, DialogType.INFO, "Il tavolo selezionato è già unito ", view -> resetFunciton());
                return;
            }
            if(dbHandler.checkMovimentiRistoToTrasmitOrPrint(tavoloSorgente.getId(),tavoloSorgente.getIdSala(),0)) {
                MessageController.generateMessage(this, cameriere, DialogType.INFO, "Il tavolo "+ tavoloSorgente.getDescrizione()+" contiene dei movimenti non trasmessi.\nEffettuare la trasmissione e riprovare.",view -> resetFunciton());
                return;
            }
            if(dbHandler.checkMovimentiRistoToTrasmitOrPrint(tavoloDestinazione.getId(),tavoloDestinazione.getIdSala(),0)) {
                MessageController.generateMessage(this, cameriere, DialogType.INFO, "Il tavolo "+ tavoloDestinazione.getDescrizione() +" contiene dei movimenti non trasmessi.\nEffettuare la trasmissione e riprovare.",view -> resetFunciton());
                return;
            }

            if(Utils.checkConnectivity(this)) {
                if (tavoloSorgente.getId() != tavoloDestinazione.getId()) {
                    new UnisciTavoloWorker(this, tavoloSorgente, tavoloDestinazione, iOperationTavolo).execute();
                } else {
                    MessageController.generateMessage(this, cameriere, DialogType.INFO, "Impossibile unire il tavolo con se stesso", view -> resetFunciton());
                }
            }else{
                MessageController.generateMessage(this, cameriere, DialogType.ERROR, getString(R.string.conerr3), view -> resetFunciton());
            }
        }
    }

    private void DividiTavolo(final Tavolo tag) {
        // Splitting is allowed only for tables in state 0 or 4; any other state shows a warning
        // and resets the mode.
        if (tag.getStatoTavolo() != 0 && tag.getStatoTavolo() != 4 ) {
            MessageController.generateMessage(GestioneSaleActivity.this,
                    cameriere,
                    DialogType.WARNING,
                    "Impossibile effettuare l'operazione di divisione tavolo.\nIl tavolo selezionato risulta già movimentato.",
                    view -> resetFunciton());
            return;
        }
        final DividiTavoloDialog dialog = new DividiTavoloDialog(this, tag);
        dialog.setOnDismissListener(dialog1 -> {
            // A count of 0 means the dialog was cancelled. The mode is then left unchanged, so in
            // split mode the next tap opens the dialog again.
            if(dialog.getNumConti() != 0)
                FUNCTIONS = 0;
            // The worker runs when a room has been loaded into the grid and the dialog was not
            // cancelled (0 conti).
            if (dialog.getNumConti() != 0 && gridLayout.getTag() instanceof Sala) {
                DebugLogger.getInstance().write("AUTOMATIC UPDATE SALA","UPDATE STATUS TAVOLI");
                new DividiTavoloWorker(GestioneSaleActivity.this, tag, dialog.getNumConti(), iOperationTavolo).execute();
            }
        });
        dialog.show();
    }

    private void SvuotaTavolo(final Tavolo tag) {
        // A ConfirmDialog with no callback on Annulla. Only Si starts the worker.
        ConfirmDialog cod = new ConfirmDialog(this);
        cod.setTitle("Attenzione");
        cod.setSubtitle("Svuotare i movimenti del tavolo " + tag.getDescrizione() + "?");
        cod.setPositiveButton("Si", view -> {
            Tavolo tmp = tag;
            // For a merged table, the table it was merged into is the one emptied.
            if (tag.getIdUnitoDestinatario() != 0)
                tmp = dbHandler.getTavoloById(tag.getIdUnitoDestinatario());
            new SvuotaTavoloWorker(GestioneSaleActivity.this, tmp, iOperationTavolo).execute();
        });
        cod.setNegativeButton("Annulla", null);
        cod.show();
    }

    /**
     * Loads one room's tables into the grid. The background thread reads the tables and publishes
     * them one by one, and each is added as a LinearTavolo on the UI thread. Progress is shown
     * before the load and always closed afterwards.
     */
    private class TavoliLoaderWorker extends AsyncTask<Void, Tavolo, Boolean> {

        private final Context mContext;
        private final int selectedSala;
        private int dim;

        public TavoliLoaderWorker(Context mContext, int sala) {
            this.mContext = mContext;
            this.selectedSala = sala;
        }

        @Override
        protected void onPreExecute() {
            updateProgress(mContext, "Caricamento tavoli in corso...", "Attendere");
            // Columns are 3 on phones, 5 on tablets, and 8 on tablets in landscape.
            int orientamento = getResources().getConfiguration().orientation;
            int colon = 3;
            if (getResources().getBoolean(R.bool.isTablet)) {
                colon = 5;
                switch (orientamento) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        colon = 8;
                        break;
                }
            }
            gridLayout.setColumnCount(colon);
            gridLayout.removeAllViews();
            // Cell size is the grid width split by column count, minus 6. For example, 800 px over
            // 5 columns gives 154.
            dim = (gridLayout.getWidth() / gridLayout.getColumnCount()) - 6;
        }

        @Override
        protected void onProgressUpdate(Tavolo... values) {
            // Each cell gets the same tap and long-press handlers, so the mode logic applies to
            // every table.
            LinearTavolo lr = new LinearTavolo(mContext, cameriere, dbHandler, values[0], dim,configuration.isTurnoComanda());
            lr.setOnClickListener(tavoliClickHandler);
            lr.setOnLongClickListener(tavoliLongClickHandler);
            gridLayout.addView(lr);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // A null list counts as a failure and leads to the error message in onPostExecute.
                ArrayList<Tavolo> tavoloLastChange = dbHandler.getTavoliByIdSala(selectedSala,true);
                if (tavoloLastChange != null) {
                    for (Tavolo lastChange : tavoloLastChange) {
                        publishProgress(lastChange);
                    }
                    return true;
                }
            } catch (Exception e) {
                // Exceptions are written to both loggers and turned into a false result rather
                // than thrown.
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog("ERROR - TAVOLI LOADER WORKER - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            closeProgress();
            if (!aBoolean){
                MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Si è verificato un errore durante il caricamento dei Tavoli. Riprovare.",null);
            }
        }
    }

    /**
     * Loads every room as a button and then chains into TavoliLoaderWorker for the working room.
     * The id saved as ULTIMA_SALA is read once, when the worker is constructed.
     */
    private class SaleLoaderWorker extends AsyncTask<Void, Sala, Boolean> {

        private final Context mContext;
        private final int idLastSala;

        public SaleLoaderWorker(Context mContext) {
            this.mContext = mContext;
            idLastSala = (int) Utils.LoadPreferences("ULTIMA_SALA",mContext,"int");
        }

        @Override
        protected void onPreExecute() {
            // Old buttons are removed first, so a reload does not duplicate rooms.
            saleLayout.removeAllViews();
            updateProgress(mContext, "Caricamento sale in corso...", "Attendere");
        }

        @Override
        protected void onProgressUpdate(Sala... values) {
            super.onProgressUpdate(values);
            SaleButton sb = new SaleButton(mContext, values[0]);
            sb.setOnClickListener(buttonHandlerSala);
            // If no room matches the saved id, workingSala keeps its earlier value. onPostExecute
            // falls back to the first room only when it is null.
            if(values[0].getId() == idLastSala)
                workingSala = values[0];
            saleLayout.addView(sb);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                saleArray = dbHandler.getSale(true);
                // saleArray is replaced on every load. onPostExecute reads it only after a true
                // result, which requires it to be non-null.
                if (saleArray != null) {
                    for (Sala sala : saleArray) {
                        publishProgress(sala);
                    }
                    return true;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog("ERROR - SALE LOADER WORKER - " + e.getMessage() + " - ");
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (!aBoolean) {
                // Progress is closed only on the failure and empty paths. On success, the chained
                // TavoliLoaderWorker closes it.
                closeProgress();
                MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Si è verificato un errore durante il caricamento delle sale. Riprovare.",null);
                return;
            }
            if (!saleArray.isEmpty()) {
                if(workingSala == null)
                    workingSala = saleArray.get(0);
                // The grid's tag records the loaded room. DividiTavolo checks it before starting
                // its worker.
                gridLayout.setTag(workingSala);
                toolbar.setTitle(workingSala.getDescrizione());
                new TavoliLoaderWorker(mContext, workingSala.getId()).execute();
            } else{
                closeProgress();
                MessageController.generateMessage(mContext,cameriere,DialogType.ERROR,"Nessuna sala presente in archivio",null);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sale_menu, menu);
        //refresh * click
        ((ImageView)menu.findItem(R.id.action_update_sala).getActionView().findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_resync, getTheme()));
        // The refresh action view in the toolbar runs a full sync with result messages, skipping
        // the confirmation that the functions menu shows.
        menu.findItem(R.id.action_update_sala).getActionView().setOnClickListener(v -> launchResyncData(true));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_funzioni) {
            // Tooltips from genereteToolTip use this same toolbar item as their anchor.
            functionsQuickAction.show(findViewById(R.id.action_funzioni));
            functionsQuickAction.setAnimStyle(5);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Built once from the waiter's permissions. "Sincronizza Dati" and "Info" are always present,
     * and configuration items need getConfigurazioni. The mode items toggle: choosing the active
     * mode again sets FUNCTIONS back to 0. Move and merge also set click to 1, so the next table
     * tap picks the source.
     */
    private void setFunctionsQuickAction() {
        functionsQuickAction = new QuickAction(this, 1);
        functionsQuickAction.addActionItem(new ActionItem(4, "Sincronizza Dati", getResources().getDrawable(R.drawable.ic_resync, getTheme())));
        if (cameriere.getAbilitatoSvuotaTavoli())
            functionsQuickAction.addActionItem(new ActionItem(1, "Svuota Tavolo", getResources().getDrawable(R.drawable.ic_delete_table, getTheme())));
        if (cameriere.getAbilitatoDividiTavoli())
            functionsQuickAction.addActionItem(new ActionItem(2, "Dividi Tavolo", getResources().getDrawable(R.drawable.ic_split, getTheme())));
        if (cameriere.getAbilitatoSpostaTavoli())
            functionsQuickAction.addActionItem(new ActionItem(5, "Sposta Tavolo", getResources().getDrawable(R.drawable.ic_move, getTheme())));
        if (cameriere.getAbilitatoUnisciTavoli())
            functionsQuickAction.addActionItem(new ActionItem(7, "Unisci Tavolo", getResources().getDrawable(R.drawable.ic_merge, getTheme())));
        if (cameriere.getAbilitatoMessaggi())
            functionsQuickAction.addActionItem(new ActionItem(6, "Messaggi", getResources().getDrawable(R.drawable.ic_messages, getTheme())));
        if (cameriere.getSvuotaTabelle())
            functionsQuickAction.addActionItem(new ActionItem(11, "Svuota Tabelle", getResources().getDrawable(R.drawable.ic_delete_row, getTheme())));
        if (cameriere.getConfigurazioni()) {
            functionsQuickAction.addActionItem(new ActionItem(9, "Ricerca Server", getResources().getDrawable(R.drawable.ic_server, getTheme())));
            // The update check is offered only when the configured update type is 0.
            if (configuration.getTypeOfUpdate() == 0)
                functionsQuickAction.addActionItem(new ActionItem(112, "Verifica Aggiornamenti", getResources().getDrawable(R.drawable.ic_apk, getTheme())));
            // POS configurations need both a Pro installation and a waiter set to use POS
            // configurations.
            if(WynoteController.isPro(this) && cameriere.isUsePosCf())
                functionsQuickAction.addActionItem(new ActionItem(114, "Configurazioni pos", getResources().getDrawable(R.drawable.ic_settings, getTheme())));
        }
        functionsQuickAction.addActionItem(new ActionItem(113, "Info", getResources().getDrawable(R.drawable.ic_dialog_info, getTheme())));
        functionsQuickAction.setOnActionItemClickListener((quickAction, pos, actionId) -> {
            switch (actionId) {
                case 1:
                    if (FUNCTIONS != 1) {
                        FUNCTIONS = 1;
                        genereteToolTip("Seleziona un tavolo da svuotare").show();
                    } else
                        FUNCTIONS = 0;
                    break;
                case 2:
                    if (FUNCTIONS != 2) {
                        FUNCTIONS = 2;
                        genereteToolTip("Seleziona un tavolo da dividere").show();
                    } else
                        FUNCTIONS = 0;
                    break;
                case 3:
                    workingSala = (Sala) gridLayout.getTag();
                    new TavoliLoaderWorker(this, workingSala.getId()).execute();
                    break;
                case 4:
                    ConfirmDialog cfd = new ConfirmDialog(this);
                    cfd.setTitle("Sincronizzazione Dati");
                    cfd.setSubtitle("Effettuare una sincronizzazione completa dei dati?");
                    cfd.setIcon(R.drawable.ic_dialog_info);
                    // A full sync with messages, so iSyncResult reports the outcome.
                    cfd.setPositiveButton("Si", view -> launchResyncData(true));
                    cfd.setNegativeButton("Annulla", null);
                    cfd.show();
                    break;
                case 5:
                    if (FUNCTIONS != 5) {
                        FUNCTIONS = 5;
                        genereteToolTip("Seleziona un tavolo da spostare").show();
                        click = 1;
                    } else
                        FUNCTIONS = 0;
                    break;
                case 6:
                    // The message dialog receives the current working room, which may still be
                    // null before the rooms have loaded.
                    new MessageDialog(this, cameriere, null, workingSala).show();
                    break;
                case 7:
                    if (FUNCTIONS != 3) {
                        FUNCTIONS = 3;
                        genereteToolTip("Seleziona un tavolo da unire").show();
                        click = 1;
                    } else
                        FUNCTIONS = 0;
                    break;
                case 9:
                    FUNCTIONS = 0;
                    Intent intent = new Intent(this, ConfigurationActivity.class);
                    // FROM_GS marks that the configuration screen was opened from here. This
                    // activity finishes.
                    intent.putExtra("FROM_GS",true);
                    startActivity(intent);
                    finish();
                    break;
                case 11:
                    FUNCTIONS = 0;
                    new SvuotaTabelleDialog(this,cameriere).show();
                    break;
                case 112:
                    FUNCTIONS = 0;
                    ConfirmDialog confupdates = new ConfirmDialog(this);
                    confupdates.setTitle("Verifica Aggiornamenti");
                    confupdates.setSubtitle("Verificare la presenza di aggiornamenti ?");
                    confupdates.setPositiveButton("Si, verifica", view -> new CheckUpdates(GestioneSaleActivity.this, cameriere).execute());
                    confupdates.setNegativeButton("Annulla", null);
                    confupdates.show();
                    break;
                case 113:
                    ConfigurationInfoDialog cid = new ConfigurationInfoDialog(this);
                    cid.show();
                    break;
                case 114:
                    PosCfListDialog pcfld = new PosCfListDialog(this, cameriere,this.getSupportFragmentManager());
                    pcfld.show();
                    break;
            }
        });
    }

    @Override
    protected void goBack(){
        // Back leaves this screen for LoginActivity and finishes it.
        startActivity(new Intent(GestioneSaleActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Runs UpdateTavoliWorker with the base progress dialog. On -1, -2, -3 or -6 it shows a short
     * toast, and on -555 a licence warning. After any result, errors included, it reloads the
     * view. For example, updateTavoli(0) leads to SaleLoaderWorker and then TavoliLoaderWorker,
     * while updateTavoli(7) only runs TavoliLoaderWorker for room 7.
     */
    private void updateTavoli(int tag) {
            new UpdateTavoliWorker(GestioneSaleActivity.this, pd, tag, (result, pd) -> {
                setProgress(pd);
                switch (result) {
                    case -1:
                    case -2:
                    case -3:
                    case -6:
                        closeProgress();
                        Toast.makeText(GestioneSaleActivity.this, "Errore di connessione al server", Toast.LENGTH_SHORT).show();
                        break;
                    case -555:
                        if(WynoteController.getVersione(this) == VersioneType.BASIC.ordinal()) {
                            MessageController.generateMessage(GestioneSaleActivity.this,
                                    null,
                                    DialogType.WARNING,
                                    "Stai utilizzando wynote interfacciato con wycash Pro.\nE' necessario acquistare una licenza wynote Pro per proseguire!\nL'applicazione verrà chiusa!",
                                    view -> finish());
                        } else {
                            MessageController.generateMessage(GestioneSaleActivity.this,
                                    null,
                                    DialogType.WARNING,
                                    "Stai utilizzando wynote Pro interfacciato con wycash.\nE' necessario acquistare una licenza wynote per proseguire!\nL'applicazione verrà chiusa!",
                                    view -> finish());
                        }
                        break;
                }
                // Only ids above 0 load a single room. 0, as used by onCreate and
                // iOperationTavolo, reloads every room.
                if (tag > 0)
                    new TavoliLoaderWorker(GestioneSaleActivity.this, tag).execute();
                else
                    new SaleLoaderWorker(GestioneSaleActivity.this).execute();
            }).execute();
    }

    /**
     * Returns to plain-tap mode: click 0, no source or destination, FUNCTIONS 0.
     */
    private void resetFunciton() {
        click = 0;
        tavoloDestinazione = null;
        tavoloSorgente = null;
        FUNCTIONS = 0;
    }

    private SimpleTooltip genereteToolTip(String text) {
        // The tooltip sits below the functions menu item and closes on a touch outside it. It is
        // animated only on API levels above M.
        return new SimpleTooltip.Builder(this)
                .anchorView(findViewById(R.id.action_funzioni))
                .text(text)
                .arrowColor(WynoteController.getColor(R.color.selectRow, this))
                .backgroundColor(WynoteController.getColor(R.color.selectRow, this))
                .textColor(WynoteController.getColor(R.color.WhiteSmoke, this))
                .gravity(Gravity.BOTTOM)
                .animated(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                .dismissOnOutsideTouch(true)
                .transparentOverlay(true)
                .build();
    }
}
