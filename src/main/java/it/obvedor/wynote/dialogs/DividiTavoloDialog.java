/*
 * Dialog that lets the user choose how many accounts a table is split into, starting from the
 * table's current count. Minus and plus change the number shown. Apply stores it in numConti and
 * cancel sets it to 0, and the caller reads the choice through getNumConti after the dialog
 * closes.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.models.Tavolo;

public class DividiTavoloDialog extends BasicDialog {

    private final Tavolo thisTavolo;
    private AppCompatTextView txtNConto;
    private ImageButton btnAnnulla;
    private ImageButton btnApplica;
    /**
     * Stays 0 until apply is pressed; cancel also leaves it at 0.
     */
    private int numConti;
    private AppCompatButton btnMinus;
    private AppCompatButton btnPlus;

    public DividiTavoloDialog(Context context, Tavolo tavolo){
        super(context);
        thisTavolo = tavolo;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle, R.layout.dialog_dividi_tavolo);

        txtNConto.setText(String.valueOf(thisTavolo.numConti()));
        View.OnClickListener handlerClick = view -> {
            // The field is only ever set from integer values here, so parsing reads back the last
            // shown count.
            int nc = Integer.parseInt(txtNConto.getText().toString());
            switch (view.getId()) {
                case R.id.editSeleziona:
                    numConti = nc;
                    dismiss();
                    break;
                case R.id.editAnnulla:
                    dismiss();
                    numConti = 0;
                    break;
                case R.id.btnMinus:
                    // Never goes below 1, while plus has no upper limit.
                    if(nc > 1){
                        nc--;
                    }
                    txtNConto.setText(String.valueOf(nc));
                    break;
                case R.id.btnPlus:
                    txtNConto.setText(String.valueOf(nc+1));
                    break;
            }
        };

        btnMinus.setOnClickListener(handlerClick);
        btnPlus.setOnClickListener(handlerClick);
        btnApplica.setOnClickListener(handlerClick);
        btnAnnulla.setOnClickListener(handlerClick);
    }

    @Override
    protected void bindView() {
        btnAnnulla = findViewById(R.id.editAnnulla);
        btnApplica = findViewById(R.id.editSeleziona);
        btnMinus = findViewById(R.id.btnMinus);
        btnPlus = findViewById(R.id.btnPlus);
        txtNConto = findViewById(R.id.txtNConto);
    }

    /**
     * Returns the applied count, or 0 when the dialog was cancelled or closed without apply.
     */
    public int getNumConti() {
        return numConti;
    }
}
