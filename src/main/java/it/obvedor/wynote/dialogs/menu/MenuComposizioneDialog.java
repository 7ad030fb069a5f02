package it.obvedor.wynote.dialogs.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.evalue.MenuType;
import it.obvedor.wynote.fragment.CMFgLista;
import it.obvedor.wynote.fragment.CMFgSezioneProdotti;
import it.obvedor.wynote.gui.ButtonSezione;
import it.obvedor.wynote.interfaces.ISezione;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Configuration;
import it.obvedor.wynote.models.Prodotto;
import it.obvedor.wynote.models.menu.ItemListaMenuComposizione;
import it.obvedor.wynote.models.menu.SezioneMenu;
import it.obvedor.wynote.models.menu.SezioneProdotto;
import it.obvedor.wynote.utils.DebugLogger;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class MenuComposizioneDialog extends DialogFragment implements ISezione {

    // tag per questo dialog
    private static final String TAG = "dialog_composizione_menu";

    private final ItemListaMenuComposizione itemListaMenuComposizione;
    private final ItemListaMenuComposizione oldItem;
    private final Prodotto prodottoMenu;
    // flag che indica se sono state effettuate modifiche
    private boolean hasChanges;
    private int nTurno;

    private final DBHandler dbHandler;
    private final Context mContext;
    private Button btPlus;
    private Button btLess;
    private SezioneMenu sezioneLoad;
    private final Configuration configuration;
    private LinearLayout llRegole;

    private AppCompatTextView txtSelezioneMassima;
    private AppCompatTextView txtSelezioneMinima;
    private AppCompatTextView txtStepSelezioneCorrente;
    private AppCompatTextView txtTitle;
    private AppCompatTextView txtQty;
    private AppCompatTextView txtTotale;
    private FragmentManager fragmentManager;
    private CMFgLista cmFgLista;

    private final MenuType menuType;
    private final Cameriere cameriere;

    private ArrayList<SezioneMenu> sezioneMenus;

    // handler per la selezione di una sezione
    private View.OnClickListener sezioneClickHandler;
    private ImageButton btClose;
    private ImageButton btSave;
    private ImageButton btSvuota;
    private LinearLayout sezioniScrollView;
    // handler per il lungo click per attivare il dialog per inserire l'extra
    private View.OnLongClickListener sezioneLongClickHandler;

    // costruttore per inizializzare il dialog
    public MenuComposizioneDialog(Context context, Cameriere cameriere, Prodotto prodottoMenu, double prezzoMenu, MenuType menuType, int currentTurno) {
        // A new menu starts as a working item with quantity 1, the menu product's id widened to
        // long, the given price and the current turno.
        this(context, cameriere, prodottoMenu, new ItemListaMenuComposizione(1, (long) prodottoMenu.getId(), prezzoMenu, menuType, currentTurno), menuType);
    }

    public MenuComposizioneDialog(Context context, Cameriere cameriere, Prodotto prodottoMenu, ItemListaMenuComposizione prodottoLoad, MenuType menuType) {
        mContext = context;
        this.prodottoMenu = prodottoMenu;
        this.cameriere = cameriere;
        // costruisco una copia dell'item con le informazioni da caricare per la modifica
        this.itemListaMenuComposizione = new ItemListaMenuComposizione(prodottoLoad.getQty(), prodottoLoad.getIdMenu(), prodottoLoad.getPrezzoMenu(), menuType, prodottoLoad.getCurrentTurno());
        // aggiungo tutte i prodotti presenti nel vecchio adapter
        this.itemListaMenuComposizione.setProdotti(new ArrayList<>(prodottoLoad.getAdapterMenu()));
        // tengo traccia dell'item precedente per ripristinare le modifiche non salvate
        oldItem = prodottoLoad;
        this.menuType = menuType;
        dbHandler = DBHandler.getInstance(mContext);
        configuration = WyNoteApp.getCf(mContext);
        // Products added later are stamped with this turno; it starts from the loaded item's
        // turno.
        nTurno = prodottoLoad.getCurrentTurno();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFull);
        // Back and outside touches cannot dismiss, so the only ways out are Save, which checks the
        // section minimums, and Close, which restores the old products and quantity.
        setCancelable(false);
    }

    // visualizzazione dialog e avvio azioni
    public void display(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.dialog_composizione_menu, container, false);
        fragmentManager = getChildFragmentManager();
        txtTotale = rootView.findViewById(R.id.txtTotale);
        llRegole = rootView.findViewById(R.id.llRegole);
        txtTitle = rootView.findViewById(R.id.txtTitle);
        txtQty = rootView.findViewById(R.id.txtQty);
        sezioniScrollView = rootView.findViewById(R.id.scrollSezione);
        txtSelezioneMassima = rootView.findViewById(R.id.txtSelezioneMassima);
        txtSelezioneMinima = rootView.findViewById(R.id.txtSelezioneMinima);
        txtStepSelezioneCorrente = rootView.findViewById(R.id.txtStepSelezioneCorrente);
        btSvuota = rootView.findViewById(R.id.btSvuota);
        btClose = rootView.findViewById(R.id.btclose);
        btSave = rootView.findViewById(R.id.btSave);
        btPlus = rootView.findViewById(R.id.buttonPlus);
        btLess = rootView.findViewById(R.id.buttonMinus);

        // inserisco la lista di sinitra
        cmFgLista = new CMFgLista(itemListaMenuComposizione, cameriere, this, menuType);
        fragmentManager.beginTransaction().replace(R.id.containerLista, cmFgLista).setTransition(FragmentTransaction.TRANSIT_NONE).commit();

        // imposto i vari click handler
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.btSave:
                    // verifico le selezioni e chiudo il dialog
                    selezionaHandler();
                    break;
                case R.id.btSvuota:
                    svuotaContenutoHandler();
                    break;
                case R.id.btclose:
                    // se ci sono articoli e il vecchio item è vuoto
                    if (itemListaMenuComposizione.getPezziMenu() > 0 && oldItem.getAdapterMenu().isEmpty()) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Attenzione", "Sono stati inseriti dei prodotti nel menu.\nVuoi confermare l'uscita ?");
                        // se confermo annullo le modifiche ed effettuo l'uscita
                        confirmDialog.setPositiveButton("Conferma", v1 -> {
                            UpdateChanges();
                            // reset nuovo article
                            itemListaMenuComposizione.setProdotti(oldItem.getAdapterMenu());
                            itemListaMenuComposizione.setQty(oldItem.getQty());
                            dismiss();
                        });
                        confirmDialog.setNegativeButton("Annulla", null);
                        confirmDialog.show();
                    } else {
                        UpdateChanges();
                        // reset nuovo article
                        itemListaMenuComposizione.setProdotti(oldItem.getAdapterMenu());
                        itemListaMenuComposizione.setQty(oldItem.getQty());
                        dismiss();
                    }
                    break;
                case R.id.buttonMinus:
                    UpdateQty(true);
                    break;
                case R.id.buttonPlus:
                    UpdateQty(false);
                    break;
            }
        };

        // click lungo sulla singola sezione
        sezioneLongClickHandler = v -> {
            SezioneMenu sezione = (SezioneMenu) v.getTag();
            if (sezione != null && sezione.hasExtra()) {
                MenuComposizioneExtraDialog extraDialog = new MenuComposizioneExtraDialog(getContext(), sezione);
                extraDialog.setOnDismissListener((dialog) -> {
                    // se ci sono degli extra selezionati li inserisco
                    if (!extraDialog.getExtraSelezionati().isEmpty()) {
                        for (SezioneProdotto sProdotto : extraDialog.getExtraSelezionati()) {
                            AddSezioneProdotto(sProdotto);
                        }
                    }
                });
                extraDialog.show();
            }
            // Returning false leaves the long press unconsumed, so on release the normal click
            // also fires and selects the section.
            return false;
        };

        // click per la selezione della sezione
        sezioneClickHandler = v -> {
            SezioneMenu sezione = (SezioneMenu) v.getTag();
            if (sezione != null) {
                // loop per deselezionare le altre voci
                for (int i = 0; i < sezioniScrollView.getChildCount(); i++)
                    sezioniScrollView.getChildAt(i).setActivated(sezioniScrollView.getChildAt(i).equals(v));
                popolaDatiSezione(sezione, true); // aggiorno i dati della sezione
            }
        };

        btSave.setOnClickListener(onClickListener);
        btClose.setOnClickListener(onClickListener);
        btSvuota.setOnClickListener(onClickListener);
        btLess.setOnClickListener(onClickListener);
        btPlus.setOnClickListener(onClickListener);

        // Delayed so the dialog has been laid out before the section buttons are built;
        // createButtonSezione reads the width of the container's parent, which is 0 before layout.
        rootView.postDelayed(this::popolaDialog, 100);

        return rootView;
    }

    // funzione che carica i dati iniziali per la sezione, con la possibilità di caricare la lista con i prodotti in quella sezione
    private void popolaDatiSezione(SezioneMenu sezione, boolean updateSezione) {
        sezioneLoad = sezione;
        // Rules are shown only for guided menus; the product stores its menu type as an int, so it
        // is compared with the enum ordinals.
        llRegole.setVisibility(sezione != null && (prodottoMenu.getMenu() == MenuType.GUIDATO.ordinal() || prodottoMenu.getMenu() == MenuType.GUIDATOQTY.ordinal()) ? View.VISIBLE : View.INVISIBLE);
        if (sezione != null) {
            if (updateSezione) UpdateSezione(sezione);
            // Limits scale with the menu quantity. For example, maxEntry 2 with qtaMenu 3 shows 6.
            txtSelezioneMassima.setText(String.valueOf(sezione.getMaxEntry() * sezione.getQtaMenu()));
            txtSelezioneMinima.setText(String.valueOf(sezione.getMinEntry() * sezione.getQtaMenu()));
            long howMany = GetCountSezione(sezione);
            txtStepSelezioneCorrente.setText("Selezionati : " + howMany);
        }
        verificaVisibilitySvuotaContenutoButton();
    }

    // movimento al fragment da utilizzare per la selezione dei prodotti della sezione
    private void moveToFragment(Movement m, SezioneMenu sezione) {
        CMFgSezioneProdotti cmFgSezioneProdotti = null;
        switch (m) {
            case GOTOSEZIONE:
                cmFgSezioneProdotti = new CMFgSezioneProdotti(sezione, configuration, this);
                break;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only GOTOSEZIONE builds a fragment; any other movement commits nothing.
        if (cmFgSezioneProdotti != null)
            transaction.replace(R.id.continerSezione, cmFgSezioneProdotti).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    // gestore che permette di svuotare il contenuto del menu
    private void svuotaContenutoHandler() {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
        confirmDialog.setTitle("Attenzione");
        confirmDialog.setSubtitle("Eliminare tutti i prodotti della lista ?");
        confirmDialog.setPositiveButton("Si,elimina", v -> {
            // salvo la qty selezionata
            int qtySelezionata = itemListaMenuComposizione.getQty();
            // svuoto l'item
            itemListaMenuComposizione.emptyAll();
            // calcolo il totale
            calcolaTotaleMenu();
            // aggiorno la lista
            cmFgLista.updateQtyLista(1);
            // resetto il turno
            nTurno = itemListaMenuComposizione.getCurrentTurno();
            // torno alla prima sezione
            sezioniScrollView.getChildAt(0).performClick();
            // se è guidato con qty verifico la qty dopo la cancellazione
            if (menuType.equals(MenuType.GUIDATOQTY)) checkQtyAfterDelete(qtySelezionata);
        });
        confirmDialog.setNegativeButton("Annulla", null);
        confirmDialog.show();
    }

    private void checkQtyAfterDelete(int qtySelezionata) {
        boolean okDelete = true;

        // verifico se è possibile resettare tutto aggiornando tutte le qty
        for (SezioneMenu sezione : sezioneMenus) {
            // Sections without a minimum never block the reset.
            if (sezione.getMinEntry() <= 0) continue;
            long quanti = itemListaMenuComposizione.howManyForSezione(sezione, false);
            // If any section's count is above both its minimum and its maximum, the quantity
            // chosen before emptying is restored instead of being reset.
            if (quanti > sezione.getMinEntry() && quanti > sezione.getMaxEntry()) {
                okDelete = false;
                break;
            }
        }

        hasChanges = true;

        // se non ho la possiblità di cancellare tutta la lista
        if (!okDelete) {
            // reimposto tutto
            txtQty.setText(String.valueOf(qtySelezionata));
            itemListaMenuComposizione.setQty(qtySelezionata);
        }
        for (SezioneMenu sezione : sezioneMenus) {
            // aggiorno la qty
            sezione.setQtaMenu(Integer.parseInt(txtQty.getText().toString()));
        }

        // aggilgo tutte le informazioni
        popolaDatiSezione(sezioneLoad, false);

        // aggiorno tutti i prezzi
        calcolaTotaleMenu();
    }

    // funzione per popolare i dati del prodotto menu
    private void popolaDialog() {
        // carico tutte le sezioni per il prodotto menu
        sezioneMenus = dbHandler.getSezioniMenuByIdMenu(prodottoMenu.getId());

        // ALLYCANEAT only changes the title; every other type shows the composition title.
        String title = (menuType.equals(MenuType.ALLYCANEAT)) ? "All you can eat" : "Composizione menu";

        // setto il titolo del dialog
        txtTitle.setText(title + "\n" + prodottoMenu.getDescrizione());

        // calcolo il totale del menu
        calcolaTotaleMenu();

        // imposto tutte le sezioni disponibili
        popolaSezioni();
    }

    // funzione che crea i bottoni per i singoli sezioni e li aggiunge al container
    private void createButtonSezione(SezioneMenu sezione) {
        // The section click handlers read the SezioneMenu back from the button's tag.
        ButtonSezione btSezione = new ButtonSezione(mContext, sezione, 1, ((View) sezioniScrollView.getParent()).getWidth());
        btSezione.setOnClickListener(sezioneClickHandler);
        btSezione.setOnLongClickListener(sezioneLongClickHandler);
        sezioniScrollView.addView(btSezione);
    }

    // funzione che popola tutte le sezioni creando un pulsante per ciascuna
    private void popolaSezioni() {
        try {
            sezioneMenus = dbHandler.getSezioniMenuByIdMenu(prodottoMenu.getId());
            sezioniScrollView.removeAllViews();
            if (sezioneMenus != null && !sezioneMenus.isEmpty()) {
                // ciclo su tutte le sezioni
                for (SezioneMenu sezione : sezioneMenus) {
                    // qty
                    sezione.setQtaMenu(itemListaMenuComposizione.getQty());
                    createButtonSezione(sezione);
                }
                // scrollo all'indietro
                sezioniScrollView.scrollTo(0, 0);

                // fire event for first element available
                if (sezioniScrollView.getChildAt(0) != null)
                    sezioniScrollView.getChildAt(0).performClick();
            }
        } catch (Exception e) {
            // Load failures are logged and shown to the user, then swallowed; the dialog stays
            // open with whatever sections were added.
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("Caricamento Sezioni - Eccezione " + e.getMessage());
            MessageController.generateMessage(mContext, null, DialogType.ERROR, "Caricamento Sezioni - si è verificata una eccezione " + e.getMessage(), null);
        }
    }

    private void verificaVisibilitySvuotaContenutoButton() {
        boolean isVisible = itemListaMenuComposizione.getPezziMenu() > 0;
        btSvuota.setVisibility((isVisible) ? View.VISIBLE : View.INVISIBLE);
    }

    // funzione che permette di calcolare il totale corretto del menu
    private void calcolaTotaleMenu() {
        // per i menu guidati visualizzo la qty corrente
        if (menuType.equals(MenuType.GUIDATO) || menuType.equals(MenuType.GUIDATOQTY))
            txtQty.setText(String.valueOf(itemListaMenuComposizione.getQty()));
        // verifico se il cameriere abbia potere di visualizzare il totale dell'ordine
        if (cameriere.isShowTotale()) {
            // The per-menu total is multiplied by the menu quantity. For example, 12.50 with
            // quantity 2 shows 25.00 €. Waiters without isShowTotale see an empty total.
            double totaleMenu = itemListaMenuComposizione.getTotaleMenu() * itemListaMenuComposizione.getQty();
            // imposto il totale corretto del menu
            txtTotale.setText(Utils.decimalFormat(totaleMenu) + " €");
        } else txtTotale.setText("");
        verificaVisibilitySvuotaContenutoButton();
    }

    // Return this value, set to one when all you can eat has been selected
    private int getQtySelezionataAndReset() {
        // For ALLYCANEAT, txtQty holds the quantity for the next product added, not the menu
        // quantity; it goes back to 1 after each use.
        int qty = Utils.zeroIfNullOrEmptyToInt(txtQty.getText().toString());
        txtQty.setText("1");
        return qty;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    // funzione che aggiunge il prodotto selezionato alla serie di selezioni effettuate dal cliente in funzione del menu correntemente in utilizzo
    private void aggiungiProdottoMenu(SezioneProdotto sProdotto) {
        if (sProdotto != null) {
            UpdateChanges();
            if (menuType.equals(MenuType.ALLYCANEAT))
                sProdotto.setQty(getQtySelezionataAndReset());
            itemListaMenuComposizione.getAdapterMenu().add(sProdotto);
            verificaVisibilitySvuotaContenutoButton();
            calcolaTotaleMenu();
            // The counter shows the section count after the product has been added.
            txtStepSelezioneCorrente.setText("Selezionati : " + GetCountSezione(sProdotto.getSezione()));
        }
    }

    // funzione che permette di salvare la scelta della selezione effettuata per il dialog
    private void selezionaHandler() {
        boolean incompleteMenu = false;
        // With no pieces the dialog stays open and only a warning is shown.
        if (itemListaMenuComposizione.getPezziMenu() == 0) {
            MessageController.generateMessage(mContext, null, DialogType.WARNING, "E' necessario introdurre i prodotti dalle sezioni del menu", null);
        } else {
            StringBuilder sezioniMinime = new StringBuilder();
            // controllo tutte le voci della sezione che hanno un minimo
            for (SezioneMenu sezione : sezioneMenus) {
                // verifico se la sezione ha una selezione minima maggiore di zero
                if (sezione.getMinEntry() * sezione.getQtaMenu() > 0) {
                    // se le selezioni effettuate sono inferiori a quelle minime visualizzo
                    if (itemListaMenuComposizione.howManyForSezione(sezione, false) < sezione.getMinEntry() * sezione.getQtaMenu()) {
                        sezioniMinime.append(sezione.getDescrizione());
                        sezioniMinime.append(", ");
                        incompleteMenu = true;
                    }
                }
            }

            if (incompleteMenu && !StringUtils.isEmpty(sezioniMinime.toString())) {
                // Drops the trailing ", " from the joined section names. For example, "Primi,
                // Dolci, " becomes "Primi, Dolci".
                MessageController.generateMessage(mContext, null, DialogType.WARNING, "Selezionare i prodotti per le seguenti sezioni :\n" + Utils.substring(sezioniMinime.toString(), (sezioniMinime.length() - 2)), null);
            } else dismiss();
        }
    }

    // region INTERFACES

    @Override
    public void UpdateSezione(SezioneMenu sezione) {
        moveToFragment(Movement.GOTOSEZIONE, sezione);
    }

    @Override
    public double GetTotaleMenu() {
        return itemListaMenuComposizione.getTotaleMenu();
    }

    @Override
    public long AddSezioneProdotto(SezioneProdotto sProdotto) {
        if (sProdotto != null) {
            // A copy is stored, stamped with the dialog's current turno; the incoming object is
            // not added itself.
            SezioneProdotto sezioneProdotto = new SezioneProdotto(sProdotto, nTurno);
            sezioneProdotto.setHasExtra(sProdotto.hasExtra());
            long howMany = GetCountSezione(sProdotto.getSezione());
            // This count is taken before the add; aggiungiProdottoMenu overwrites it with the
            // count after the add.
            txtStepSelezioneCorrente.setText("Selezionati : " + howMany);
            aggiungiProdottoMenu(sezioneProdotto);
        }

        // The list fragment is told to insert even when the product is null.
        cmFgLista.insertItem();

        if (sProdotto != null)
            return itemListaMenuComposizione.howManyForSezione(sProdotto.getSezione(), false);
        else return 0;
    }

    @Override
    public long GetCountSezione(SezioneMenu sezione) {
        return itemListaMenuComposizione.howManyForSezione(sezione, false);
    }

    // funzione utilizzata per segnalare il cambiamento dei dati
    @Override
    public void UpdateChanges() {
        hasChanges = true;
        cmFgLista.updateLista();
        calcolaTotaleMenu();
    }

    @Override
    public long UpdateQty(boolean isRemoveSingle) {
        long qtyToReturn = 0;

        switch (menuType) {
            case NESSUNO:
            case GUIDATO:
                hasChanges = true;
                // decremento o incremento la qty del menu
                txtQty.setText(String.valueOf((isRemoveSingle) ? itemListaMenuComposizione.decrementaQty() : itemListaMenuComposizione.incrementaQty()));
                UpdateChanges();
                cmFgLista.updateQtyLista(itemListaMenuComposizione.getQty());
                qtyToReturn = itemListaMenuComposizione.getQty();
                break;
            case ALLYCANEAT:
                // impedisco di scendere sotto 1
                if (!isRemoveSingle || (Utils.zeroIfNullOrEmpty(txtQty.getText().toString()) > 1))
                    txtQty.setText(String.valueOf(getQtySelezionataAndReset() + ((isRemoveSingle) ? -1 : 1)));
                UpdateChanges();
                qtyToReturn = Utils.zeroIfNullOrEmptyToInt(txtQty.getText().toString());
                break;
            case GUIDATOQTY:
                // aggiorno le qty visualizzate
                boolean okSet = true;
                // The quantity is changed first, then checked against the section limits. An
                // increase is never rejected.
                txtQty.setText(String.valueOf((isRemoveSingle) ? itemListaMenuComposizione.decrementaQty() : itemListaMenuComposizione.incrementaQty()));

                // verifico la possibilità di eliminare un prodotto in funzione della sezione e della qui con la qty ridotta
                for (SezioneMenu sezione : sezioneMenus) {
                    // aggiorno la qty corrente del menu
                    sezione.setQtaMenu(itemListaMenuComposizione.getQty());
                    // Section limits are refreshed for every change, but only a decrease is
                    // checked.
                    if (!isRemoveSingle) continue;
                    // se in minentry è maggiore di zero allora eseguo la funzione
                    if (sezione.getMinEntry() > 0) {
                        long quanti = itemListaMenuComposizione.howManyForSezione(sezione, false);
                        // A decrease is rejected when a section already holds more products than
                        // both its scaled minimum and its scaled maximum allow. For example,
                        // maxEntry 1 with 3 chosen blocks going from 3 to 2.
                        if (quanti > (sezione.getQtaMenu() * sezione.getMinEntry()) && quanti > (sezione.getQtaMenu() * sezione.getMaxEntry())) {
                            okSet = false;
                            break;
                        }
                    }
                }

                hasChanges = true;

                // se non ho la possiblità di cancellare tutta la lista
                if (!okSet) {
                    // A rejected decrease is undone by incrementing again and does not count as a
                    // change.
                    hasChanges = false;
                    // reimposto la qty idonea
                    txtQty.setText(String.valueOf(itemListaMenuComposizione.incrementaQty()));
                    // aggiorno la qty attuale
                    for (SezioneMenu sezione : sezioneMenus) {
                        // aggiorno la qty
                        sezione.setQtaMenu(itemListaMenuComposizione.getQty());
                    }
                }

                // aggilgo tutte le informazioni
                popolaDatiSezione(sezioneLoad, false);

                // aggiorno tutti i prezzi
                calcolaTotaleMenu();
                break;
        }

        return qtyToReturn;
    }

    @Override
    public long GetCountProduct(SezioneProdotto sProdotto) {
        return itemListaMenuComposizione.howManyForSezioneProdotto(sProdotto);
    }

    @Override
    public void DeleteSezione(SezioneProdotto sProdotto) {
        UpdateChanges();
        // The total is recalculated after the removal so it no longer includes the removed
        // product.
        itemListaMenuComposizione.getAdapterMenu().remove(sProdotto);
        calcolaTotaleMenu();
    }

    @Override
    public void DeleteAllProdottoSezione(SezioneProdotto sProdotto) {
        // Removes every entry of this product, then refreshes the total and the list.
        itemListaMenuComposizione.deleteSezioneProdotto(sProdotto);
        calcolaTotaleMenu();
        cmFgLista.updateLista();
    }

    @Override
    public void setTurno(int turno) {
        this.nTurno = turno;
    }

    @Override
    public int getTurno() {
        return nTurno;
    }

    @Override
    public boolean isTurniDifferent() {
        return itemListaMenuComposizione.isTurniDifferent();
    }

    @Override
    public void moveTurnoApdater(int turno) {
        itemListaMenuComposizione.moveTurnoApdater(turno);
    }

    // endregion

    public boolean hasChanges() {
        // True after any edit, including Close, which calls UpdateChanges before reverting. Only a
        // rejected GUIDATOQTY decrease sets it back to false.
        return hasChanges;
    }

    private DialogInterface.OnDismissListener onDismissListner;

    public void setOnDismissListner(DialogInterface.OnDismissListener listener) {
        this.onDismissListner = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The external listener runs before the fragment's own dismissal handling.
        if (onDismissListner != null) onDismissListner.onDismiss(dialog);
        super.onDismiss(dialog);
    }

    public ItemListaMenuComposizione getItemListaMenuComposizione() {
        // The working copy, not the loaded item; its list is a different list object from the
        // loaded item's, unless Close restored it.
        return itemListaMenuComposizione;
    }

    enum Movement {
        GOTOSEZIONE
    }
}
