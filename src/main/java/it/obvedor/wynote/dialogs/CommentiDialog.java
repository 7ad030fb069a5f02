/*
 * Lets a waiter pick comments for one order row and either store them as comment rows linked to
 * that row or return them unsaved. A background task loads comments from the database, optionally
 * filtered by search text, and fills or refreshes the adapter; typing in the search box only
 * filters the loaded list, while the search button reloads it. The insert button writes rows
 * through checkInsertCommenti, or in notIsert mode only sets inserted so the caller can take rows
 * from getCommentiRisto. Custom comments come from CommentoPersonalizzatoDialog and trigger an
 * insert right away.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.adapters.CommentiAdapter;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Commento;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.utils.DebugLogger;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class CommentiDialog extends BasicDialog {

    private final DBHandler dbHandler;

    private CommentiAdapter commentiAdapter;
    /**
     * The row the comments attach to; it is replaced by a split-off copy when the user limits the
     * comments to a single unit.
     */
    private MovimentoRisto selectedVenbanRow;
    private final Cameriere cameriere;
    private AppCompatEditText mySearch;
    private AppCompatButton btnInserisci;
    private AppCompatButton btnPersonalizzato;
    private RecyclerView lista;
    private AppCompatTextView txtDescrizione;

    /**
     * When true, nothing is written to the database and the caller builds the rows through
     * getCommentiRisto.
     */
    private final boolean notIsert;

    private ImageButton btnSearch, annulla;
    /**
     * Becomes true only in notIsert mode after a non-empty selection; the cancel button sets it
     * back to false.
     */
    private boolean inserted = false;

    /**
     * Runs the database query off the main thread and shows a progress dialog until the result
     * arrives.
     */
    private class LoadCommentiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private final String textToSearch;
        private CustomProgressDialog pd;
        private ArrayList<Commento> commenti;

        public LoadCommentiWorker(Context context, String search) {
            this.mContext = context;
            this.textToSearch = search;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(this.mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento Commenti in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean ret;
            try {
                this.commenti = dbHandler.getAllCommenti(textToSearch);
                // A null list counts as a failure, just like an exception, and both end in the
                // error message.
                ret = (commenti != null);
            } catch (Exception e) {
                ret = false;
                DebugLogger.getInstance().writeException(e);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            if (pd.isShowing())
                pd.dismiss();
            if(!ret){
                MessageController.generateMessage(mContext,cameriere, DialogType.ERROR,"Si è verificato un errore. Riprovare.",null);
            }else {
                // The first successful load creates the adapter and its delete handler; later
                // loads, such as a search, only replace its items.
                if (commentiAdapter != null)
                    commentiAdapter.updateItems(commenti);
                else {
                    /*
                     * Gestione eliminazione dei commenti aggiunti manualmente
                     * */
                    View.OnClickListener onClickListener = v -> {
                        // Each row's delete control carries its adapter position as the tag; the
                        // row leaves the list only if the database delete succeeds.
                        int index = (int)v.getTag();
                        final Commento item = commentiAdapter.getItem(index);
                        ConfirmDialog dialog = new ConfirmDialog(mContext,"Attenzione", "Vuoi eliminare il commento personalizzato?");
                        dialog.setPositiveButton("Conferma",v1 -> {
                            if(dbHandler.deleteCommentoPersonalizzato(item.getId()))
                                commentiAdapter.removeItem(item);
                        });
                        dialog.setNegativeButton("Annulla",null);
                        dialog.show();
                    };
                    commentiAdapter = new CommentiAdapter(mContext,commenti,cameriere,onClickListener);
                    lista.setAdapter(commentiAdapter);
                }
            }
        }
    }

    public CommentiDialog(Context context, MovimentoRisto movRisto,Cameriere cameriere) {
        this(context,movRisto,cameriere,false);
    }

    public CommentiDialog(Context mContext, MovimentoRisto movRisto, Cameriere camriere, boolean notIsert){
        super(mContext);
        this.dbHandler = DBHandler.getInstance(mContext);
        this.selectedVenbanRow = movRisto;
        this.cameriere = camriere;
        this.notIsert = notIsert;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState, R.layout.dialog_commenti);

        mySearch.setMaxWidth(Integer.MAX_VALUE);
        mySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // scroll top
                lista.scrollToPosition(0);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(commentiAdapter != null){
                    // Filtering works on the items already loaded, without a new query.
                    commentiAdapter.filterArray(s); //this is the method in adapter class
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // scroll top
                lista.scrollToPosition(0);
                // The list is hidden when the filter leaves no items and shown otherwise,
                // including before any load.
                if(commentiAdapter != null && commentiAdapter.getItemCount() == 0)
                    lista.setVisibility(View.GONE);
                else
                    lista.setVisibility(View.VISIBLE);
            }
        });
        lista.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        View.OnClickListener onClickListener = view -> {
            switch (view.getId()){
                case R.id.btnPersonalizzato:
                    CommentoPersonalizzatoDialog commentoPersonalizzatoDialog = new CommentoPersonalizzatoDialog(getMContext(), cameriere);
                    commentoPersonalizzatoDialog.setOnDismissListener(dialog -> {
                        if(commentoPersonalizzatoDialog.getCommento() != null){
                            // Only a confirmed comment is added, and the insert click then runs at
                            // once, so the new comment is stored together with the current
                            // selection.
                            commentiAdapter.addItem(commentoPersonalizzatoDialog.getCommento());
                            btnInserisci.performClick();
                        }
                    });
                    commentoPersonalizzatoDialog.show();
                    break;
                case R.id.btns:
                    // Reloads from the database using the search text, unlike typing, which only
                    // filters.
                    new LoadCommentiWorker(getMContext(), mySearch.getText().toString()).execute();
                    break;
                case R.id.btnInserisci:
                    ArrayList<Commento> listCommentChecked;

                    // Before the first load finishes there is no adapter, so the selection counts
                    // as empty.
                    if(commentiAdapter != null)
                        listCommentChecked = commentiAdapter.getCheckItems();
                    else
                        listCommentChecked = new ArrayList<>();


                    // An empty selection shows an error and keeps the dialog open.
                    if(listCommentChecked.isEmpty()){
                        MessageController.generateMessage(getMContext(),cameriere, DialogType.ERROR,"Selezionare almeno un commento dalla lista",null);
                        return;
                    }

                    // In notIsert mode the selection stays unsaved, and the caller reads it
                    // through getCommentiRisto.
                    if(!notIsert) {
                        checkInsertCommenti(listCommentChecked);
                    }else {
                        inserted = true;
                        this.dismiss();
                    }
                    break;
                case R.id.commentiAnnulla:
                    inserted = false;
                    this.dismiss();
                    break;
            }
        };

        // A click on an unselected header selects it and clicks it again; that second pass finds
        // it selected, flips the activated state and sorts. So the first click sorts too, and each
        // later click reverses the order.
        View.OnClickListener listener = v ->{
            boolean state = !v.isSelected();
            if(state) {
                txtDescrizione.setSelected(false);
                v.setSelected(true);
                v.performClick();
            }else{
                // inverte il verso dell'ordinamento
                v.setActivated(!v.isActivated());
                switch (v.getId()){
                    case R.id.txtDescrizione:
                        Utils.SavePreference("loadVariantiTipo",1, getMContext());
                        // The preference is saved even when nothing has loaded yet, in which case
                        // there is nothing to sort.
                        if(commentiAdapter == null)
                            break;
                        // When activated, descriptions sort A to Z, otherwise Z to A;
                        // StringUtils.compare places null descriptions first in the ascending
                        // order.
                        commentiAdapter.sortArray((obj1, obj2) -> {
                            if(v.isActivated()){
                                return StringUtils.compare(obj1.getDescrizione(),obj2.getDescrizione());
                            }
                            return StringUtils.compare(obj2.getDescrizione(),obj1.getDescrizione());
                        });
                        break;
                }
            }
        };

        txtDescrizione.setOnClickListener(listener);


        annulla.setOnClickListener(onClickListener);
        btnInserisci.setOnClickListener(onClickListener);
        btnPersonalizzato.setOnClickListener(onClickListener);
        btnSearch.setOnClickListener(onClickListener);

        // The custom comment button is shown only if the waiter may add custom comments.
        if(!cameriere.getCommentiPersonalizzati())
            btnPersonalizzato.setVisibility(View.GONE);

        // The first load, with an empty search, runs 100 ms after onCreate.
        new Handler().postDelayed(() -> new LoadCommentiWorker(getMContext(), "").execute(), 100);
    }

    @Override
    protected void bindView() {
       mySearch = findViewById(R.id.mySearch);
        annulla = findViewById(R.id.commentiAnnulla);
        lista = findViewById(R.id.lista);
        txtDescrizione = findViewById(R.id.txtDescrizione);
        btnPersonalizzato = findViewById(R.id.btnPersonalizzato);
        btnSearch = findViewById(R.id.btns);
        btnInserisci = findViewById(R.id.btnInserisci);
    }

    private void checkInsertCommenti(ArrayList<Commento> comms){
        // Only a whole quantity above 1, such as 3, asks whether the comments cover every unit; a
        // quantity of 1 or a fractional one such as 2.5 inserts directly.
        if(selectedVenbanRow.getQty() > 1 && (selectedVenbanRow.getQty() % 1) == 0) {
            ConfirmDialog dialog = new ConfirmDialog(getMContext(), "Inserimento commenti","Associo i commenti a tutti i prodotti ?");
            dialog.setPositiveButton("Si",view -> {
                insertCommento(comms);
                this.dismiss();
            });
            dialog.setNegativeButton("No",view -> {
                // "No" splits off one unit as a new row and comments only that row; if the copy
                // fails, nothing is inserted and the dialog stays open.
                long id = dbHandler.copyMovRistoAndRemoveqta(selectedVenbanRow.getId(), 1.0);
                if(id > 0) {
                    selectedVenbanRow = dbHandler.getMovimentoRistoById(id);
                    insertCommento(comms);
                    this.dismiss();
                }
            });
            dialog.show();
        }else {
            insertCommento(comms);
            this.dismiss();
        }
    }

    private void insertCommento(ArrayList<Commento> comms){
        // Stops at the first failed insert; rows already written stay, and the caller still
        // dismisses the dialog afterwards.
        for(Commento c: comms){
            final MovimentoRisto movimentoRisto = createMovimentoCommento(c.getDescrizione());
            if(dbHandler.newMovimentoRisto(movimentoRisto) <= 0) {
                MessageController.generateMessage(getMContext(),cameriere,DialogType.ERROR,"Errore durante l'inserimento del commento.Riprovare",null);
                break;
            }
        }
    }

    /**
     * Builds comment rows for the checked items without saving them, for the notIsert path; it
     * returns an empty list when nothing was loaded.
     */
    public ArrayList<MovimentoRisto> getCommentiRisto(){
        ArrayList<Commento> listCommentChecked;

        if(commentiAdapter != null)
            listCommentChecked = commentiAdapter.getCheckItems();
        else
            listCommentChecked = new ArrayList<>();

        ArrayList<MovimentoRisto> result = new ArrayList<>();
        for(Commento c: listCommentChecked)
            result.add(createMovimentoCommento(c.getDescrizione()));
        return result;
    }

    private MovimentoRisto createMovimentoCommento(String descrizione){
        // A printed row is referenced by the id from getRemoteIdByMovimento, an unprinted one by
        // its local id.
        long divisore_id = selectedVenbanRow.getStampato() ? dbHandler.getRemoteIdByMovimento(selectedVenbanRow) : selectedVenbanRow.getId();
        // A comment row copies product, VAT, price list, table, room, fidelity, account and turn
        // from the target row. It has type "C", the comment text as its description, zero amounts
        // and today for both dates.
        return new MovimentoRisto(
                selectedVenbanRow.getIdProdotto(),
                selectedVenbanRow.getIdIva(),
                selectedVenbanRow.getIdListino(),
                cameriere.getId(),
                0,
                divisore_id,
                0,
                selectedVenbanRow.getIdTavolo(),
                selectedVenbanRow.getIdSala(),
                "C", //tipo
                descrizione,
                "",
                0.0,
                0.0,
                0.0,
                0.0,
                0.0,
                DateController.internToday(),
                DateController.internToday(),
                selectedVenbanRow.getFidelity(),
                selectedVenbanRow.getnConto(),
                selectedVenbanRow.getnTurno(),
                0,
                0L,
                0,
                0L);
    }

    public boolean isInserted(){
        return inserted;
    }
}
