/*
 * Builds a centred, raised button view that shows one category's description, sized from the given
 * width, height and layout mode. The constructor creates the TextView before setting its text and
 * calling setSelected(false), because setSelected writes to that TextView. The category object is
 * kept for colours and stored as the view tag. Selection switches between a filled rectangle with
 * a contrasting stroke at reduced opacity and a colour selector at full opacity, with fixed
 * fallbacks when a category colour is 0.
 */
package it.obvedor.wynote.gui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.models.RaggruppamentoPulsante;

public class ButtonCattegory extends RelativeLayout {

    private final RaggruppamentoPulsante cat;
    private TextView textView;

    public ButtonCattegory(Context context, RaggruppamentoPulsante cat, int bestView, int w, int h) {
        super(context);
        this.cat=cat;
        createContent( bestView,  w,  h);
        textView.setText(cat.getDescrizione().trim());
        this.setSelected(false);
        // The tag lets click handlers get the category back from the view.
        this.setTag(cat);
    }

    private void createContent(int bestView, int w, int h) {
        LinearLayout.LayoutParams params;
        textView = new TextView(getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the text fills the width and wraps its
        // height.
        textView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        // Mode 2 skips the tablet check and always uses 17sp text.
        if(bestView==2){
            params = new LinearLayout.LayoutParams(w, h);
            textView.setTextSize(17f);
            textView.setPadding(12,4,12,4);
        }else{
            if(getResources().getBoolean(R.bool.isTablet)) {
                params = new LinearLayout.LayoutParams(w, h);
                // Weight 1 lets tablet buttons share the leftover width of a LinearLayout parent
                // equally.
                params.weight=1.00F;
                textView.setTextSize(18f);
                textView.setPadding(6,3,6,3);
            }else {
                params = new LinearLayout.LayoutParams(w, h);
                textView.setTextSize(13f);
                textView.setPadding(10,3,10,3);
            }
        }
        // These are LinearLayout params, so the margins, weight and gravity take effect when the
        // parent is a LinearLayout.
        params.setMargins(2, 1, 2, 1);
        params.gravity = Gravity.CENTER;
        this.setLayoutParams(params);
        textView.setMaxLines(2);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(2);
        this.setLayoutParams(params);
        this.setGravity(Gravity.CENTER);
        // setElevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setElevation(4);
        }
        this.addView(textView);

    }

    @Override
    public void setSelected(boolean selected) {
        // The super call keeps the view's selected state, which drawable selectors read.
        super.setSelected(selected);
        // This branch leaves the text colour alone, so the text keeps the colour set by the last
        // unselected call.
        if (selected) {
            setAlpha(0.85F);
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setColor(this.cat.getBackgroundColor());
            shapeDrawable.setStroke(4, WynoteController.getColorNegative(this.cat.getBackgroundColor()));
            // A background of 0 counts as unset here. It is replaced by a fixed opaque colour, and
            // the stroke is recomputed from that colour.
            if(this.cat.getBackgroundColor()==0){
                int color = 0xff216c99;
                shapeDrawable.setColor(color);
                shapeDrawable.setStroke(4, WynoteController.getColorNegative(color));
            }
            shapeDrawable.setShape(GradientDrawable.RECTANGLE);
            setBackground(shapeDrawable);
        } else {
            textView.setTextColor(this.cat.getForegroundColor());
            this.setBackground(WynoteController.makeSelector(this.cat.getBackgroundColor()));
            // Replaces the selector built above when no background colour is set.
            if(this.cat.getBackgroundColor()==0)
                this.setBackground(getResources().getDrawable(R.drawable.selector_wydarkblu_button));
            if(this.cat.getForegroundColor()==0)
                textView.setTextColor(getResources().getColor(R.color.WhiteSmoke));
            // Restores the full opacity lowered to 0.85 when the button was selected.
            setAlpha(1.0f);
        }
    }
}
