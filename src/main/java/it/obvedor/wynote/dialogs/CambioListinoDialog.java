/*
 * Dialog that lets a waiter pick a price list (listino). On creation it wires its two buttons,
 * sets up the RecyclerView and loads every price list from the database in an AsyncTask, behind a
 * progress dialog. If none load, an error message closes the dialog; otherwise the adapter is
 * built with the current idListino passed in for preselection. Confirm copies the selected list's
 * id into idListino and closes, while close leaves it unchanged. So getIdListino, read after
 * dismissal, gives either the new choice or the starting value.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.adapters.AdapterListini;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Listino;

import java.util.ArrayList;

public class CambioListinoDialog extends BasicDialog {

    private AdapterListini adapterListini;

    private RecyclerView lista;

    private ImageButton btConfirm,btClose;

    /**
     * Starts as the id passed in and is overwritten only when confirm finds a selected list.
     */
    private int idListino;

    private final DBHandler dbHandler;
    private final Cameriere cameriere;

    public CambioListinoDialog(Context mContext, Cameriere cameriere, int idListino) {
        super(mContext);
        this.idListino = idListino;
        this.cameriere = cameriere;
        dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_cambio_listino);

        View.OnClickListener onClickListener = v -> {
            int id = v.getId();
            switch (id) {
                case R.id.btConfirm:
                    Listino listino = adapterListini.getItemSelected();
                    if (listino != null) {
                        idListino = listino.getId();
                        dismiss();
                    } else {
                        // Without a selection the dialog stays open and only a warning is shown.
                        MessageController.generateMessage(getMContext(), cameriere, DialogType.WARNING, "Selezionare un listino!", null);
                    }
                    break;
                case R.id.btClose: {
                    dismiss();
                }
                break;
            }
        };

        btClose.setOnClickListener(onClickListener);
        btConfirm.setOnClickListener(onClickListener);

        lista.setLayoutManager(new LinearLayoutManager(getMContext()));
        lista.setItemAnimator(new DefaultItemAnimator());
        lista.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Started after the RecyclerView has its layout manager, animator and divider, so
        // onPostExecute only needs to attach the adapter.
        new LoaderWorker(getMContext()).execute();
    }

    @Override
    protected void bindView() {
        btConfirm = (ImageButton) findViewById(R.id.btConfirm);
        btClose = (ImageButton) findViewById(R.id.btClose);

        lista = (RecyclerView) findViewById(R.id.list);
    }

    /**
     * Inner, non-static class: it reads dbHandler and idListino and sets adapterListini and lista
     * on the enclosing dialog.
     */
    class LoaderWorker extends AsyncTask<Void, Void, Integer> {

        private final Context mContext;

        private CustomProgressDialog progressDialog;
        private ArrayList<Listino> Listinos;

        public LoaderWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setTitle("Carimento listini");
            progressDialog.setMessage("Attendere...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer res) {
            progressDialog.dismiss();
            // 0 means at least one list was loaded; doInBackground returns -4 for a null or empty
            // result, and any non-zero value takes the error branch.
            if (res == 0) {
                adapterListini = new AdapterListini(mContext, Listinos, idListino);
                lista.setAdapter(adapterListini);
            } else {
                // The message's callback dismisses this dialog, so the user is not left on an
                // empty picker.
                MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Nessun listino da caricare", view -> {
                    dismiss();
                });
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The database read runs off the main thread; the list is kept in a field and read
            // back in onPostExecute on the UI thread.
            Listinos = dbHandler.getListini();
            if (Listinos == null || Listinos.isEmpty()) {
                return -4;
            }
            return 0;
        }
    }

    public int getIdListino() {
        return idListino;
    }
}
