/*
 * Shows a list of Dojo terminals in a dialog and records which one the user taps, for the caller
 * to read through getTerminalDojo after the dialog is dismissed. onCreate fills the shared list
 * layout whose views bindView looks up, adds a header row built from the same row layout, and
 * creates the adapter after the list is laid out. A row tap stores the adapter's selected item and
 * closes the dialog. The close button clears the choice first, so null means nothing was picked.
 */
package it.obvedor.wynote.dialogs.configuration.pos;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.eletronicpayment.dojo.models.TerminalDojo;
import it.obvedor.wynote.R;
import it.obvedor.wynote.adapters.AdapterTerminaliDojo;
import it.obvedor.wynote.dialogs.custom.BasicDialog;

import java.util.ArrayList;

public class ChooseTerminalDojoDialog extends BasicDialog {

    private final ArrayList<TerminalDojo> list;
    private TerminalDojo terminalDojo;
    private AppCompatTextView txtTitle;
    private RecyclerView recyclerView;
    private LinearLayout llHeader;
    /**
     * Reads the adapter at tap time. The adapter only exists once the posted block in onCreate has
     * run, and rows can only be shown and tapped after that.
     */
    private final View.OnClickListener handlerRow = v -> {
        terminalDojo = this.adapter.getItemSelected();
        dismiss();
    };
    private AdapterTerminaliDojo adapter;

    public ChooseTerminalDojoDialog(Context context, ArrayList<TerminalDojo> list) {
        super(context);
        this.list = list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views read below are assigned only in bindView, so the parent onCreate must have
        // called it by this point.
        super.onCreate(savedInstanceState, R.layout.dialog_basic_list);
        txtTitle.setText("Seleziona terminale Dojo");
        recyclerView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // The row layout is inflated into the header a second time to act as column headings, and
        // its text views are then recoloured and made bold.
        LayoutInflater.from(getContext()).inflate(R.layout.item_terminali_dojo, llHeader, true);
        LinearLayout linearLayout = llHeader.findViewById(R.id.ll1);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (linearLayout.getChildAt(i) instanceof AppCompatTextView) {
                ((AppCompatTextView) linearLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.WhiteSmoke));
                ((AppCompatTextView) linearLayout.getChildAt(i)).setTypeface(null, Typeface.BOLD);
            }
        }
        View.OnClickListener handlerClick = view -> {
            terminalDojo = null;
            dismiss();
        };
        findViewById(R.id.btClose).setOnClickListener(handlerClick);
        // Deferred with post so the adapter is created after the list has been attached and
        // measured.
        recyclerView.post(() -> {
            adapter = new AdapterTerminaliDojo(getContext(), list, handlerRow);
            recyclerView.setAdapter(adapter);
        });
    }

    @Override
    protected void bindView() {
        findViewById(R.id.txtMessage).setVisibility(View.GONE);
        recyclerView = findViewById(R.id.listView);
        txtTitle = findViewById(R.id.txtTitle);
        llHeader = findViewById(R.id.llHeader);
    }

    /**
     * Null until a row is tapped, and reset to null by the close button.
     */
    public TerminalDojo getTerminalDojo() {
        return terminalDojo;
    }
}
