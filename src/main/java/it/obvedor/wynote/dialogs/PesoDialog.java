/*
 * Asks for a weight, starting at 1.000, with step buttons that move it by 0.050, and keeps the
 * result for the caller to read after the dialog closes. isPesoSelezionato() tells whether the
 * user confirmed, and getQtySelezionata() returns the value entered.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;

import java.math.BigDecimal;

public class PesoDialog extends BasicDialog {
    private ImageButton annulla, seleziona;
    private AppCompatButton plus, minus;
    private EditDecimalText qty;
    private final Cameriere cameriere;

    /**
     * Written only by the confirm button, so it stays 0 when the dialog is cancelled.
     */
    private double qtySelezionata;
    private boolean pesoSelezionato;

    public PesoDialog(Context context, Cameriere cameriere) {
        super(context);
        this.cameriere = cameriere;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_apeso);
        qty.setText(Utils.threeDecimalFormat(1D));
        View.OnClickListener clickListener = v -> {
            switch (v.getId()) {
                case R.id.btqtypiu:
                    // Plus rounds half-up to three decimals before adding, so 1.0504 becomes
                    // 1.100.
                    double qta = Precision.round(Utils.zeroIfNullOrEmpty(qty.getText().toString()), 3, BigDecimal.ROUND_HALF_UP);
                    qta = qta + 0.050;
                    qty.setText(Utils.threeDecimalFormat(qta));
                    break;
                case R.id.btqtymeno:
                    // Minus uses the raw value, unrounded, and acts only above 0.050, so the
                    // button never reaches zero.
                    double qta2 = Utils.zeroIfNullOrEmpty(qty.getText().toString());
                    if (qta2 > 0.050) {
                        qta2 = qta2 - 0.050;
                        qty.setText(Utils.threeDecimalFormat(qta2));
                    }
                    break;
                case R.id.annulla:
                    this.pesoSelezionato = false;
                    dismiss();
                    break;
                case R.id.seleziona:
                    // Only blank text is rejected; any other text, including "0", is parsed and
                    // stored as typed, without rounding.
                    if (qty.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), cameriere, DialogType.WARNING, "Inserire un peso valido!", null);
                        return;
                    }
                    pesoSelezionato = true;
                    qtySelezionata = Utils.zeroIfNullOrEmpty(qty.getText().toString());
                    dismiss();
                    break;
            }
        };

        plus.setOnClickListener(clickListener);
        minus.setOnClickListener(clickListener);
        annulla.setOnClickListener(clickListener);
        seleziona.setOnClickListener(clickListener);
    }

    @Override
    protected void bindView() {
        plus = findViewById(R.id.btqtypiu);
        minus = findViewById(R.id.btqtymeno);
        annulla = findViewById(R.id.annulla);
        seleziona = findViewById(R.id.seleziona);
        qty = findViewById(R.id.txtPeso);
    }

    public boolean isPesoSelezionato() {
        return pesoSelezionato;
    }

    public double getQtySelezionata() {
        return qtySelezionata;
    }
}
