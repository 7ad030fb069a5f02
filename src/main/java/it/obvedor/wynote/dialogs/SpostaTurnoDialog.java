/*
 * Lets the user pick a target course number and one of two mutually exclusive move modes. The
 * number starts at 1, the plus and minus buttons change it, and minus never takes it below 1. The
 * "slitta" checkbox is restored from and saved to the SPOSTATURNO preference, and its partner
 * always shows the opposite state. Apply stores a SpostaTurnoItem and close leaves it null, so the
 * caller reads getSpostaTurnoItem after dismissal.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.models.SpostaTurnoItem;

public class SpostaTurnoDialog extends BasicDialog {
    private ImageButton apply;
    private ImageButton close;
    private AppCompatButton increase;
    private AppCompatButton decrease;
    private AppCompatTextView txtTurno;
    private AppCompatCheckBox checkSpostaSlitta;
    private AppCompatCheckBox checkSposta;

    private SpostaTurnoItem spostaTurnoItem;

    public SpostaTurnoDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_sposta_turno);

        checkSpostaSlitta.setChecked((Boolean) Utils.LoadPreferences("SPOSTATURNO", getMContext(), "boolean"));
        // Exactly one box must be checked, so when the saved choice is off the other mode is
        // selected.
        if (!checkSpostaSlitta.isChecked()) {
            checkSposta.setChecked(true);
        }

        // The listeners are attached after the initial state is set, so restoring does not write
        // the preference back. Each toggles its partner, and setChecked with an unchanged value
        // fires no listener, so the ping-pong stops after one step.
        checkSposta.setOnCheckedChangeListener((buttonView, isChecked) -> checkSpostaSlitta.setChecked(!isChecked));
        checkSpostaSlitta.setOnCheckedChangeListener((buttonViews, isCheckeds) -> {
            checkSposta.setChecked(!isCheckeds);
            Utils.SavePreference("SPOSTATURNO", isCheckeds, getMContext());
        });

        View.OnClickListener onClickListener = view -> {
            // An empty field counts as 0.
            int turno = Utils.zeroIfNullOrEmptyToInt(txtTurno.getText().toString().trim());

            switch (view.getId()) {
                case R.id.increase:
                    txtTurno.setText(String.valueOf(turno + 1));
                    break;
                case R.id.decrease:
                    if (turno > 1) {
                        txtTurno.setText(String.valueOf(turno - 1));
                    }
                    break;
                case R.id.close:
                    spostaTurnoItem = null;
                    dismiss();
                    break;
                case R.id.apply:
                    // Captures the number shown and the "slitta" mode, and dismissal then hands
                    // the result to whoever reads it.
                    spostaTurnoItem = new SpostaTurnoItem(turno, checkSpostaSlitta.isChecked());
                    dismiss();
                    break;
            }
        };

        apply.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);

        increase.setOnClickListener(onClickListener);
        decrease.setOnClickListener(onClickListener);

        txtTurno.setText("1");
    }

    @Override
    protected void bindView() {
        increase = findViewById(R.id.increase);
        decrease = findViewById(R.id.decrease);
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        txtTurno = findViewById(R.id.txtTurno);
        checkSpostaSlitta = findViewById(R.id.checkSpostaSlitta);
        checkSposta = findViewById(R.id.checkSposta);
    }

    /**
     * Stays null unless apply was pressed.
     */
    public SpostaTurnoItem getSpostaTurnoItem() {
        return spostaTurnoItem;
    }
}
