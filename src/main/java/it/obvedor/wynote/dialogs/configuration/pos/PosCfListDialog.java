/*
 * Lists the saved POS configurations and lets the user add, edit or delete them. DataWorker loads
 * the list from DBHandler on a background thread and pushes it into PosListAdapter. The same
 * worker reruns whenever an add or edit dialog is dismissed, so the list reflects what was saved.
 * Tapping a row opens a quick-action menu whose two items either open NewEditPosDialog on the
 * adapter's selected configuration or delete it after confirmation. Deletion updates the adapter
 * directly instead of reloading.
 */
package it.obvedor.wynote.dialogs.configuration.pos;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wynote.R;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.adapters.PosListAdapter;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.pos.AbstractPosCF;
import it.obvedor.wynote.utils.DebugLogger;

import java.util.ArrayList;

public class PosCfListDialog extends BasicDialog {
    /**
     * Passed to the error message shown when loading fails.
     */
    private final Cameriere cameriere;
    /**
     * Used to show the add and edit dialogs, which are dialog fragments.
     */
    private final FragmentManager fragmentManager;
    private PosListAdapter listAdapter;
    private RecyclerView listview;
    private ImageButton btnClose, addConf;
    private final DBHandler dbHandler;
    private QuickAction funzioniQuickAction;

    public PosCfListDialog(final Context context, final Cameriere cameriere, FragmentManager fragmentManager) {
        super(context);
        this.cameriere = cameriere;
        this.fragmentManager = fragmentManager;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_list_pos);
        btnClose.setOnClickListener((v) -> dismiss());
        addConf.setOnClickListener((v) -> {
            // The adapter's current list is passed so the new dialog can reject duplicate
            // single-instance models.
            NewEditPosDialog dialog = new NewEditPosDialog(listAdapter.getPosList());
            dialog.setOnDismissListener((v1) -> new DataWorker(getMContext()).execute());
            dialog.show(fragmentManager);
        });

        listview.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Starts empty and DataWorker fills it. Row clicks show the quick-action menu anchored on
        // the tapped view, once the menu exists.
        listAdapter = new PosListAdapter(new ArrayList<>(), (v) -> {
            if (funzioniQuickAction != null) {
                funzioniQuickAction.show(v);
            }
        });
        listview.setAdapter(listAdapter);

        // The menu is built right after the load starts. Rows cannot be tapped before the list
        // arrives, and the click handler also checks for null.
        new DataWorker(getMContext()).execute();
        loadFunctionQuick();
    }

    private void loadFunctionQuick() {
        // Action ids 1 and 2 created here are matched in the click listener below.
        funzioniQuickAction = new QuickAction(getMContext(), 0);
        ActionItem modificaAction = new ActionItem(1, "Modifica", getResources().getDrawable(R.drawable.ic_edit, getMContext().getTheme()));
        ActionItem rimuoviAction = new ActionItem(2, "Elimina", getResources().getDrawable(R.drawable.ic_delete_row, getMContext().getTheme()));

        funzioniQuickAction.addActionItem(modificaAction);
        funzioniQuickAction.addActionItem(rimuoviAction);

        funzioniQuickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            switch (actionId) {
                case 1:
                    NewEditPosDialog dialog = new NewEditPosDialog(listAdapter.getPosList(), listAdapter.getSelected());
                    dialog.setOnDismissListener((v) -> new DataWorker(getMContext()).execute());
                    dialog.show(fragmentManager);
                    break;
                case 2:
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Vuoi eliminare la configurazione selezionata?");
                    confirmDialog.setPositiveButton("Conferma", (v1) -> {
                        // The row is removed from the adapter only if the database delete reports
                        // success. Otherwise the list is left as it is and nothing is shown.
                        if (dbHandler.deletePosCf(listAdapter.getSelected())) {
                            listAdapter.removeSelected();
                        }
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                    break;
            }
        });
    }

    @Override
    protected void bindView() {
        listview = findViewById(R.id.listPos);
        btnClose = findViewById(R.id.closePOS);
        addConf = findViewById(R.id.addConf);
    }

    /**
     * Loads the configurations off the main thread while a progress dialog is shown. The result
     * flag tells onPostExecute whether to show the list or an error.
     */
    private class DataWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<AbstractPosCF> posCFS;

        public DataWorker(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            try {
                // With no value from WyNoteApp.getAo the query is skipped, posCFS stays null and
                // the load counts as failed, just as when the query throws.
                if (WyNoteApp.getAo(mContext) != null) {
                    posCFS = dbHandler.getCfPos();
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            if (posCFS != null) {
                success = true;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            // The progress dialog is closed before either outcome is shown.
            if (pd.isShowing())
                pd.dismiss();
            if (!s) {
                MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Si è verificato un errore generico", null);
            } else {
                // Replaces the whole adapter list with the freshly loaded one.
                listAdapter.setPosList(posCFS);
            }
        }
    }

}
