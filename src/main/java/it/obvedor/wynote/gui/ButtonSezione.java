/*
 * A menu-section button: a LinearLayout with white text on a dark-blue selector, plus a list icon
 * before the text when the section has extra content. Its size depends on the screen width and on
 * the layout mode, and the SezioneMenu is kept as the tag for click handlers.
 */
package it.obvedor.wynote.gui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.models.menu.SezioneMenu;

/**
 * Costruttore del pulsante del menu per la Sezione
 */

public class ButtonSezione extends LinearLayout {

    private final SezioneMenu sezione;
    private final AppCompatTextView text;
    private final ImageView image;

    public ButtonSezione(Context context, SezioneMenu sezione, int situation, int screenWidth) {
        super(context);
        this.sezione = sezione;

        text = new AppCompatTextView(context);
        image = new ImageView(context);

        text.setText(sezione.getDescrizione().trim());
        setSelected(false);

        // Default tablet-portrait size is a quarter of the width by an eighth of it; for example,
        // width 1080 gives w = 266 and h = 127. Landscape instead uses a height of 45% of the
        // width minus 2 (484 for 1080), and both landscape and phone stretch the width to the
        // parent.
        int w = screenWidth / 4 - 4;
        int h = screenWidth / 8 - 8;
        if (situation == Configuration.ORIENTATION_LANDSCAPE) {
            text.setTextSize(17);
            h = (screenWidth * 45 / 100) - 2;
            w = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (getResources().getBoolean(R.bool.isTablet)) {
            text.setTextSize(18);
        } else {
            text.setTextSize(13);
            w = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        LayoutParams params = new LayoutParams(w, h, 0);
        params.setMargins(1, 1, 1, 1);


        text.setMaxLines(2);
        text.setTextColor(Color.WHITE);
        setLayoutParams(params);
        setPadding(10, 3, 10, 3);
        setBackground(context.getResources().getDrawable(R.drawable.selector_wydarkblu_button, getContext().getTheme()));
        setGravity(Gravity.CENTER);

        if (sezione.hasExtra()) {
            // The square icon is 6 pixels smaller than the button height and is added before the
            // text, so it sits to the left of it.
            h = h - 6;
            image.setLayoutParams(new LayoutParams(h, h, 0));
            image.setImageDrawable(getResources().getDrawable(R.drawable.ic_list, getContext().getTheme()));
            addView(image);
        }
        addView(text);

        this.setTag(sezione);

    }


}
