/*
 * Lists the sections of a menu and routes taps to an ISezione. A tap on a section row passes that
 * section to UpdateSezione. The extras button opens MenuComposizioneExtraDialog for that section
 * and, once the dialog is dismissed, adds each selected extra as a chosen product.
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

import it.obvedor.wynote.R;
import it.obvedor.wynote.adapters.AdapterSezione;
import it.obvedor.wynote.dialogs.menu.MenuComposizioneExtraDialog;
import it.obvedor.wynote.interfaces.ISezione;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.menu.SezioneMenu;
import it.obvedor.wynote.models.menu.SezioneProdotto;

import java.util.ArrayList;

public class CMFgSezioni extends Fragment {
    private final ArrayList<SezioneMenu> sezioneMenus;
    private final ISezione iSezione;
    private RecyclerView lista;
    private final Cameriere cameriere;

    public CMFgSezioni(ArrayList<SezioneMenu> sezioneMenus, Cameriere cameriere, ISezione iSezione) {
        this.sezioneMenus = sezioneMenus;
        this.iSezione = iSezione;
        this.cameriere = cameriere;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cm_sezione_fragment, container, false);
        lista = view.findViewById(R.id.listSezione);
        AdapterSezione adapterSezione = new AdapterSezione(getContext(), sezioneMenus);
        // Row tags hold the index into sezioneMenus; the null check only covers a null entry at
        // that index.
        adapterSezione.setHandlerSezione(view1 -> {
            SezioneMenu sezioneMenu = sezioneMenus.get((int) view1.getTag());
            if (sezioneMenu != null) {
                iSezione.UpdateSezione(sezioneMenu);
            }
        });
        adapterSezione.setHandlerExtra(view1 -> {
            SezioneMenu sezioneMenu = sezioneMenus.get((int) view1.getTag());
            if (sezioneMenu != null) {
                MenuComposizioneExtraDialog extraDialog = new MenuComposizioneExtraDialog(getContext(), sezioneMenu);
                // Close empties the dialog's list, so only an applied selection, or the last
                // selection when the dialog is dismissed another way, gets added.
                extraDialog.setOnDismissListener(dialog -> {
                    if (!extraDialog.getExtraSelezionati().isEmpty()) {
                        for (SezioneProdotto extraSelezionato : extraDialog.getExtraSelezionati()) {
                            // Extras are added one by one, without the maximum-selection check
                            // that applies to product cards.
                            iSezione.AddSezioneProdotto(extraSelezionato);
                        }
                    }
                });
                extraDialog.show();
            }
        });
        //Creao layout manager
        lista.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        lista.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        lista.setAdapter(adapterSezione);
        return view;
    }
}
