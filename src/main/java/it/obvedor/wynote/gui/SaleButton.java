/*
 * A full-width card button for one room. It inflates a layout, stores the room as its tag and
 * shows the room description. The room is exposed through getSala so callers can read the
 * selection.
 */
package it.obvedor.wynote.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.models.Sala;

@SuppressLint("ViewConstructor")
public class SaleButton extends LinearLayout {

    private final Sala sala;
    private final View mainView;
    private final View base;
    private final AppCompatTextView txtSala;

    public SaleButton(Context context, Sala sala) {
        super(context);
        this.sala = sala;
        // The context is cast to Activity to get its inflater, so passing any other context throws
        // ClassCastException.
        mainView = ((Activity) context).getLayoutInflater().inflate(R.layout.button_sala, this, true);
        base = mainView.findViewById(R.id.sala);
        txtSala = mainView.findViewById(R.id.txtSala);

        setTag(sala);
        createView();
    }

    private void createView() {
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(4, 4, 4, 4);
        setLayoutParams(buttonParams);
        // The inflated root at id sala may or may not be a CardView. A card gets a flat dark-gray
        // color, while other views get a selector background on the whole inflated view.
        if (base instanceof CardView) {
            ((CardView) base).setCardBackgroundColor(WynoteController.getColor(R.color.WyDarkGray, getContext()));
        } else {
            mainView.setBackground(getResources().getDrawable(R.drawable.selector_cal_button, getContext().getTheme()));
        }
        txtSala.setText(sala.getDescrizione());
    }

    /**
     * This only delegates to the superclass, so selection changes no visuals here beyond what the
     * layout's state selectors react to.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    public Sala getSala() {
        return sala;
    }
}
