/*
 * Shows a searchable list of a menu section's extra products, keeps a running total of the ticked
 * ones and hands the chosen ones back to whoever opened it. onCreate wires the adapter, the search
 * box and the two buttons. Every tick in the adapter recomputes the total and refreshes the
 * selected list, which the caller reads through getExtraSelezionati after the dialog is dismissed.
 * Closing empties that list; applying keeps it only when at least one extra is ticked, and then
 * clears the checked flag on the section's extras.
 */
package it.obvedor.wynote.dialogs.menu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.adapters.menu.ExtraMenuAdapter;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.menu.SezioneMenu;
import it.obvedor.wynote.models.menu.SezioneProdotto;

import java.util.ArrayList;

public class MenuComposizioneExtraDialog extends BasicDialog {
    private final SezioneMenu sezione;
    private RecyclerView listaExtra;
    private AppCompatTextView txtTitle;
    private AppCompatTextView txtTotale;
    private ImageButton closeButton;
    private ImageButton applyButton;
    private AppCompatEditText editSearch;
    private ExtraMenuAdapter extraMenuAdapter;
    /**
     * Holds the selection last taken from the adapter, or an emptied list after close; the
     * caller's dismiss listener reads it.
     */
    private ArrayList<SezioneProdotto> extraSelezionati;

    public MenuComposizioneExtraDialog(Context context, SezioneMenu sezione) {
        super(context);
        this.sezione = sezione;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields are assigned only in bindView, so they must be bound by the time this
        // call returns, before the lines below use them.
        super.onCreate(savedInstanceState, R.layout.dialog_menu_extra);
        extraSelezionati = new ArrayList<>();
        txtTitle.setText(String.format("Prodotti extra : %s", sezione.getDescrizione()));
        listaExtra.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        extraMenuAdapter = new ExtraMenuAdapter(getMContext(), sezione);
        listaExtra.setAdapter(extraMenuAdapter);
        // One listener serves both buttons and tells them apart by view id.
        View.OnClickListener closeHandler = view -> {
            switch (view.getId()) {
                case R.id.close:
                    extraSelezionati.clear();
                    dismiss();
                    break;
                case R.id.apply:
                    applyHandler();
                    break;
            }
        };
        closeButton.setOnClickListener(closeHandler);
        applyButton.setOnClickListener(closeHandler);
        extraMenuAdapter.setHandler(view -> {
            calcolaTotale();
        });
        //Funzioni imposizione ricerca
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit passes the whole current text, empty included, to the adapter filter.
                extraMenuAdapter.filter(editSearch.getText().toString());
            }
        });
        // Runs once at start so the total label is filled before the first tick.
        calcolaTotale();
        // Hides the soft keyboard for the search box's window as the dialog opens.
        InputMethodManager im = (InputMethodManager) getMContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
    }

    @Override
    protected void bindView() {
        listaExtra = findViewById(R.id.listaExtra);
        txtTitle = findViewById(R.id.title);
        txtTotale = findViewById(R.id.txtTotale);
        closeButton = findViewById(R.id.close);
        applyButton = findViewById(R.id.apply);
        editSearch = findViewById(R.id.mysearch);
    }

    /**
     * Replaces extraSelezionati with the adapter's current selection and sums the prices; for
     * example, extras priced 1.50 and 2.00 give 3.5, which is then formatted by
     * Utils.decimalFormat.
     */
    private void calcolaTotale() {
        extraSelezionati = extraMenuAdapter.getItemsSelected();
        double tot = 0.0;
        // Streams need API 24; older devices take the loop, which gives the same sum.
        if (Build.VERSION.SDK_INT >= 24) {
            tot = extraSelezionati.stream().mapToDouble(SezioneProdotto::getPrezzo).sum();
        } else {
            for (SezioneProdotto item : extraSelezionati)
                tot += item.getPrezzo();
        }
        txtTotale.setText(String.format("Totale extra : %s €", Utils.decimalFormat(tot)));
    }

    public ArrayList<SezioneProdotto> getExtraSelezionati() {
        return extraSelezionati;
    }

    private void applyHandler() {
        extraSelezionati = extraMenuAdapter.getItemsSelected();
        // An empty selection keeps the dialog open and shows a warning.
        if (extraSelezionati.isEmpty()) {
            MessageController.generateMessage(getMContext(), DialogType.WARNING, "Selezionare almeno un prodotto extra dalla lista!");
            return;
        }
        // Clears the checked flag on every extra of the section before closing; the chosen items
        // stay in extraSelezionati.
        for (SezioneProdotto itemExtra : sezione.getSezioneExtra()) {
            itemExtra.setChecked(false);
        }
        dismiss();
    }
}
