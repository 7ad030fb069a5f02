/*
 * Runs a full-screen dialog for building a fractioned menu row: the user picks a fraction with the
 * radio buttons, then taps products in a grid to add partial rows that are kept in an
 * ItemListaFrazione tree. AsyncLoadProdotti loads the base product, the price list, the product
 * grid and any rows already saved under mrFrazione. It then creates itemListaFrazione and both
 * adapters, so every handler that touches them depends on that load having finished. Comments and
 * variants are attached to a row through the QuickAction popup. Accepting writes the parent row
 * and the tree to the database and sets the flag read by isUpdate().
 */
package it.obvedor.wynote.dialogs.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.adapters.menu.FrazioniMovimentiAdapter;
import it.obvedor.wynote.adapters.menu.FrazioniProductAdapter;
import it.obvedor.wynote.adapters.menu.SpacesItemDecoration;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.CommentiDialog;
import it.obvedor.wynote.dialogs.VariantiDialog;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Configuration;
import it.obvedor.wynote.models.ItemCfFrazVar;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.models.Prodotto;
import it.obvedor.wynote.models.menu.ItemListaFrazione;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.utils.TreeNode;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MenuFrazioneDialog extends BasicDialog {

    private final DBHandler dbHandler;
    /**
     * The row being inserted or edited; an id of 0 or less means it is new, and its qty, discount,
     * table and account values are copied into every child row.
     */
    private final MovimentoRisto mrFrazione;
    private final Configuration cf;
    private final Cameriere cameriere;
    private FrazioniProductAdapter frazioniProductAdapter;
    private FrazioniMovimentiAdapter movimentiAdapter;

    private RadioGroup rdGroupFraz;
    private RadioButton rgIntero,rg1Mezzo,rg1Terzo,rg2Terzi,rg1Quarto,rg3Quarti;

    private RecyclerView listInsert,gridProd;
    private ImageButton btAccetta,btClose,btClear;
    private AppCompatTextView txtTitle, txtTotaleMenu;
    private AppCompatEditText edtSearch;

    private QuickAction functionRow;
    private ItemListaFrazione itemListaFrazione;
    /**
     * The fraction currently chosen, kept in step with the radio group; NESSUNO means none is
     * chosen, and the grid click then refuses to add a product.
     */
    private FractionType select;
    /**
     * The menu product loaded in doInBackground; its fraction price configuration decides whether
     * child prices are scaled here or zeroed on save.
     */
    private Prodotto prodotto;
    /**
     * The product's own fraction price list, or the row's price list when the product's value is
     * -1.
     */
    private long idListino;
    /**
     * Result flag: true only after writeMovimenti finishes, and set back to false by the close
     * button.
     */
    private boolean update;

    public MenuFrazioneDialog(Context context, MovimentoRisto mrFrazione, Cameriere cameriere, Configuration cf) {
        super(context);
        this.dbHandler = DBHandler.getInstance(context);
        this.mrFrazione = mrFrazione;
        this.cf = cf;
        this.cameriere = cameriere;
        select = FractionType.NESSUNO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dialog_frazionamento_menu);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // One listener serves the three buttons. Accept only saves once the list reports complete;
        // close drops the result; clear asks for confirmation before emptying the list and
        // refreshing the radios and total.
        View.OnClickListener onClickListener = view -> {

            switch (view.getId()) {
                case R.id.seleziona:
                    if(itemListaFrazione.isComplete()) {
                        writeMovimenti();
                    } else {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, "Completare l'inserimento dei prodotti!");
                    }
                    break;
                case R.id.close:
                    update = false;
                    dismiss();
                    break;
                case R.id.buttonSvuotaContenuto:
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Sei sicuro di voler rimuovere tutti i prodotti inseriti");
                    confirmDialog.setPositiveButton("Rimuovi tutto", view1 -> {

                        itemListaFrazione.emptyAll();
                        movimentiAdapter.notifyDataSetChanged();
                        updateTotale();
                        updateShowRadio();
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                    break;
                default:
                    //Do Nothing
                    break;
            }
        };

        btClose.setOnClickListener(onClickListener);
        btClear.setOnClickListener(onClickListener);
        btAccetta.setOnClickListener(onClickListener);


        // A positive id means an existing row, so the title says "Modifica", otherwise
        // "Inserisci", followed by the product description.
        txtTitle.setText(String.valueOf(mrFrazione.getId() > 0 ? "Modifica : " : "Inserisci : ") + mrFrazione.getDescrizioneProdotto());

        // Tablets get 4 units of spacing between grid cells and other devices get 1; the grid
        // always has 4 columns.
        gridProd.addItemDecoration(new SpacesItemDecoration(getMContext().getResources().getBoolean(R.bool.isTablet) ? 4 : 1));
        gridProd.setLayoutManager(new GridLayoutManager(getMContext(),4));

        listInsert.addItemDecoration(new DividerItemDecoration(getMContext(),DividerItemDecoration.VERTICAL));
        listInsert.setLayoutManager(new LinearLayoutManager(getMContext()));
        // Loading starts from a runnable posted 100 ms later, because the product adapter sizes
        // its cells from gridProd.getWidth() / 4 - 4, which needs the grid to have been laid out.
        gridProd.postDelayed(() -> new AsyncLoadProdotti().execute(), 100);

        // The search filter runs on every deletion but on growth only from two characters: typing
        // "p" does nothing, "pa" filters, and deleting back to "p" or "" filters again to widen
        // the results.
        edtSearch.addTextChangedListener(new TextWatcher() {
            // Holds the text from before each change, so onTextChanged can tell a deletion from an
            // insertion by comparing lengths.
            String oldString ;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() < oldString.length()) {
                    frazioniProductAdapter.filterArray(s);
                } else {
                    if(s.length() >= 2) {
                        frazioniProductAdapter.filterArray(s);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        creaQuickAction();

        // Maps the checked button to a FractionType; clearCheck reports -1, which matches no case
        // and leaves select unchanged.
        rdGroupFraz.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rgIntero:
                    select = FractionType.INTERO;
                    break;
                case R.id.rg1Mezzo:
                    select = FractionType.MEZZO;
                    break;
                case R.id.rg1Quarto:
                    select = FractionType.UNODI4;
                    break;
                case R.id.rg1Terzo:
                    select = FractionType.UNODI3;
                    break;
                case R.id.rg2Terzi:
                    select = FractionType.DUEDI3;
                    break;
                case R.id.rg3Quarti:
                    select = FractionType.TREDI4;
                    break;
            }
        });
    }

    @Override
    protected void bindView() {
        btClose = (ImageButton) findViewById(R.id.close);
        btAccetta = (ImageButton) findViewById(R.id.seleziona);
        btClear = (ImageButton) findViewById(R.id.buttonSvuotaContenuto);
        txtTitle = (AppCompatTextView) findViewById(R.id.title);
        gridProd = (RecyclerView) findViewById(R.id.gridProdMenu);
        listInsert = (RecyclerView) findViewById(R.id.listaMenu);
        rdGroupFraz = (RadioGroup) findViewById(R.id.rdGroupFraz);
        edtSearch = (AppCompatEditText) findViewById(R.id.edtSearch);
        rgIntero = (RadioButton) findViewById(R.id.rgIntero);
        rg1Mezzo = (RadioButton) findViewById(R.id.rg1Mezzo);
        rg1Terzo = (RadioButton) findViewById(R.id.rg1Terzo);
        rg1Quarto = (RadioButton) findViewById(R.id.rg1Quarto);
        txtTotaleMenu = (AppCompatTextView) findViewById(R.id.txtTotaleMenu);
        rg2Terzi = (RadioButton) findViewById(R.id.rg2Terzi);
        rg3Quarti = (RadioButton) findViewById(R.id.rg3Quarti);
    }

    /**
     * Shows only the fractions that can still fit. When the list is complete, every button is
     * hidden and unchecked. Otherwise the switch keys on the list's denominator: 0 offers all
     * fractions, 2 offers only one half, 3 offers one third and also two thirds only when exactly
     * one part is added, and 4 works the same way with quarters.
     */
    private void updateShowRadio() {
        if (itemListaFrazione.isComplete()) {
            rg1Mezzo.setVisibility(View.INVISIBLE);
            rgIntero.setVisibility(View.INVISIBLE);
            rg1Terzo.setVisibility(View.INVISIBLE);
            rg2Terzi.setVisibility(View.INVISIBLE);
            rg1Quarto.setVisibility(View.INVISIBLE);
            rg3Quarti.setVisibility(View.INVISIBLE);
            // Unchecking the group after hiding every button means no fraction stays selected in
            // the radio group once the list is full.
            rdGroupFraz.clearCheck();
        } else {
            switch (itemListaFrazione.getFrazione()) {
                case 0:
                    rgIntero.setVisibility(View.VISIBLE);
                    rg1Mezzo.setVisibility(View.VISIBLE);
                    rg1Terzo.setVisibility(View.VISIBLE);
                    rg2Terzi.setVisibility(View.VISIBLE);
                    rg1Quarto.setVisibility(View.VISIBLE);
                    rg3Quarti.setVisibility(View.VISIBLE);
                    rgIntero.setChecked(true);
                    // select is assigned here as well as through setChecked, because the change
                    // listener does not fire when Intero was already checked.
                    select = FractionType.INTERO;
                    break;
                case 2:
                    rg1Mezzo.setVisibility(View.VISIBLE);
                    rgIntero.setVisibility(View.GONE);
                    rg1Terzo.setVisibility(View.GONE);
                    rg2Terzi.setVisibility(View.GONE);
                    rg1Quarto.setVisibility(View.GONE);
                    rg3Quarti.setVisibility(View.GONE);
                    break;
                case 3:
                    rg1Mezzo.setVisibility(View.GONE);
                    rgIntero.setVisibility(View.GONE);
                    rg1Quarto.setVisibility(View.GONE);
                    rg3Quarti.setVisibility(View.GONE);
                    rg1Terzo.setVisibility(View.VISIBLE);
                    rg2Terzi.setVisibility(itemListaFrazione.getFrazioniAggiunte() == 1 ? View.VISIBLE : View.GONE);
                    // Clearing first makes the following setChecked a real change, so the
                    // one-third button ends up checked even if it already was.
                    rdGroupFraz.clearCheck();
                    rg1Terzo.setChecked(true);
                    select = FractionType.UNODI3;
                    break;
                case 4:
                    rg1Mezzo.setVisibility(View.GONE);
                    rgIntero.setVisibility(View.GONE);
                    rg1Quarto.setVisibility(View.VISIBLE);
                    rg3Quarti.setVisibility(itemListaFrazione.getFrazioniAggiunte() == 1 ? View.VISIBLE : View.GONE);
                    rg1Terzo.setVisibility(View.GONE);
                    rg2Terzi.setVisibility(View.GONE);
                    // With quarters, the selection is forced back to one quarter only after three
                    // parts are in, since one quarter is then the only piece that still fits.
                    if (itemListaFrazione.getFrazioniAggiunte() == 3) {
                        rdGroupFraz.clearCheck();
                        rg1Quarto.setChecked(true);
                        select = FractionType.UNODI4;
                    }
                    break;
                default:
                    rgIntero.setChecked(true);
                    select = FractionType.INTERO;
                    break;
            }
        }
    }

    @Override
    public void show() {
        // Window settings are applied before super.show(): a slide animation, full screen, a
        // hidden keyboard and a transparent background, so the layout draws its own frame.
        getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        hideNavigationBar();
        super.show();
    }

    /**
     * Despite its name, this only sets the full-screen flag again; any failure is logged rather
     * than thrown.
     */
    protected void hideNavigationBar() {
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Builds the row popup with action ids 1 (comments) and 2 (variants). The tree node it acts on
     * is passed through setCustomData by the row handler in onPostExecute.
     */
    private void creaQuickAction() {
        functionRow = new QuickAction(getMContext(), 0);
        functionRow.addActionItem(new ActionItem(1, "Commenti", getMContext().getResources().getDrawable(R.drawable.ic_commento, getContext().getTheme())));
        functionRow.addActionItem(new ActionItem(2, "Varianti", getMContext().getResources().getDrawable(R.drawable.ic_variante, getContext().getTheme())));

        functionRow.setOnActionItemClickListener((quickAction, pos, actionId) -> {
            TreeNode<MovimentoRisto> movimentoRistoTreeNode = (TreeNode<MovimentoRisto>) functionRow.getCustomData();

            if (movimentoRistoTreeNode != null) {
                switch (actionId) {
                    case 1:
                        CommentiDialog commentiDialog = new CommentiDialog(getMContext(), movimentoRistoTreeNode.getValue(), cameriere, true);
                        // Results are read when the comments dialog is dismissed, and only a
                        // non-empty list that the dialog marks as inserted is linked, added under
                        // the node and counted in the total.
                        commentiDialog.setOnDismissListener(dialogInterface -> {
                            ArrayList<MovimentoRisto> listCommenti = commentiDialog.getCommentiRisto();

                            if (!listCommenti.isEmpty()) {
                                if(commentiDialog.isInserted()) {
                                    checkMovimentiInser(listCommenti, movimentoRistoTreeNode.getValue(), false);
                                    movimentoRistoTreeNode.addChild(listCommenti);
                                    movimentiAdapter.notifyDataSetChanged();
                                    updateTotale();
                                }
                            }
                        });
                        commentiDialog.show();
                        break;
                    case 2:
                        // The variants dialog receives the variant and rounding settings plus the
                        // row's fraction part and the list's denominator, so it can price variants
                        // for the portion.
                        ItemCfFrazVar itemCfFrazVar = new ItemCfFrazVar(cf.getConfVariantiFrazio(), cf.getConfFrazionArrotondamento(), movimentoRistoTreeNode.getValue().getFrazionato(), itemListaFrazione.getFrazione());
                        VariantiDialog variantiDialog = new VariantiDialog(getMContext(), movimentoRistoTreeNode.getValue(), cameriere, 0.00d, itemCfFrazVar, true);
                        variantiDialog.setOnDismissListener(dialogInterface -> {

                            ArrayList<MovimentoRisto> varianti = variantiDialog.getVariantiSelected();

                            if (!varianti.isEmpty()) {
                                if(variantiDialog.isInserted()) {
                                    checkMovimentiInser(varianti, movimentoRistoTreeNode.getValue(), true);
                                    movimentoRistoTreeNode.addChild(varianti);
                                    movimentiAdapter.notifyDataSetChanged();
                                    updateTotale();
                                }
                            }
                        });
                        variantiDialog.show();
                        break;
                }
            }
        });
    }

    /**
     * Prepares comment or variant rows before they are added under movimentoRisto. Each row gets
     * the parent's id as its reference and the fraction row's qty. Variants are also priced by the
     * variant setting: 0 keeps the full price times qty, while 1 scales the price by the parent's
     * part. Any other setting changes only the reference and qty.
     */
    private void checkMovimentiInser(ArrayList<MovimentoRisto> arrayList, MovimentoRisto movimentoRisto, boolean isVariante) {
        for (MovimentoRisto mr : arrayList) {
            mr.setRiferimento(movimentoRisto.getId());
            if (isVariante) {
                switch (cf.getConfVariantiFrazio()) {
                    case 0:
                        mr.setTotale(mr.getPrezzo() * mrFrazione.getQty());
                        break;
                    case 1:
                        // Example with setting 1: a 2.00 variant on a row with part 1, a list
                        // denominator of 2 and 2-decimal rounding becomes 1.00; with qty 3 its
                        // total is 3.00.
                        mr.setTotale(calculatePrezzoByConf(mr.getPrezzo(),movimentoRisto.getFrazionato()) * mrFrazione.getQty());
                        mr.setPrezzoScontato(calculatePrezzoByConf(mr.getPrezzo(),movimentoRisto.getFrazionato()));
                        mr.setPrezzo(calculatePrezzoByConf(mr.getPrezzo(), movimentoRisto.getFrazionato()));
                        break;
                }
            }

            mr.setQty(mrFrazione.getQty());
        }
    }

    /**
     * Scales a price by part / denominator and rounds half-up. Rounding setting 1 keeps one
     * decimal, setting 2 rounds to whole units, and 0 or any other value keeps two decimals.
     * Example: 10.00 with part 2 and denominator 3 gives 6.666…, which rounds to 6.67.
     */
    private double calculatePrezzoByConf(double prezzo, long frazionAggiunte) {
        double precision = (double) frazionAggiunte / itemListaFrazione.getFrazione();

        switch (cf.getConfFrazionArrotondamento()) {
            case 0:
                return Precision.round(prezzo * precision, 2,BigDecimal.ROUND_HALF_UP);
            case 1:
                return Precision.round(prezzo * precision, 1,BigDecimal.ROUND_HALF_UP);
            case 2:
                return Precision.round(prezzo * precision, 0,BigDecimal.ROUND_HALF_UP);
            default:
                return Precision.round(prezzo * precision, 2,BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * The adapter refreshes its rows first, so the list's total is current; the total is shown
     * only to waiters allowed to see it.
     */
    private void updateTotale() {
        movimentiAdapter.updateItems();
        if (cameriere.isShowTotale()) {
            txtTotaleMenu.setVisibility(View.VISIBLE);
            txtTotaleMenu.setText(String.format("Totale : %s €", Utils.decimalFormat(itemListaFrazione.getTotaleMenu())));
        } else {
            txtTotaleMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the fraction row and its tree. The list's denominator is first stored as a negative
     * section id on the parent row. An existing row has its referencing rows deleted, keeps its id
     * and is updated in place. A new row is inserted, and a returned id of -1 stops the save with
     * the dialog still open.
     */
    private void writeMovimenti() {
        long idRiferimento;
        boolean isFirstProdVendibile = true;
        mrFrazione.setIdSezioneMenu(-itemListaFrazione.getFrazione());

        if (mrFrazione.getId() > 0) {
            dbHandler.deleteMovimentoRistoOnlyRif(mrFrazione.getId());
            idRiferimento = mrFrazione.getId();
            dbHandler.updateMovimentoRistoById(mrFrazione);
        } else {
            idRiferimento = dbHandler.newMovimentoRisto(mrFrazione);

            if (idRiferimento == -1) {
                return;
            }
        }

        for (TreeNode<MovimentoRisto> treeNode : itemListaFrazione.getMovimenti().getChildren()) {
            MovimentoRisto movimentoRisto = treeNode.getValue();

            // This only applies when the product's fraction price setting is positive. Example
            // with a max price of 8 and sale rows priced 6, 8 and 8: the 6 row is zeroed, the
            // first 8 row keeps its price, and the last 8 row is zeroed.
            if(prodotto.getConfPrezzoFrazionamento() > 0){
                if(movimentoRisto.isRowVendita()) {
                    // Only the first sale row priced at least the max price keeps its price
                    if(isFirstProdVendibile && !(Utils.substract(movimentoRisto.getPrezzoScontato(),itemListaFrazione.getMaxPrezzo()) < 0)) {
                        isFirstProdVendibile = false;
                    } else {
                        movimentoRisto.setPrezzo(0.00d);
                        movimentoRisto.setPrezzoScontato(0.00d);
                        movimentoRisto.setTotale(0.00d);
                    }
                }
            }

            // Each child is linked to the parent id before insertion, and its comments and
            // variants are then linked to the child's id as read after that insert.
            movimentoRisto.setRiferimento(idRiferimento);
            dbHandler.newMovimentoRisto(movimentoRisto);
            for (TreeNode<MovimentoRisto> treeNode1 : treeNode.getChildren()) {

                MovimentoRisto movimentoRistoOp = treeNode1.getValue();
                movimentoRistoOp.setRiferimento(movimentoRisto.getId());
                dbHandler.newMovimentoRisto(movimentoRistoOp);
            }
        }

        update = true;
        dismiss();
    }

    /**
     * The fraction choices. getFrazionamento gives the denominator: 1 for INTERO, 2 for MEZZO, 3
     * for UNODI3 and DUEDI3, 4 for UNODI4 and TREDI4. getFrazione gives the numerator: 1 for the
     * single parts, 2 for DUEDI3 and 3 for TREDI4. NESSUNO gives 0 for both. Both switch on
     * ordinal(), so reordering the constants changes these values.
     */
    private enum FractionType {
        NESSUNO,
        INTERO,
        MEZZO,
        UNODI3,
        UNODI4,
        DUEDI3,
        TREDI4;



        int getFrazionamento() {
            switch (ordinal()) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                case 5:
                    return 3;
                case 4:
                case 6:
                    return 4;
                default:
                    return 0;
            }
        }

        int getFrazione() {
            switch (ordinal()) {
                case 1:
                case 2:
                case 3:
                case 4:
                    return 1;
                case 5:
                    return 2;
                case 6:
                    return 3;
                default:
                    return 0;
            }
        }
    }

    /**
     * Loads data off the main thread and builds the UI state on it, with a progress dialog shown
     * from onPreExecute until onPostExecute ends.
     */
    class AsyncLoadProdotti extends AsyncTask<Void, Prodotto,Void> {
        private CustomProgressDialog pd;
        private ArrayList<Prodotto> itemMenu;
        private TreeNode<MovimentoRisto> movInsert;

        public AsyncLoadProdotti(){

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(getMContext());
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento prodotti in corso...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Adds a tapped product as one part. Note that the local prodotto is the tapped item,
            // while MenuFrazioneDialog.this.prodotto is the menu product.
            View.OnClickListener onClickListenerGridRow = view -> {
                Prodotto prodotto = (Prodotto) view.getTag();


                int frazioniAggiunte = select.getFrazionamento();
                int frazione = select.getFrazione();

                if(itemListaFrazione.isComplete()) {
                    MessageController.generateMessage(getMContext(),DialogType.INFO,"Non è più possibile aggiungere prodotti!");
                    return;
                }

                if(frazioniAggiunte == 0) {
                    MessageController.generateMessage(getMContext(),DialogType.INFO,"Si prega di selezionare una frazione da applicare!");
                    return;
                }

                double prezzo = prodotto.getPrezzo();

                // The parent row's discount is a percentage: a 10.00 product with 20 % off becomes
                // 8.00.
                if (mrFrazione.getSconto() > 0) {
                    prezzo = prodotto.getPrezzo() - ((prodotto.getPrezzo() * mrFrazione.getSconto()) / 100);
                }

                // The denominator is stored on the list before pricing, because
                // calculatePrezzoByConf divides by the list's current denominator.
                itemListaFrazione.setFrazione(frazioniAggiunte);

                // With setting 0, the price is scaled to the portion here; otherwise each row
                // keeps its full price, and writeMovimenti zeroes all but one of them on save.
                if(MenuFrazioneDialog.this.prodotto.getConfPrezzoFrazionamento() == 0){
                    prezzo = calculatePrezzoByConf(prezzo, frazione);
                }

                // The description is prefixed with the fraction written with a single backslash,
                // for example "1\4 Name". The total is qty times price, rounded half-up to two
                // decimals, and the numerator is stored negated.
                itemListaFrazione.addLista(new MovimentoRisto(0L,
                        prodotto.getId(),
                        prodotto.getIdIva(),
                        idListino,
                        cameriere.getId(),
                        0,
                        mrFrazione.getId(),
                        0,
                        mrFrazione.getIdTavolo(),
                        mrFrazione.getIdSala(),
                        "MR",
                        String.valueOf(frazione) + "\\" + frazioniAggiunte + " " + prodotto.getDescrizione(),
                        "",
                        0.00d,
                        mrFrazione.getQty(),
                        prezzo,
                        prezzo,
                        Precision.round((mrFrazione.getQty() * prezzo),2,BigDecimal.ROUND_HALF_UP),
                        DateController.internToday(),
                        DateController.internToday(),
                        mrFrazione.getFidelity(),
                        mrFrazione.getnConto(),
                        mrFrazione.getnTurno(),
                        0,
                        -frazione,
                        0,
                        0L));

                updateShowRadio();
                updateTotale();
            };

            frazioniProductAdapter = new FrazioniProductAdapter(getMContext(),
                    itemMenu,
                    cf.getTypeDescrizionePulsante(),
                    (gridProd.getWidth() / 4) - 4,
                    onClickListenerGridRow);

            gridProd.setAdapter(frazioniProductAdapter);

            // The list is built from the product, the row id, the price setting and the row's
            // current total, then given the row's saved denominator, so an edited menu resumes
            // with its old fraction.
            itemListaFrazione = new ItemListaFrazione(mrFrazione.getIdProdotto(),
                    mrFrazione.getId(),
                    prodotto.getConfPrezzoFrazionamento(),
                    mrFrazione.getTotale());

            itemListaFrazione.setFrazione(mrFrazione.getFrazionato());

            View.OnClickListener onClickListenerClear = view -> {
                ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Sei sicuro di voler eliminare la riga selezionata?");
                confirmDialog.setPositiveButton("Sono sicuro", view2 -> {
                    // The delete button's tag carries the row's index in the list as an Integer.
                    itemListaFrazione.delete(((Integer) view.getTag()).intValue());
                    movimentiAdapter.notifyDataSetChanged();
                    updateTotale();
                    updateShowRadio();
                });
                confirmDialog.setNegativeButton("Annulla", null);
                confirmDialog.show();
            };

            View.OnClickListener onClickListenerFunz = view -> {
                TreeNode<MovimentoRisto> movimentoRisto = (TreeNode<MovimentoRisto>) view.getTag();
                if(movimentoRisto != null) {
                    functionRow.setCustomData(movimentoRisto);
                    functionRow.show(view);
                    functionRow.setAnimStyle(5);
                }
            };

            // Rows already saved replace the empty tree only when editing; a new row starts with
            // no parts.
            if(!movInsert.isEmpty()) {
                itemListaFrazione.setLista(movInsert);
            }

            movimentiAdapter = new FrazioniMovimentiAdapter(getMContext(),prodotto.getConfPrezzoFrazionamento(), itemListaFrazione.getMovimenti());
            listInsert.setAdapter(movimentiAdapter);
            movimentiAdapter.setHandlerDelete(onClickListenerClear);
            movimentiAdapter.setHandlerMovimento(onClickListenerFunz);

            // Radios and total are refreshed only now, since both need itemListaFrazione and
            // movimentiAdapter, which exist from this point on.
            updateShowRadio();

            updateTotale();

            pd.dismiss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            prodotto = dbHandler.getProductById(mrFrazione.getIdProdotto());
            // A product fraction price list of -1 means none is set, so the row's own price list
            // is used instead.
            idListino = (prodotto.getIdListinoFrazionamento() == -1 ? mrFrazione.getIdListino() : prodotto.getIdListinoFrazionamento());
            itemMenu = dbHandler.getProdottiEsplosioneMenu(prodotto.getId(),idListino);

            // A new row (id 0) starts from an empty tree. Otherwise the saved parts are read as
            // the first child of the tree returned for the row.
            movInsert = mrFrazione.getId() == 0 ? new TreeNode<>() : dbHandler.getMovimentBy(mrFrazione.getId()).getChildren().get(0);

            if(!movInsert.isEmpty()) {
                for (TreeNode<MovimentoRisto> movimentoRistoTreeNode: movInsert.getChildren()) {
                    MovimentoRisto movimentoRisto = movimentoRistoTreeNode.getValue();

                    if(movimentoRisto.isRowVendita()) {
                        // Sale rows saved with a zero total had their price cleared by
                        // writeMovimenti, so their price is reloaded from the price list. Example:
                        // a price of 7.50 with qty 2 gives a total of 15.00 again.
                        if(prodotto.getConfPrezzoFrazionamento() > 0 && movimentoRisto.getTotale() == 0.00d && prodotto.getIdListinoFrazionamento() != 0) {
                            Prodotto prodottoVendita = dbHandler.getProductsWithPrezzo(movimentoRisto.getIdProdotto(), idListino);
                            movimentoRisto.setPrezzo(prodottoVendita.getPrezzo());
                            movimentoRisto.setPrezzoScontato(prodottoVendita.getPrezzo());
                            movimentoRisto.setTotale(Precision.round((prodottoVendita.getPrezzo() * movimentoRisto.getQty()),2,BigDecimal.ROUND_HALF_UP));
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Tells the caller whether the dialog saved its rows; this is false after closing and before
     * any accept.
     */
    public boolean isUpdate() {
        return update;
    }
}
