/*
 * Lists the products chosen for a composed menu and lets the user act on each row through two
 * popup menus. onCreateView builds the MenuComposizioneAdapter from the ItemListaMenuComposizione
 * and hooks a tap on a product row to one popup and a tap on an attached comment or variant to the
 * other. It then creates both popups. Each action edits the SezioneProdotto or its attached
 * movements, re-orders the adapter and reports the change to the ISezione, which also holds the
 * current turn. updateLista and insertItem assume the view has been created, while updateQtyLista
 * tolerates a missing adapter.
 */
package it.obvedor.wynote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wynote.R;
import it.obvedor.wynote.adapters.menu.MenuComposizioneAdapter;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.dialogs.CommentiDialog;
import it.obvedor.wynote.dialogs.SpostaTurnoDialog;
import it.obvedor.wynote.dialogs.VariantiDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.evalue.MenuType;
import it.obvedor.wynote.interfaces.ISezione;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.models.menu.ItemListaMenuComposizione;
import it.obvedor.wynote.models.menu.SezioneProdotto;

import java.util.ArrayList;

public class CMFgLista extends Fragment {
    private RecyclerView listaMenu;
    /**
     * Source of the adapter's rows and of the starting quantity.
     */
    private final ItemListaMenuComposizione listaMenuComposizione;
    private final ISezione iSezione;
    private final Cameriere cameriere;
    private MenuComposizioneAdapter menuComposizioneAdapter;
    private QuickAction funzioniRigaMenuQuickAction;
    private QuickAction funzioniVarComQuickAction;
    /**
     * Decides whether the row popup gets the quantity actions.
     */
    private final MenuType menuType;

    public CMFgLista(ItemListaMenuComposizione listaMenuComposizione, Cameriere cameriere, ISezione iSezione, MenuType menuType) {
        this.listaMenuComposizione = listaMenuComposizione;
        this.iSezione = iSezione;
        this.cameriere = cameriere;
        this.menuType = menuType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cm_sezione_fragment, container, false);
        listaMenu = view.findViewById(R.id.listSezione);
        // Turn grouping in the adapter follows iSezione.isTurniDifferent as it is at creation
        // time.
        menuComposizioneAdapter = new MenuComposizioneAdapter(listaMenuComposizione.getAdapterMenu(), listaMenuComposizione.getQty(), iSezione.isTurniDifferent(), menuType);
        listaMenu.setAdapter(menuComposizioneAdapter);
        menuComposizioneAdapter.orderItems();
        // The row's tag holds its adapter position; the product found there is stored on the popup
        // so the action listener can fetch it back.
        menuComposizioneAdapter.setHandlerItem(view1 -> {
            int my_pos = (int) view1.getTag();
            SezioneProdotto item = menuComposizioneAdapter.getItem(my_pos);
            if (item != null) {
                funzioniRigaMenuQuickAction.setCustomData(item);
                funzioniRigaMenuQuickAction.show(view1);
                funzioniRigaMenuQuickAction.setAnimStyle(5);
            }
        });
        // Attached movement rows carry the MovimentoRisto itself as tag, not a position.
        menuComposizioneAdapter.setHandlerMovimento(view1 -> {
            MovimentoRisto item = (MovimentoRisto) view1.getTag();
            if (item != null) {
                funzioniVarComQuickAction.setCustomData(item);
                funzioniVarComQuickAction.show(view1);
                funzioniVarComQuickAction.setAnimStyle(5);
            }
        });
        //Creao layout manager
        listaMenu.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listaMenu.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        // The popups are built last; they are needed only once a row is tapped, which can't happen
        // before the view exists.
        creaQuickAction();
        return view;
    }

    /**
     * Does nothing until the adapter exists, so it may be called before onCreateView.
     */
    public void updateQtyLista(int qty) {
        if (menuComposizioneAdapter != null) {
            menuComposizioneAdapter.updateQty(qty);
        }
    }

    /**
     * Unlike updateQtyLista there is no null check, so this needs onCreateView to have run.
     */
    public void updateLista() {
        menuComposizioneAdapter.orderItems();
    }

    /**
     * Re-orders first, so the scroll target is the last row of the updated order.
     */
    public void insertItem() {
        this.updateLista();
        listaMenu.scrollToPosition(menuComposizioneAdapter.getItemCount() - 1);
    }

    /**
     * Builds both popups; the listeners branch on the action id, not on the item's position, and
     * ids 2 and 3 exist only for ALLYCANEAT menus.
     */
    private void creaQuickAction() {
        funzioniRigaMenuQuickAction = new QuickAction(getContext(), 3);
        funzioniVarComQuickAction = new QuickAction(getContext(), 0);
        ActionItem delete = new ActionItem(1, "Elimina", getResources().getDrawable(R.drawable.ic_delete_row, getContext().getTheme()));
        funzioniRigaMenuQuickAction.addActionItem(delete);
        // The same delete item, id 1, is shared by both popups.
        funzioniVarComQuickAction.addActionItem(delete);
        if (menuType.equals(MenuType.ALLYCANEAT)) {
            funzioniRigaMenuQuickAction.addActionItem(new ActionItem(3, "Qtà", getResources().getDrawable(R.drawable.ic_removeone, getContext().getTheme())));
            funzioniRigaMenuQuickAction.addActionItem(new ActionItem(2, "Qtà", getResources().getDrawable(R.drawable.ic_addone, getContext().getTheme())));
        }
        funzioniRigaMenuQuickAction.addActionItem(new ActionItem(4, "Commenti", getResources().getDrawable(R.drawable.ic_commento, getContext().getTheme())));
        funzioniRigaMenuQuickAction.addActionItem(new ActionItem(5, "Varianti", getResources().getDrawable(R.drawable.ic_variante, getContext().getTheme())));
        funzioniRigaMenuQuickAction.addActionItem(new ActionItem(10, "Turno", getResources().getDrawable(R.drawable.ic_turno_dec, getContext().getTheme())));
        funzioniRigaMenuQuickAction.addActionItem(new ActionItem(9, "Turno", getResources().getDrawable(R.drawable.ic_turno_inc, getContext().getTheme())));
        funzioniRigaMenuQuickAction.addActionItem(new ActionItem(11, "Sposta Turno", getResources().getDrawable(R.drawable.ic_turnox, getContext().getTheme())));
        // Ids map to: 1 delete, 2 and 3 quantity up and down, 4 comments, 5 variants, 9 and 10
        // turn up and down, 11 the move-turn dialog.
        funzioniRigaMenuQuickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            SezioneProdotto sezioneProdotto = (SezioneProdotto) funzioniRigaMenuQuickAction.getCustomData();
            if (sezioneProdotto != null) {
                // Template movement for the comment and variant dialogs, filled from the product's
                // id and getIdIva value, its turn, today's date and the menu total from
                // GetTotaleMenu; the other actions build it but do not use it.
                MovimentoRisto movimentoRisto = new MovimentoRisto(
                        sezioneProdotto.getProdotto().getId(),
                        sezioneProdotto.getProdotto().getIdIva(),
                        0L,
                        0,
                        0,
                        0L,
                        0,
                        0L,
                        0L,
                        "",
                        "",
                        "",
                        0.0,
                        1.0,
                        iSezione.GetTotaleMenu(),
                        iSezione.GetTotaleMenu(),
                        iSezione.GetTotaleMenu(),
                        DateController.internToday(),
                        DateController.internToday(),
                        "",
                        0,
                        sezioneProdotto.getnTurno(),
                        0,
                        0L,
                        0,
                        0L
                );
                switch (actionId) {
                    case 1:
                        // Removal goes through the section; the adapter is re-ordered here and
                        // again after the switch.
                        iSezione.DeleteSezione(sezioneProdotto);
                        menuComposizioneAdapter.orderItems();
                        break;
                    case 2:
                        sezioneProdotto.setQty(sezioneProdotto.getQty() + 1);
                        break;
                    case 3:
                        // The quantity never drops below 1: 2 becomes 1, while at 1 a warning is
                        // shown and the listener returns without re-ordering.
                        if (sezioneProdotto.getQty() > 1)
                            sezioneProdotto.setQty(sezioneProdotto.getQty() - 1);
                        else {
                            MessageController.generateMessage(getContext(), cameriere, DialogType.WARNING, "Impossibile effettuare l'operazione", null);
                            return;
                        }
                        break;
                    case 4:
                        CommentiDialog commentiDialog = new CommentiDialog(getContext(), movimentoRisto, cameriere, true);
                        // show returns at once, so the result is read on dismiss; nothing changes
                        // unless the dialog reports an insert and its comment list is non-empty.
                        commentiDialog.setOnDismissListener(dialog -> {
                            if (!commentiDialog.getCommentiRisto().isEmpty() && commentiDialog.isInserted()) {
                                sezioneProdotto.addAllMovimenti(commentiDialog.getCommentiRisto());
                                menuComposizioneAdapter.orderItems();
                                iSezione.UpdateChanges();
                            }
                        });
                        commentiDialog.show();
                        break;
                    case 5:
                        VariantiDialog variantiDialog = new VariantiDialog(getContext(), movimentoRisto, cameriere, true);
                        variantiDialog.setOnDismissListener(dialog -> {
                            // Same pattern as comments: the selected variants are attached only
                            // when the dialog reports an insert and the list is non-empty.
                            ArrayList<MovimentoRisto> movimentoRistoArrayList = variantiDialog.getVariantiSelected();
                            if (!movimentoRistoArrayList.isEmpty() && variantiDialog.isInserted()) {
                                sezioneProdotto.addAllMovimenti(movimentoRistoArrayList);
                                menuComposizioneAdapter.orderItems();
                                iSezione.UpdateChanges();
                            }
                        });
                        variantiDialog.show();
                        break;
                    case 9:
                        // The product moves one turn up, for example from 2 to 3, and the
                        // section's current turn follows it; the early return skips the plain
                        // re-order after the switch because a turn-aware one is done here.
                        iSezione.setTurno(sezioneProdotto.getnTurno() + 1);
                        //Check turno iniziale
                        if (iSezione.getTurno() > 0) {
                            iSezione.setTurno(sezioneProdotto.getnTurno() + 1);
                        }
                        sezioneProdotto.setnTurno(iSezione.getTurno());
                        menuComposizioneAdapter.orderItems(iSezione.isTurniDifferent());
                        iSezione.UpdateChanges();
                        return;
                    case 10:
                        // The section's turn is first set to the product's own; only above 1 does
                        // it drop, for example 3 to 2, so a product in turn 1 stays there and no
                        // change is reported.
                        iSezione.setTurno(sezioneProdotto.getnTurno());
                        //Check minore di 1 turno
                        if (iSezione.getTurno() > 1) {
                            iSezione.setTurno(sezioneProdotto.getnTurno() - 1);
                            sezioneProdotto.setnTurno(iSezione.getTurno());
                            menuComposizioneAdapter.orderItems(iSezione.isTurniDifferent());
                            iSezione.UpdateChanges();
                            return;
                        }
                        return;
                    case 11:
                        SpostaTurnoDialog spostaTurnoDialog = new SpostaTurnoDialog(getContext());
                        // The chosen turn becomes the section's current turn; when the dialog asks
                        // for shifting, moveTurnoApdater is called with that turn before the
                        // product is placed there.
                        spostaTurnoDialog.setOnDismissListener(dialog -> {
                            if (spostaTurnoDialog.getSpostaTurnoItem() != null) {
                                iSezione.setTurno(spostaTurnoDialog.getSpostaTurnoItem().getSelectedTurno());
                                if (spostaTurnoDialog.getSpostaTurnoItem().isSpostaSlitta()) {
                                    iSezione.moveTurnoApdater(iSezione.getTurno());
                                }
                                sezioneProdotto.setnTurno(iSezione.getTurno());
                                menuComposizioneAdapter.orderItems(iSezione.isTurniDifferent());
                                iSezione.UpdateChanges();
                            }
                        });
                        spostaTurnoDialog.show();
                        // Returns before the dialog closes; its dismiss listener does the refresh.
                        return;
                }
                // Reached by the delete, quantity, comment and variant actions and by any other
                // id.
                menuComposizioneAdapter.orderItems();
            }
        });
        // Handles the popup for attached comments and variants; the movement's getRiferimento
        // value is used as the adapter position of its owning product.
        funzioniVarComQuickAction.setOnActionItemClickListener((view, position, actionId) -> {
            MovimentoRisto sezioneProdotto = (MovimentoRisto) view.getCustomData();
            if (sezioneProdotto != null) {
                SezioneProdotto item = menuComposizioneAdapter.getItem((int) sezioneProdotto.getRiferimento());
                // Only delete is handled: the movement is removed from its product's attached
                // list, and the list is re-ordered even when nothing was removed.
                if (actionId == 1 && item != null) {
                    item.getMovimentiAssociati().remove(sezioneProdotto);
                    iSezione.UpdateChanges();
                }
                menuComposizioneAdapter.orderItems();
            }
        });
    }
}
