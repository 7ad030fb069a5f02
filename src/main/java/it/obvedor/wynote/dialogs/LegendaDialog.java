/*
 * Dialog showing a colour legend for row states, built from the chosen TipoLegenda. For ROW it
 * adds three ItemLegenda entries: red for neither transmitted nor printed, one colour for
 * transmitted but not printed, and green for transmitted and printed. Item clicks go through a
 * wrapper that forwards to the caller's listener and then closes the dialog.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.gui.ItemLegenda;

public class LegendaDialog extends BasicDialog {

    private ImageButton closeDialog;
    private LinearLayout llLegenda;
    private AppCompatTextView txtTitolo;
    private final TipoLegenda tipoLegenda;
    private final View.OnClickListener handlerClick;

    /**
     * ROW is the only kind, and the switch in onCreate fills the legend only for it.
     */
    public enum TipoLegenda{
        ROW,
    }

    public LegendaDialog(Context c, TipoLegenda tipoLegenda){
        this(c, tipoLegenda, null);
    }

    public LegendaDialog(Context c, TipoLegenda tipoLegenda, View.OnClickListener handlerClick){
        super(c);
        this.tipoLegenda = tipoLegenda;
        // Without a caller listener the wrapper does nothing, so item clicks neither act nor close
        // the dialog; the close button still dismisses it.
        this.handlerClick = view -> {
            if(handlerClick != null) {
                handlerClick.onClick(view);
                dismiss();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState, R.layout.dialog_gestione_sale_legenda);

        closeDialog.setOnClickListener(view -> dismiss());

        switch (tipoLegenda){
            case ROW:
                txtTitolo.setText("Legenda righe");
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.Red), "Non trasmesso e non stampato", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.movToTransmitt), "Trasmesso e non stampato", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.Green), "Trasmesso e stampato", 0, handlerClick));
                break;
        }
    }

    @Override
    protected void bindView() {
        closeDialog = findViewById(R.id.close_legend_dialog);
        llLegenda = findViewById(R.id.llLegenda);
        txtTitolo = findViewById(R.id.txtTitolo);
    }
}
