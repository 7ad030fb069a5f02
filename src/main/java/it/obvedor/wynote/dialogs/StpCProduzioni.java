/*
 * Loads the StpComanda list from the local database in the background and shows it in a
 * RecyclerView through StpComandeAdapter. When the user confirms, the checked entries are kept for
 * the caller, which reads them through getStpCheck after the dialog is dismissed. Closing sets the
 * result to null, so the caller can tell a cancel apart from a confirm.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.adapters.StpComandeAdapter;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.StpComanda;
import it.obvedor.wynote.utils.DebugLogger;

import java.util.ArrayList;

public class StpCProduzioni extends BasicDialog {

    private ArrayList<StpComanda> stpComande;
    private StpComandeAdapter stpComandeAdapter;
    private RecyclerView listview;
    private ImageButton btnClose;
    private ImageButton btnOk;
    /**
     * Has three states: an empty list from the constructor, null after the close button, and the
     * adapter's checked list after OK.
     */
    private ArrayList<StpComanda> stpCheck;
    private final Cameriere cameriere;
    private final DBHandler dbHandler;

    public StpCProduzioni(Context context, Cameriere cameriere) {
        super(context);
        this.cameriere = cameriere;
        dbHandler = DBHandler.getInstance(context);
        stpCheck = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.dialog_stp_cproduzione);

        btnClose.setOnClickListener(__ -> {
            stpCheck = null;
            dismiss();
        });

        btnOk.setOnClickListener(__ -> {
            // If OK is pressed before loading finishes, the adapter is still null and the empty
            // list from the constructor is kept.
            if (stpComandeAdapter != null)
                stpCheck = stpComandeAdapter.getChecked();
            dismiss();
        });

        listview.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Loading starts only after the views are bound and the divider is added.
        new DataWorker(getMContext()).execute();
    }

    @Override
    protected void bindView() {
        listview = findViewById(R.id.liststpcomande);
        btnClose = findViewById(R.id.close_stpc);
        btnOk = findViewById(R.id.close_ok);
    }

    public ArrayList<StpComanda> getStpCheck() {
        return stpCheck;
    }

    private class DataWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;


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
        protected Boolean doInBackground(Void... object) {

            try {
                // When the activation object is null, no query runs, the list stays null and the
                // result is false, which shows the error message.
                if (WyNoteApp.getAo(mContext) != null)
                    stpComande = dbHandler.getStpComande();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            // The success flag depends only on whether the field was filled, so an exception
            // thrown by the query also gives false.
            return (stpComande != null);
        }

        @Override
        protected void onPostExecute(Boolean ris) {

            if (pd.isShowing())
                pd.dismiss();

            if (!ris) {
                MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Si è verificato un errore generico", null);
            } else {
                stpComandeAdapter = new StpComandeAdapter(stpComande);
                listview.setAdapter(stpComandeAdapter);
            }
        }
    }
}
