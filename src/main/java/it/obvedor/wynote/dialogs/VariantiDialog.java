/*
 * Shows a full-screen list of variants for one order row, lets the user filter, sort, tick or add
 * custom variants, and turns the ticked ones into new "V" rows linked to that row. A background
 * worker loads the list and builds the adapter on first load; clicks on the insert buttons read
 * the adapter's checked items and either write them to the database or, in notInsert mode, leave
 * them for the caller through getVariantiSelected. The shared field price carries the pricing mode
 * from the click handler into the row builders, and inserted tells the caller and the
 * custom-variant dialog whether anything was added.
 */
package it.obvedor.wynote.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.adapters.VariantiAdapter;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.ItemCfFrazVar;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.models.Prodotto;
import it.obvedor.wynote.models.Variante;
import it.obvedor.wynote.utils.DebugLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog owning the selected row, its product and the running line total; the views are bound in
 * bindView and wired in onCreate.
 */
public class VariantiDialog extends BasicDialog {

    private ImageButton btClose;
    private RecyclerView lista;
    private AppCompatEditText edtSearch;
    private AppCompatButton btnPersonalizzato;
    private AppCompatButton btnInserisci;
    private AppCompatButton btnInserisciZero;

    /**
     * Set true after at least one variant row is written or accepted; reset to false by closing
     * either this dialog or the custom-variant dialog.
     */
    private boolean inserted;
    /**
     * Pricing mode for the current click: -1 means use each variant's own amount, 0 means insert
     * every variant at zero.
     */
    private double price;

    private final DBHandler dbHandler;
    private VariantiAdapter variantiAdapter;
    private AppCompatTextView txtPietanza;
    private AppCompatTextView txtTotale;
    /**
     * Row total the variant amounts are added to when showing the total and when checking a
     * negative custom amount.
     */
    private double totaleRigo;
    private final Prodotto prodotto;

    private AppCompatTextView txtDescrizione;
    private AppCompatTextView txtPrezzo;
    /**
     * When true the selection is not saved here; the dialog only closes with inserted set.
     */
    private final boolean notInsert;

    /**
     * Not final because the "No" branch of checkInsertVarianti replaces it with the split-off
     * single-unit row.
     */
    private MovimentoRisto selectedVenbanRow;
    private final Cameriere cameriere;

    private final ItemCfFrazVar cfFrazVar;

    private AppCompatButton btnShowAll;
    /**
     * Whether the product has its own variants; it decides the initial filter and whether the
     * show-all button is visible.
     */
    private final boolean haveVarianti;

    /**
     * Convenience constructor that always saves the selected variants to the database.
     */
    public VariantiDialog(Context context, MovimentoRisto row, Cameriere cameriere) {
        this(context, row, cameriere, false);
    }

    /**
     * Reads the product and the current variant total from the database, using the row's id as the
     * reference key, so no caller-supplied total or cfFrazVar is needed.
     */
    public VariantiDialog(Context context, @NonNull MovimentoRisto row, Cameriere cameriere, boolean notInsert) {
        super(context);
        this.dbHandler = DBHandler.getInstance(context);
        this.cameriere = cameriere;
        this.selectedVenbanRow = row;
        this.notInsert = notInsert;
        this.cfFrazVar = null;
        this.prodotto = dbHandler.getProductById(row.getIdProdotto());
        this.totaleRigo = dbHandler.getTotaleVariantiIngredientiByRiferimento(row.getId());
        this.haveVarianti = dbHandler.hasVarianti(prodotto);
    }

    /**
     * Takes the row total and cfFrazVar from the caller instead of querying them, so both go
     * unchanged to the adapter.
     */
    public VariantiDialog(Context context, MovimentoRisto row, Cameriere cameriere, double totaleRigo, ItemCfFrazVar cfFrazVar, boolean notInsert) {
        super(context);
        this.dbHandler = DBHandler.getInstance(context);
        this.cameriere = cameriere;
        this.selectedVenbanRow = row;
        this.prodotto = dbHandler.getProductById(row.getIdProdotto());
        this.totaleRigo = totaleRigo;
        this.notInsert = notInsert;
        this.cfFrazVar = cfFrazVar;
        this.haveVarianti = dbHandler.hasVarianti(prodotto);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views bound in bindView are used from this point on.
        super.onCreate(savedInstanceState, R.layout.dialog_varianti);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hideNavigationBar();
        edtSearch.setMaxWidth(Integer.MAX_VALUE);

        // Search box drives the adapter filter live; the list is scrolled to the top around each
        // edit so results start from the first match.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lista.scrollToPosition(0);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (variantiAdapter != null) {
                    variantiAdapter.filterArray(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                lista.scrollToPosition(0);
                // Hides the list when the filter leaves no items and shows it again as soon as
                // something matches.
                if (variantiAdapter != null && variantiAdapter.getItemCount() == 0) {
                    lista.setVisibility(View.GONE);
                } else {
                    lista.setVisibility(View.VISIBLE);
                }
            }
        });

        //region Click
        View.OnClickListener onClick = view -> {
            // Reset on every click so only the zero-price button can leave 0 here; every other
            // path keeps the -1 default.
            price = -1;
            ArrayList<Variante> items;
            switch (view.getId()) {
                case R.id.btClose:
                    inserted = false;
                    dismiss();
                    break;
                case R.id.btnPersonalizzato:
                    // Child dialog writes into this dialog's inserted field and adapter, so on
                    // dismiss the same flag tells whether a custom variant was added and the list
                    // scrolls to it at the end.
                    VariantePersonalizzataDialog vpd = new VariantePersonalizzataDialog(getMContext());
                    vpd.setOnDismissListener(dialogInterface -> {
                        if (isInserted()) {
                            updateTotale();
                            lista.scrollToPosition(variantiAdapter.getItemCount() - 1);
                        }
                    });
                    vpd.show();
                    break;
                case R.id.btnImportoZero:
                    price = 0;
                    // falls through: the selected variants are inserted at zero price
                case R.id.btnInserisci:
                    // Adapter is null until the first load finishes, so an early click sees an
                    // empty selection and gets the error message.
                    if (variantiAdapter != null) {
                        items = variantiAdapter.getCheckItems();
                    } else {
                        items = new ArrayList<>();
                    }

                    if (items.isEmpty()) {
                        MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR, "Selezionare una variante dalla lista", null);
                        break;
                    }
                    // With own prices, blocks a selection that would push the row below zero, for
                    // example discounted price 5.00 plus selected total -6.00 gives -1.00 and is
                    // refused; the zero-price path skips this check.
                    if (price == -1 && (selectedVenbanRow.getPrezzoScontato() + variantiAdapter.getTotaleVariantiSelected()) < 0) {
                        MessageController.generateMessage(getMContext(), cameriere, DialogType.WARNING, "Impossibile inserire le varianti selezionate", null);
                        break;
                    }
                    if (!notInsert) {
                        checkInsertVarianti(items, price);
                    } else {
                        inserted = true;
                        dismiss();
                    }


                    break;
                case R.id.btnShowAll:
                    // The tag holds a boolean toggled on each press; it starts false in onCreate.
                    btnShowAll.setTag(!(boolean) btnShowAll.getTag());
                    if ((boolean) btnShowAll.getTag()) {
                        btnShowAll.setText("Visualizza Tutte");
                    } else {
                        btnShowAll.setText("Visualizza Varianti Prodotto");
                    }
                    // Passes true, meaning query by the product id, only when the tag is false and
                    // the product has variants; otherwise the worker queries with id 0. The
                    // current search text is kept.
                    LoadVariantiWorker worker = new LoadVariantiWorker(getMContext(), edtSearch.getText().toString(), !(boolean) btnShowAll.getTag() && haveVarianti);
                    worker.execute();
                    break;
            }
        };

        // First click on an unselected header clears both headers, selects this one and clicks it
        // again, so that nested call takes the else branch and sorts; further clicks on the same
        // header flip activated and reverse the order.
        View.OnClickListener onToggle = view -> {
            if (!view.isSelected()) {
                txtDescrizione.setSelected(false);
                txtPrezzo.setSelected(false);
                view.setSelected(true);
                view.performClick();
            } else if (variantiAdapter != null) {
                // Activated starts false, so the first sort after selecting a header is ascending
                // and the next one descending.
                view.setActivated(!view.isActivated());
                switch (view.getId()) {
                    case R.id.txtDescrizione:
                        // Remembers description sorting so the next load of the list restores it.
                        Utils.SavePreference("loadVariantiTipo", 1, getMContext());

                        variantiAdapter.sortArray((arg0, arg1) -> {
                            if (view.isActivated()) {
                                return StringUtils.compare(arg0.getDescrizione(), arg1.getDescrizione());
                            } else {
                                return StringUtils.compare(arg1.getDescrizione(), arg0.getDescrizione());
                            }

                        });
                        break;
                    case R.id.txtPrezzo:
                        // Remembers price sorting; the worker replays it with performClick on the
                        // price header.
                        Utils.SavePreference("loadVariantiTipo", 2, getMContext());
                        variantiAdapter.sortArray((arg0, arg1) -> {
                            if (view.isActivated()) {
                                return Double.compare(arg0.getImporto(), arg1.getImporto());
                            } else {
                                return Double.compare(arg1.getImporto(), arg0.getImporto());
                            }
                        });
                        break;
                }
            }
        };

        txtDescrizione.setOnClickListener(onToggle);
        txtPrezzo.setOnClickListener(onToggle);
        btClose.setOnClickListener(onClick);
        btnInserisci.setOnClickListener(onClick);
        btnInserisciZero.setOnClickListener(onClick);
        btnPersonalizzato.setOnClickListener(onClick);

        // Zero-price button keeps its space when hidden (INVISIBLE), while the price header is
        // removed from the layout (GONE) when totals are not shown.
        btnInserisciZero.setVisibility(cameriere.getVariantiAZero() ? View.VISIBLE : View.INVISIBLE);
        btnShowAll.setOnClickListener(onClick);
        // Tag must be a Boolean before any click, since the handler and the initial load cast it.
        btnShowAll.setTag(false);
        btnShowAll.setVisibility(haveVarianti ? View.VISIBLE : View.INVISIBLE);

        txtPrezzo.setVisibility(cameriere.isShowTotale() ? View.VISIBLE : View.GONE);
        //endregion

        InputMethodManager imm = (InputMethodManager) getMContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

        if (!cameriere.getVariantiPersonalizzate()) {
            btnPersonalizzato.setVisibility(View.GONE);
        }

        lista.setLayoutManager(new LinearLayoutManager(getMContext()));
        lista.setItemAnimator(new DefaultItemAnimator());
        lista.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        // Initial load uses the same flag rule as the show-all button, with the tag still false.
        LoadVariantiWorker worker = new LoadVariantiWorker(getMContext(), edtSearch.getText().toString(), !(boolean) btnShowAll.getTag() && haveVarianti);
        worker.execute();

    }


    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        lista = findViewById(R.id.lista);
        edtSearch = findViewById(R.id.edtSearch);
        btnPersonalizzato = findViewById(R.id.btnPersonalizzato);
        btnInserisci = findViewById(R.id.btnInserisci);
        btnInserisciZero = findViewById(R.id.btnImportoZero);

        txtPietanza = findViewById(R.id.txtPietanza);

        txtTotale = findViewById(R.id.txtTotale);

        // Header shows the product description of the row the variants will be attached to.
        txtPietanza.setText(selectedVenbanRow.getDescrizioneProdotto());

        txtDescrizione = findViewById(R.id.txtDescrizione);
        txtPrezzo = findViewById(R.id.txtPrezzo);
        btnShowAll = findViewById(R.id.btnShowAll);
    }

    /**
     * Asks whether to apply the variants to the whole row only for non-weighed rows with a whole
     * quantity above one, for example qty 3; qty 1, qty 2.5 or any weighed product go straight to
     * insertVarianti.
     */
    private void checkInsertVarianti(ArrayList<Variante> items, double price) {
        if(prodotto.getaPeso() == 0 && selectedVenbanRow.getQty() > 1 && selectedVenbanRow.getQty() % 1 == 0){
            ConfirmDialog d = new ConfirmDialog(getMContext(),"Inserimento variante","Associo la varianti a tutti i prodotti ?");
            // "Si" keeps the row as is, so the variant rows get the full quantity, for example 3.
            d.setPositiveButton("Si",v ->{
                insertVarianti(items,price);
                dismiss();
            });
            d.setNegativeButton("No",v ->{
                // "No" asks the database for a new row split off from the selected one with
                // quantity 1 and attaches the variants to that new row; if the returned id is not
                // positive nothing is inserted and the dialog stays open.
                long newId = dbHandler.copyMovRistoAndRemoveqta(selectedVenbanRow.getId(),1);
                if(newId > 0){
                    selectedVenbanRow = dbHandler.getMovimentoRistoById(newId);
                    insertVarianti(items,price);
                    dismiss();
                }
            });
            d.show();
            return;
        }
        insertVarianti(items,price);
        dismiss();
    }

    /**
     * Writes one row per checked variant; on the first failed insert it shows an error and stops,
     * leaving already written rows and inserted as they are.
     */
    private void insertVarianti(ArrayList<Variante> items, double price) {
        for (Variante r : items) {
            double currVariantiPrice = 0;
            // With price 0 every variant is written at zero; with -1 a negative tick gives 0 when
            // the variant is not marked negative, the opposite of its amount when it is, and a
            // positive tick gives its amount, so an amount of 1.50 ticked negative on a negative
            // variant becomes -1.50.
            if (price != 0) {
                if (r.getNegativo() == 0 && r.getChecked().equals(Variante.CheckType.NEGATIVE)) {
                    currVariantiPrice = 0;
                } else if (r.getNegativo() == 1 && r.getChecked().equals(Variante.CheckType.NEGATIVE)) {
                    currVariantiPrice = -(r.getImporto());
                } else {
                    currVariantiPrice = r.getImporto();
                }
            }
            // Description gets "- " for a negative tick and "+ " otherwise so the kind of change
            // is visible on the row.
            MovimentoRisto row = createMovimentoVariante(
                    r.getChecked().equals(Variante.CheckType.NEGATIVE)? "- " + r.getDescrizione(): "+ " + r.getDescrizione()
                    ,
                    currVariantiPrice
            );

            if (dbHandler.newMovimentoRisto(row) <= 0) {
                MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR, "Errore durante l'inserimento la varinate.Riprovare", null);
                break;
            }
            inserted = true;
        }
    }

    @NonNull
    private MovimentoRisto createMovimentoVariante(String description, double price) {
        // Non-weighed products copy the row quantity so the variant follows every unit; weighed
        // products use 1, so a 0.75 kg row gets a variant total equal to its unit price.
        double quantity = prodotto.getaPeso() == 0? selectedVenbanRow.getQty() : 1;
        // Builds the variant row from the parent's product, VAT, price list, table, room,
        // fidelity, bill and turn, with type "V", the parent's id as reference and today's date;
        // unit and discounted price are the price rounded half-up to two decimals and the total is
        // price times quantity, for example 1.50 times 3 gives 4.50.
        return new MovimentoRisto(
                selectedVenbanRow.getIdProdotto()
                , selectedVenbanRow.getIdIva()
                , selectedVenbanRow.getIdListino()
                , cameriere.getId()
                , 0
                , selectedVenbanRow.getId()
                , 0
                , selectedVenbanRow.getIdTavolo()
                , selectedVenbanRow.getIdSala()
                , "V"
                , description
                , ""
                , 0
                , quantity
                , Precision.round(price, 2, BigDecimal.ROUND_HALF_UP)
                , Precision.round(price, 2, BigDecimal.ROUND_HALF_UP)
                , Precision.round(price * quantity, 2, BigDecimal.ROUND_HALF_UP)
                , DateController.internToday()
                , DateController.internToday()
                , selectedVenbanRow.getFidelity()
                , selectedVenbanRow.getnConto()
                , selectedVenbanRow.getnTurno()
                , 0
                , 0L
                , 0
                , 0L
        );
    }

    /**
     * Builds the same rows insertVarianti would write but only returns them, using the price mode
     * left by the last click, so after the zero-price button every returned row has price 0; rows
     * are not saved.
     */
    public ArrayList<MovimentoRisto> getVariantiSelected() {
        ArrayList<Variante> items;
        if (variantiAdapter != null) {
            items = variantiAdapter.getCheckItems();
        } else {
            items = new ArrayList<>();
        }

        ArrayList<MovimentoRisto> r = new ArrayList<>();
        double currVariantiPrice;
        for (Variante variante : items) {

            currVariantiPrice = 0;
            if (price != 0) {
                if (variante.getNegativo() == 0 && variante.getChecked().equals(Variante.CheckType.NEGATIVE)) {
                    currVariantiPrice = 0;
                } else if (variante.getNegativo() == 1 && variante.getChecked().equals(Variante.CheckType.NEGATIVE)) {
                    currVariantiPrice = -(variante.getImporto());
                } else {
                    currVariantiPrice = variante.getImporto();
                }
            }

            r.add(createMovimentoVariante(
                    variante.getChecked().equals(Variante.CheckType.NEGATIVE)? "- " + variante.getDescrizione() : "+ " + variante.getDescrizione()
                    ,
                    currVariantiPrice
            ));
        }
        return r;
    }

    public boolean isInserted() {
        return inserted;
    }

    /**
     * Shows the row total plus the selected variants' total, for example 12.00 plus 2.50 gives
     * 14.50, or hides the label when totals are off; it reads the adapter, so it runs only after
     * the adapter exists.
     */
    private void updateTotale() {
        if (cameriere.isShowTotale()) {
            txtTotale.setVisibility(View.VISIBLE);
            txtTotale.setText(String.format("Totale: %s \u20ac", Utils.decimalFormat(totaleRigo + variantiAdapter.getTotaleVariantiSelected())));
        } else {
            txtTotale.setVisibility(View.GONE);
        }
    }

    /**
     * Only sets the fullscreen flag again; any exception is logged rather than thrown.
     */
    protected void hideNavigationBar() {
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }


    /**
     * Form for a free-text variant, added straight to the outer adapter and optionally stored for
     * reuse.
     */
    private class VariantePersonalizzataDialog extends BasicDialog {

        private ImageButton btnSeleziona;
        private ImageButton btnAnnulla;
        private AppCompatEditText descrizioneVariante;
        private AppCompatEditText importoVariante;
        private AppCompatCheckBox chkSaveV;
        private AppCompatCheckBox chkNegative;

        public VariantePersonalizzataDialog(Context context) {
            super(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.dialog_variante_personalizzata);
            // The save checkbox starts from a stored preference that defaults to true, and every
            // change is written back at once.
            boolean savePerson = (boolean) Utils.LoadPreferences("variante_personalizzata_save", getMContext(), "boolean",true);
            chkSaveV.setChecked(savePerson);
            chkSaveV.setOnCheckedChangeListener((b,c) ->{
                Utils.SavePreference("variante_personalizzata_save",c,getMContext());
            });

            View.OnClickListener personalizzata = view -> {
                switch (view.getId()) {
                    case R.id.vpAnnulla:
                        // Clears the outer dialog's inserted flag, so its dismiss listener skips
                        // the total update.
                        inserted = false;
                        dismiss();
                        break;
                    case R.id.vpSeleziona:
                        // Text is trimmed and dots are turned into commas before being converted,
                        // with an empty field giving 0; the empty checks below still require both
                        // fields to be filled.
                        double price = Utils.zeroIfNullOrEmpty(importoVariante.getText().toString().trim().replace(".", ","));
                        if (descrizioneVariante.getText().toString().trim().isEmpty() || importoVariante.getText().toString().trim().isEmpty()) {
                            MessageController.generateMessage(getMContext(), cameriere, DialogType.INFO, "Compilare tutti i campi obbligatori!", null);
                            return;
                        }
                        // A negative custom amount cannot exceed the row total plus the selected
                        // variants, for example with 8.00 plus 1.00 an amount of 10.00 is refused.
                        if (price > totaleRigo + variantiAdapter.getTotaleVariantiSelected() && chkNegative.isChecked()) {
                            MessageController.generateMessage(getMContext(), cameriere, DialogType.INFO, "Inserire un importo inferirore al rigo selezionato.", null);
                            return;
                        }


                        // Description is stored in upper case using the device locale.
                        String descrizione = descrizioneVariante.getText().toString().trim().toUpperCase(Locale.getDefault());
                        Variante newVP = new Variante(
                                descrizione
                                , chkNegative.isChecked() ? 1 : 0
                                , price
                                , true
                        );

                        // Saved to the database only when asked; it is added to the list in any
                        // case.
                        if (chkSaveV.isChecked()) {
                            dbHandler.newVariantePersonalizzata(newVP);
                        }
                        // Checked state is set after saving, ticked as negative or positive
                        // according to the checkbox, so it shows as selected in the list.
                        newVP.setChecked(chkNegative.isChecked() ? Variante.CheckType.NEGATIVE : Variante.CheckType.POSITIVE);

                        variantiAdapter.addItem(newVP);

                        inserted = true;
                        dismiss();
                        break;
                }
            };

            btnAnnulla.setOnClickListener(personalizzata);
            btnSeleziona.setOnClickListener(personalizzata);
        }


        @Override
        protected void bindView() {
            descrizioneVariante = findViewById(R.id.editDescrizioneVariante);
            importoVariante = findViewById(R.id.editImportoVariante);
            btnSeleziona = findViewById(R.id.vpSeleziona);
            btnAnnulla = findViewById(R.id.vpAnnulla);
            chkSaveV = findViewById(R.id.chkSaveV);
            chkNegative = findViewById(R.id.chkNegativa);
        }
    }


    /**
     * Loads variants off the main thread behind a progress dialog and, on the main thread, either
     * creates the adapter or refreshes its items.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadVariantiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private final String textToSearch;
        private ArrayList<Variante> varianti;
        private CustomProgressDialog pd;
        /**
         * True means the query receives the product id; false means it receives 0.
         */
        private final boolean allVarianti;

        public LoadVariantiWorker(Context mContext, String text, boolean allVarianti) {
            this.mContext = mContext;
            this.textToSearch = text;
            this.allVarianti = allVarianti;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento Varianti in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... lists) {
            try {
                // Starts with an empty list so a missing product still gives a successful, empty
                // load.
                varianti = new ArrayList<>();

                if (prodotto != null) {
                    varianti = dbHandler.getAllVarianti( textToSearch, allVarianti? prodotto.getId() : 0);
                }
                // A null list from the database or an exception both end as false and show an
                // error message.
                return varianti != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (!result) {
                MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            } else {

                // Later loads, from the show-all button, only swap the items and keep the current
                // sort and scroll set-up.
                if (variantiAdapter != null) {
                    variantiAdapter.updateItems(varianti);
                } else {
                    variantiAdapter = new VariantiAdapter(
                            mContext
                            , varianti
                            , cameriere
                            , v -> {
                        // Runs when the selection changes: refreshes the total and highlights the
                        // info label, clearing the highlight when getCountLessVarianti returns 0.
                        updateTotale();
                        VariantiDialog.this.findViewById(R.id.txtInfoVariante).setBackgroundColor(WynoteController.getColor(R.color.WyLightYello, VariantiDialog.this.getContext()));
                        if (variantiAdapter != null && variantiAdapter.getCountLessVarianti() == 0) {
                            VariantiDialog.this.findViewById(R.id.txtInfoVariante).setBackgroundColor(WynoteController.getColor(R.color.transparent, VariantiDialog.this.getContext()));
                        }
                    }
                            , cfFrazVar
                            , totaleRigo);


                    lista.setAdapter(variantiAdapter);

                    // Replays the saved sort only on first load; 1 clicks the description header,
                    // 2 the price header, any other value keeps the list order. Each replay sorts
                    // ascending and saves the preference again.
                    int tipo = (int) Utils.LoadPreferences("loadVariantiTipo", mContext, "int", 0);
                    switch (tipo) {
                        case 1:
                            txtDescrizione.performClick();
                            break;
                        case 2:
                            txtPrezzo.performClick();
                            break;
                    }
                }
                // Runs on every successful load so the total matches the adapter's current
                // selection.
                updateTotale();
            }
        }
    }
}
