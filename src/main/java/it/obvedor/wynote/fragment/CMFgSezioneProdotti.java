/*
 * Shows the products of one menu section as a grid of cards and passes the user's choices to an
 * ISezione. A tap adds the card's product unless the section's selection limit is reached. A long
 * press, after confirmation, deletes every row already chosen for that product. Cards are built
 * shortly after the view is inflated, and each card carries its SezioneProdotto as tag for both
 * listeners.
 */
package it.obvedor.wynote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.gui.ProductMenuLinear;
import it.obvedor.wynote.interfaces.ISezione;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.Configuration;
import it.obvedor.wynote.models.menu.SezioneMenu;
import it.obvedor.wynote.models.menu.SezioneProdotto;
import it.obvedor.wynote.utils.DebugLogger;

public class CMFgSezioneProdotti extends Fragment {
    private GridLayout gridProdottiSezioni;
    private final SezioneMenu sezioneMenu;
    private final ISezione iSezione;
    private final Configuration configuration;
    //Listener prodotto
    private final View.OnClickListener prodottoClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SezioneProdotto sezioneProdotto = (SezioneProdotto) view.getTag();
            if (sezioneProdotto != null) {
                // Counts the rows already chosen for this section, to compare against the limit
                // below.
                long qta_righe = iSezione.GetCountSezione(sezioneMenu);
                int maxEntry;
                // Without a menu section the limit comes from the product's own section; with one
                // it scales with the menu quantity, so qtaMenu 3 and maxEntry 2 allow 6 rows.
                if (sezioneMenu == null) {
                    maxEntry = sezioneProdotto.getSezione().getMaxEntry();
                } else {
                    maxEntry = (sezioneMenu.getQtaMenu() * sezioneMenu.getMaxEntry());
                }
                // A limit of 0 or less means no limit; at or above the limit, only an info message
                // appears.
                if ((maxEntry > 0) && (qta_righe >= maxEntry)) {
                    MessageController.generateMessage(getContext(), null, DialogType.INFO, "Per la sezione " + sezioneProdotto.getSezione().getDescrizione() + " è stato raggiunto il numero massimo di selezioni effettuabili :\n" + maxEntry, null);
                } else {
                    // A card is a plain choice, even of a product the extras dialog has just
                    // marked as an extra.
                    sezioneProdotto.setHasExtra(false);
                    iSezione.AddSezioneProdotto(sezioneProdotto);
                }
            }
        }
    };
    private final View.OnLongClickListener prodottoLongClickListner = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            SezioneProdotto sezioneProdotto = (SezioneProdotto) view.getTag();
            // Only products with at least one chosen row open the confirmation.
            if ((sezioneProdotto != null) && (iSezione.GetCountProduct(sezioneProdotto) > 0)) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "Eliminazione prodotto", "Sei sicuro di voler eliminare tutte le rige associate al prodotto :\n" + sezioneProdotto.getProdotto().getDescrizione());
                confirmDialog.setPositiveButton("Elimina", button -> iSezione.DeleteAllProdottoSezione(sezioneProdotto));
                confirmDialog.setNegativeButton("Annulla", null);
                confirmDialog.show();
                return true;
            }
            // Returning false leaves the long press unhandled, so Android can still treat the
            // touch as a click.
            return false;
        }
    };

    public CMFgSezioneProdotti(SezioneMenu sezioneMenu, Configuration configuration, ISezione iSezione) {
        this.iSezione = iSezione;
        this.sezioneMenu = sezioneMenu;
        this.configuration = configuration;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.cm_sezioneprodotti_fragment, container, false);
        gridProdottiSezioni = myView.findViewById(R.id.gridProdottiSezioni);
        // Posted with a 100 ms delay so the grid has a measured width when creaCardProdotto reads
        // getWidth, which is 0 before layout.
        myView.postDelayed(() -> popolaProdottiSezione(sezioneMenu), 100);
        return myView;
    }

    /**
     * Products without a Prodotto get no card; the column count and grid width are passed in to
     * size the card.
     */
    private void creaCardProdotto(SezioneProdotto sezioneProdotto) {
        if (sezioneProdotto.getProdotto() != null) {
            ProductMenuLinear productMenuLinear = new ProductMenuLinear(getContext(), gridProdottiSezioni.getColumnCount(), sezioneProdotto.getProdotto(), gridProdottiSezioni.getWidth(), configuration.getTypeDescrizionePulsante());
            productMenuLinear.setOnClickListener(prodottoClickHandler);
            productMenuLinear.setOnLongClickListener(prodottoLongClickListner);
            productMenuLinear.setTag(sezioneProdotto);
            // Each card starts with the extra flag cleared.
            sezioneProdotto.setHasExtra(false);
            gridProdottiSezioni.addView(productMenuLinear);
        }
    }

    private void popolaProdottiSezione(SezioneMenu sezione) {
        try {
            // Clearing first keeps repeated calls from stacking duplicate cards.
            gridProdottiSezioni.removeAllViews();
            if (!sezione.getProdotti().isEmpty())
                for (SezioneProdotto prodotto : sezione.getProdotti()) {
                    creaCardProdotto(prodotto);
                }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(getContext()).writeLog("Caricamento Prodotti Sezione " + sezione.getDescrizione() + " - Eccezione " + e.getMessage());
            MessageController.generateMessage(getContext(), null, DialogType.ERROR, "Caricamento prodotti sezione - si è verificata una eccezione " + e.getMessage(), null);
        }
    }
}
