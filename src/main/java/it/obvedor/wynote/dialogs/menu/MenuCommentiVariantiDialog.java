/*
 * Expands a menu product into order rows (MovimentoRisto) for a table, lets the user add comments
 * and variants or drop component rows, and on confirm stores every row through DBHandler. reWrite
 * groups the rows in a LongSparseArray by local key: key 0 holds the "ME" header row for the menu
 * itself, and keys 1..n hold one "MR" row for each menu item. The longs list holds the keys in
 * display order. getMovimenti flattens the groups in that order, and the result is both what the
 * adapter displays and what writeMovimenti stores. Which popup a tapped row opens depends on its
 * type, and every action ends by rebuilding the list.
 */
package it.obvedor.wynote.dialogs.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.adapters.ListRiepilogoAdapter;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.CommentiDialog;
import it.obvedor.wynote.dialogs.VariantiDialog;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.evalue.MenuType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.models.Prodotto;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.models.menu.SezioneProdotto;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.guielementlibrary.QuickAction;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MenuCommentiVariantiDialog<T> extends Dialog {
    /**
     * Menu items. Entries that are a SezioneProdotto or a Prodotto become rows; entries of any
     * other type are skipped.
     */
    private final ArrayList<T> itemMenuCovert;
    private final Context mContext;
    private final DBHandler dbHandler;
    private final Prodotto prodotto;
    private final double qty;
    private final double price;
    private final long idListino;
    private RecyclerView listView;
    private ListRiepilogoAdapter rowRistoCustomAdapter;

    private QuickAction quickActionRiga;
    private QuickAction quickActionComVar;
    /**
     * Maps a local key to its group of rows. The first row of a group is the item row, and
     * comments and variants are appended after it.
     */
    private LongSparseArray<ArrayList<MovimentoRisto>> listMoviment;
    private QuickAction quickActionMenu;
    private final Cameriere cameriere;
    private final int nTurno;
    private final Tavolo tavolo;
    /**
     * The keys that are displayed and written, in order. Deleting an MR row removes its key from
     * this list; its group stays in the map but is no longer displayed or written.
     */
    private final ArrayList<Long> longs;

    /**
     * Only stores the arguments; the rows are built in onCreate.
     */
    public MenuCommentiVariantiDialog(Context context, Cameriere cameriere, Prodotto prodotto, ArrayList<T> itemMenu, double price, Tavolo tavolo, int nTurno, long idListino, double qty) {
        super(context);
        mContext = context;
        dbHandler = DBHandler.getInstance(context);
        itemMenuCovert = itemMenu;
        this.tavolo = tavolo;
        this.cameriere = cameriere;
        this.nTurno = nTurno;
        this.prodotto = prodotto;
        this.qty = qty;
        this.price = price;
        this.idListino = idListino;
        longs = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.dialog_basic_list);
        setCancelable(false);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView txt_titolo = findViewById(R.id.txtTitle);
        TextView text = findViewById(R.id.txtMessage);
        ImageButton btClose = findViewById(R.id.btClose);
        ImageButton btConferma = findViewById(R.id.btConferma);
        listView = findViewById(R.id.listView);
        listView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        listView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        text.setVisibility(View.GONE);
        btConferma.setVisibility(View.VISIBLE);
        listMoviment = reWrite(prodotto, tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());
        // Both buttons share this listener. Confirm writes the rows and then dismisses; close
        // dismisses without writing, so the built rows are discarded.
        View.OnClickListener clickListener = v -> {
            if (v.getId() == R.id.btConferma) {
                writeMovimenti(getMovimenti(listMoviment));
            }
            dismiss();
        };

        btClose.setOnClickListener(clickListener);
        btConferma.setOnClickListener(clickListener);

        txt_titolo.setText("Esplosione menu");

        createQuickAction();

        updateLista();

    }

    /**
     * Action ids: 1 is variant, 3 is comment and 7 is delete. MR rows get all three actions, the
     * ME header gets comment and variant but no delete, and C/V rows get only delete. The same
     * ActionItem objects are added to more than one popup. A single listener serves all three
     * popups and takes the row from the popup's custom data.
     */
    private void createQuickAction() {
        Drawable icon = mContext.getResources().getDrawable(R.drawable.ic_delete_row);
        ActionItem delete = new ActionItem(7, "Elimina", icon);

        icon = mContext.getResources().getDrawable(R.drawable.ic_commento);
        ActionItem commento = new ActionItem(3, "Commento", icon);

        icon = mContext.getResources().getDrawable(R.drawable.ic_variante);
        ActionItem variante = new ActionItem(1, "Variante", icon);

        quickActionRiga = new QuickAction(mContext, 0);
        quickActionComVar = new QuickAction(mContext, 0);
        quickActionMenu = new QuickAction(mContext, 0);

        quickActionRiga.addActionItem(delete);
        quickActionRiga.addActionItem(commento);
        quickActionRiga.addActionItem(variante);

        quickActionMenu.addActionItem(commento);
        quickActionMenu.addActionItem(variante);

        quickActionComVar.addActionItem(delete);

        QuickAction.OnActionItemClickListener quickActionRowClickListener = (source, pos, actionId) -> {
            MovimentoRisto movimentoRisto = (MovimentoRisto) source.getCustomData();

            switch (actionId) {
                case 1:
                    VariantiDialog variantiDialog = new VariantiDialog(mContext, movimentoRisto, cameriere, true);
                    variantiDialog.setOnDismissListener(dialog -> {
                        ArrayList<MovimentoRisto> variantiSelected = variantiDialog.getVariantiSelected();
                        if (variantiDialog.isInserted() && variantiSelected.size() > 0) {
                            // The new variants are appended to the group whose local key equals
                            // the row's id: 0 for the header, or the item's key.
                            listMoviment.get(movimentoRisto.getId()).addAll(variantiSelected);
                            updateLista();
                        }
                    });
                    variantiDialog.show();
                    break;
                case 3:
                    CommentiDialog commentiDialog = new CommentiDialog(mContext, movimentoRisto, cameriere, true);
                    commentiDialog.setOnDismissListener(dialog -> {
                        ArrayList<MovimentoRisto> commentiSelected = commentiDialog.getCommentiRisto();

                        if (commentiDialog.isInserted() && commentiSelected.size() > 0) {
                            listMoviment.get(movimentoRisto.getId()).addAll(commentiSelected);
                            updateLista();
                        }
                    });
                    commentiDialog.show();
                    break;
                case 7:
                    ConfirmDialog confermaDialog = new ConfirmDialog(mContext, "Attenzione", "Sei sicuro di voler eliminare il rigo selezionato?");

                    confermaDialog.setPositiveButton("Conferma", (v -> {
                        // Deleting an MR row removes its key from longs, which hides the item
                        // together with all of its comments and variants. A C/V row is removed
                        // from the group found through its riferimento, so a comment or variant
                        // must carry its parent's local key there.
                        if (movimentoRisto.getTipo().equals("MR")) {
                            longs.remove(Long.valueOf(movimentoRisto.getId()));
                        } else {
                            listMoviment.get(movimentoRisto.getRiferimento()).remove(movimentoRisto);
                        }
                        updateLista();
                    }));

                    confermaDialog.setNegativeButton("Annulla", null);
                    confermaDialog.show();
                    break;
            }
        };

        quickActionRiga.setOnActionItemClickListener(quickActionRowClickListener);
        quickActionMenu.setOnActionItemClickListener(quickActionRowClickListener);
        quickActionComVar.setOnActionItemClickListener(quickActionRowClickListener);
    }

    private void updateLista() {
        // The adapter is rebuilt on every change. The click handler recomputes the flattened list
        // and indexes it with the view tag, so the tag must be the row's position in that list.
        rowRistoCustomAdapter = new ListRiepilogoAdapter(mContext, getMovimenti(listMoviment), "");
        rowRistoCustomAdapter.setOnClickListner(v -> {
            MovimentoRisto movimento = getMovimenti(listMoviment).get((Integer) v.getTag());
            QuickAction quickAction;

            // The popup depends on the row type; rows of any other type open no popup.
            switch (movimento.getTipo()) {
                case "ME":
                    quickAction = quickActionMenu;
                    break;
                case "C":
                case "V":
                    quickAction = quickActionComVar;
                    break;
                case "MR":
                    quickAction = quickActionRiga;
                    break;
                default:
                    quickAction = null;
                    break;
            }

            if (quickAction != null) {
                quickAction.show(v);
                // Set after show; the popup listener reads it only when an item is clicked.
                quickAction.setCustomData(movimento);
            }

        });
        listView.setAdapter(rowRistoCustomAdapter);
    }

    /**
     * Returns an empty map when the menu has no items, so nothing is displayed or written. The
     * header total is price × qty rounded half-up to 2 decimals, for example 12.5 × 2 = 25.00. The
     * turn is 0 when the menu product has turnoImmediato set, otherwise nTurno. One argument is -1
     * for ESPLOSIONE menus and 0 otherwise.
     */
    private LongSparseArray<ArrayList<MovimentoRisto>> reWrite(Prodotto prodotto, long idTavolo, long idSala, int conto) {
        ArrayList<MovimentoRisto> movimentoRistos = new ArrayList<>();
        LongSparseArray<ArrayList<MovimentoRisto>> arrayList = new LongSparseArray<>();

        if (!itemMenuCovert.isEmpty()) {
            movimentoRistos.add(new MovimentoRisto(0, prodotto.getId(), prodotto.getIdIva(), idListino, cameriere.getId(), 0, 0, 0, idTavolo, idSala, "ME", prodotto.getDescrizione(), "", 0D, qty, price, price, Precision.round((price * qty), 2, BigDecimal.ROUND_HALF_UP), Utils.today(), Utils.today(), "", conto, this.prodotto.getTurnoImmediato() ? 0 : nTurno, 0, prodotto.getMenu() == MenuType.ESPLOSIONE.ordinal() ? -1 : 0, 0, 0));
            arrayList.put(0, movimentoRistos);
            longs.add(0L);

            long key = 0;
            for (T obj : itemMenuCovert) {
                ArrayList<MovimentoRisto> movimentoRistos1 = new ArrayList<>();
                // The key increases for every item, including skipped ones, so keys follow item
                // positions 1..n. A skipped key is still in longs but has no map entry, and
                // getMovimenti handles that case.
                key++;
                longs.add(key);
                if (obj instanceof SezioneProdotto) {
                    SezioneProdotto product = (SezioneProdotto) obj;
                    // For ALLYCANEAT menus the quantity comes from the section, otherwise from the
                    // dialog. For example, section price 3.20 × qt 2 gives an amount of 6.40. The
                    // row id and one more argument are both set to the key.
                    double qt = prodotto.getMenu() == MenuType.ALLYCANEAT.ordinal() ? product.getQty() : qty;
                    movimentoRistos1.add(new MovimentoRisto(key, product.getProdotto().getId(), product.getProdotto().getIdIva(), idListino, cameriere.getId(), 0, key, 0, idTavolo, idSala, "MR", product.getProdotto().getDescrizione(), "", 0D, qt, product.getPrezzo(), product.getPrezzo(), Precision.round(product.getPrezzo() * qt, 2, BigDecimal.ROUND_HALF_UP), Utils.today(), Utils.today(), "", conto, this.prodotto.getTurnoImmediato() ? 0 : nTurno, 0, product.getSezione().getId(), product.hasExtra() ? 1 : 0, 0));

                    arrayList.put(key, movimentoRistos1);

                } else if (obj instanceof Prodotto) {
                    Prodotto prodotto1 = (Prodotto) obj;
                    if (prodotto1.getAbilitato()) {
                        // A plain Prodotto row gets zero price and amount. A disabled product gets
                        // no row.
                        movimentoRistos1.add(new MovimentoRisto(key, prodotto1.getId(), prodotto1.getIdIva(), idListino, cameriere.getId(), 0, key, 0, idTavolo, idSala, "MR", prodotto1.getDescrizione(), "", 0D, qty, 0D, 0D, 0D, Utils.today(), Utils.today(), "", conto, this.prodotto.getTurnoImmediato() ? 0 : nTurno, 0, -1, 0, 0));
                        arrayList.put(key, movimentoRistos1);
                    }
                }
            }

        }

        return arrayList;
    }

    private boolean writeMovimenti(ArrayList<MovimentoRisto> movimentoRistos) {
        // The first row inserted (the header, key 0, which cannot be deleted) becomes the
        // reference. Item rows get its id as riferimento; comments and variants get the stored id
        // of the item whose local key they refer to, or the header's.
        long idRiferimento = 0;
        LongSparseArray<Long> idRighe = new LongSparseArray<>();
        for (MovimentoRisto movimento : movimentoRistos) {
            long key = movimento.getId();
            // Resetting the local id lets the database assign a new one; key keeps the local id so
            // rows that reference it can be resolved. Example: header stored as 50, item with key
            // 1 stored as 51. A variant with riferimento 1 then gets 51, and a comment on the
            // header (riferimento 0, not in idRighe) falls back to 50.
            movimento.setId(0);
            if (idRiferimento == 0) {
                idRiferimento = dbHandler.newMovimentoRisto(movimento, true);
            } else if (movimento.isModifierType()) {
                movimento.setRiferimento(idRighe.get(movimento.getRiferimento(), idRiferimento));
                dbHandler.newMovimentoRisto(movimento, false);
            } else {
                movimento.setRiferimento(idRiferimento);
                idRighe.put(key, dbHandler.newMovimentoRisto(movimento, false));
            }
            // Only a failed header insert, signalled by -1, stops the loop and returns false.
            if (idRiferimento == -1)
                return false;

        }
        return true;
    }

    private ArrayList<MovimentoRisto> getMovimenti(LongSparseArray<ArrayList<MovimentoRisto>> arrayList) {
        ArrayList<MovimentoRisto> movimentoRistos = new ArrayList<>();

        for (Long key : longs) {
            // keys of disabled products have no rows
            ArrayList<MovimentoRisto> righe = arrayList.get(key);
            if (righe != null) {
                movimentoRistos.addAll(righe);
            }
        }

        return movimentoRistos;
    }

    @Override
    public void show() {
        // The window is configured before super.show so the animation and transparent background
        // are in place when the dialog first appears.
        getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.show();
    }

}
