/*
 * A product button for a table grid: a FrameLayout holding the product's label and, when stock
 * data is given, a small coloured stock marker. createParams sizes each cell from the screen width
 * and the column count; createContent builds the black default look and the marker; the
 * constructor then picks which label to show and applies the product's own colours over the
 * default. The Prodotto is kept as the view tag, which getIdProdotto reads back. The updateScorta
 * overloads recolour the marker: green while the temporary stock is above the minimum, red
 * otherwise.
 */
package it.obvedor.wynote.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.models.Prodotto;
import it.obvedor.wynote.models.Scorta;

public class ButtonProdouct extends FrameLayout {

    private final AppCompatTextView textView;
    private final AppCompatTextView txtScorte;

    /**
     * Assigned before createContent runs, since createContent decides from it whether to add the
     * marker.
     */
    private Scorta scorta;

    public ButtonProdouct(Context context, int nColoumn, Prodotto prodotto, int screen, int situation, Scorta scorta) {
        super(context);

        textView = new AppCompatTextView(getContext());
        txtScorte = new AppCompatTextView(getContext());

        this.scorta = scorta;

        // The tag holds the whole product; getIdProdotto casts it back.
        this.setTag(prodotto);

        TableRow.LayoutParams params = createParams( screen, nColoumn);
        createContent(params);

        // A situation of 0 shows the full description; any other value shows the shorter button
        // label.
        if (situation == 0) {
            textView.setText(prodotto.getDescrizione().trim());
        } else textView.setText(prodotto.getDescrizionePulsante().trim());

        //colore personalizzato
        if (prodotto.getBackgroundColor() != Color.TRANSPARENT)
            setBackground(WynoteController.makeSelector(prodotto.getBackgroundColor()));

        /*
        Se il prodotto ha un colore FOREGROUND valido e DIVERSO da quello del BACKGROUND
        allora gli do quel colore...altrimenti lo scrivo nero
         */
        if (!(prodotto.getForegroundColor() == Color.TRANSPARENT) && prodotto.getForegroundColor() != prodotto.getBackgroundColor())
            textView.setTextColor(prodotto.getForegroundColor());

    }

    /**
     * Cell width is the screen share minus 4, matching the 2-pixel margins on each side, and
     * height is half the width; for example, screen 1080 with 4 columns gives w = 270 - 4 = 266
     * and h = 133. A zero column count throws ArithmeticException. The weight is 0, so the cell
     * keeps this fixed size.
     */
    public static TableRow.LayoutParams createParams(int screen, int nColoumn) {
        //Colonne
        int w = screen / nColoumn - 4;
        int h = w * 50 / 100;
        TableRow.LayoutParams params = new TableRow.LayoutParams(w, h, 0);
        params.setMargins(2, 2, 2, 2);
        params.gravity = Gravity.CENTER;
        return params;
    }

    private void createContent(TableRow.LayoutParams params) {
        textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.MATCH_PARENT));

        if (getResources().getBoolean(R.bool.isTablet)) {
            textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
            textView.setTextSize(18);
        } else {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextSize(12);
        }

        this.setLayoutParams(params);
        this.setMinimumWidth(params.width);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(2);
        this.setLayoutParams(params);
        textView.setPadding(Utils.dpToPx(4), Utils.dpToPx(4), Utils.dpToPx(4), Utils.dpToPx(4));
        // Default black selector and black text; the constructor replaces them afterwards when the
        // product has its own colours.
        setBackground(getResources().getDrawable(R.drawable.selector_black_button, getContext().getTheme()));
        textView.setTextColor(Color.BLACK);
        this.setElevation(4);
        this.addView(textView);

        txtScorte.setVisibility(GONE);
        // The marker is added only when stock data exists at construction, so buttons built
        // without it have no marker view attached.
        if (scorta != null) {
            txtScorte.setLayoutParams(new LayoutParams(Utils.dpToPx(25), Utils.dpToPx(7)));
            if (scorta != null) {
                // Strictly greater means equal stock counts as low; for example, temporary 5 with
                // minimum 5 gives red.
                int color = scorta.getScortaTmp() > scorta.getScortaMinima() ? R.color.DarkGreen : R.color.DarkRed;
                txtScorte.setBackgroundColor(WynoteController.getColor(color, getContext()));
                txtScorte.setVisibility(VISIBLE);
            }
            this.addView(txtScorte);
        }
    }

    /**
     * Stores the new stock, even null. A null value leaves the marker's colour and visibility
     * unchanged, but checkScorta then returns false.
     */
    public void updateScorta(Scorta scorta) {
        this.scorta = scorta;
        if (scorta != null) {
            int color = scorta.getScortaTmp() > scorta.getScortaMinima() ? R.color.DarkGreen : R.color.DarkRed;
            txtScorte.setBackgroundColor(WynoteController.getColor(color, getContext()));
            txtScorte.setVisibility(VISIBLE);
        }
    }


    /**
     * Writes the quantity into the stored Scorta object itself, so any other holder of that object
     * sees the change. It does nothing when no stock is stored.
     */
    public void updateScorta(double quantita) {
        if (this.scorta != null) {
            this.scorta.setScortaTmp(quantita);
            int color = scorta.getScortaTmp() > scorta.getScortaMinima() ? R.color.DarkGreen : R.color.DarkRed;
            txtScorte.setBackgroundColor(WynoteController.getColor(color, getContext()));
            txtScorte.setVisibility(VISIBLE);
        }
    }

    public boolean checkScorta() {
        return scorta != null;
    }

    public Scorta getScorta() {
        return scorta;
    }

    public long getIdProdotto() {
        // Returns 0 when no tag is set.
        return getTag() == null ? 0 : ((Prodotto) getTag()).getId();
    }
}
