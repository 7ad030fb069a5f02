/*
 * Builds one product tile for a table-row grid: a frame sized from the available width and column
 * count, holding a centered description of up to two lines and an empty end-aligned layout. The
 * product is stored as the view tag so click handlers can read it back. The conf flag picks which
 * product text is shown. Background and text color come from the product when non-zero, otherwise
 * a black-button selector and black text are used.
 */
package it.obvedor.wynote.gui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.models.Prodotto;

public class ProductMenuLinear extends FrameLayout {
    private final Prodotto prodotto;
    private final int conf;

    /**
     * numCol must be non-zero, since the size math divides by it with integer division and would
     * throw on zero.
     */
    public ProductMenuLinear(Context context, int numCol, Prodotto prodotto, int width, int conf) {
        super(context);
        this.prodotto = prodotto;
        this.conf = conf;
        createContent(width, numCol);
        // The tag is set after the content is built, so callers reading the tag get the same
        // product the tile displays.
        setTag(prodotto);
    }

    private void createContent(int width, int numCol) {
        // A color of 0 means the product has no custom color; that case gets the default selector
        // further down instead.
        if (prodotto.getBackgroundColor() != 0) {
            setBackground(WynoteController.makeSelector(prodotto.getBackgroundColor()));
        }
        LinearLayout ll = new LinearLayout(getContext());
        LinearLayout llState = new LinearLayout(getContext());
        AppCompatTextView tvDescription = new AppCompatTextView(getContext());
        tvDescription.setMaxLines(2);
        LinearLayout.LayoutParams tvDescParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvDescription.setLayoutParams(tvDescParam);
        // Tablets get larger normal-weight text; phones get smaller bold text to fit the narrower
        // tile.
        if (getResources().getBoolean(R.bool.isTablet)) {
            tvDescription.setTypeface(tvDescription.getTypeface(), Typeface.NORMAL);
            tvDescription.setTextSize(18);
        } else {
            tvDescription.setTypeface(tvDescription.getTypeface(), Typeface.BOLD);
            tvDescription.setTextSize(12);
        }
        TableRow.LayoutParams btParam;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example with width 1000 and numCol 4: (998/4)-3 = 246 wide and ((200)-4)*65/100 =
            // 127 high. The height uses a fixed divisor of 5 rather than numCol.
            int landWidth = (width - 2) / numCol - 3;
            int landHeight = ((width / 5) - 4) * 65 / 100;
            btParam = new TableRow.LayoutParams(landWidth, landHeight);
            btParam.setMargins(2, 2, 0, 2);
        } else {
            // Example with width 1000 and numCol 4: (998/4)-2 = 247 wide and (250-6)*65/100 = 158
            // high.
            int portWidth = (width - 2) / numCol - 2;
            int portHeight = ((width / numCol) - 6) * 65 / 100;
            btParam = new TableRow.LayoutParams(portWidth, portHeight);
            btParam.setMargins(1, 1, 0, 1);
        }
        // A weight of 0 keeps the computed width fixed inside the TableRow instead of sharing
        // leftover space.
        btParam.weight = 0;
        btParam.gravity = Gravity.CENTER;
        setLayoutParams(btParam);
        if (prodotto.getBackgroundColor() == 0) {
            setBackground(getResources().getDrawable(R.drawable.selector_black_button, getContext().getTheme()));
        }
        TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                , 0);
        ll.setLayoutParams(params);
        ll.setGravity(Gravity.CENTER);
        ll.setPadding(6, 4, 6, 4);
        TableRow.LayoutParams params2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                , 0);
        llState.setLayoutParams(params2);
        llState.setGravity(Gravity.END);
        if (prodotto.getForegroundColor() != 0) {
            tvDescription.setTextColor(prodotto.getForegroundColor());
        } else {
            tvDescription.setTextColor(Color.BLACK);
        }
        // A conf of 0 shows the full description; any other value shows the button text. Both are
        // trimmed.
        if (conf==0){
            tvDescription.setText(prodotto.getDescrizione().trim());
        }else {
            tvDescription.setText(prodotto.getDescrizionePulsante().trim());
        }
        tvDescription.setGravity(Gravity.CENTER);
        ll.addView(tvDescription);
        addView(ll);
        // llState is added after ll, so it is drawn on top of it.
        addView(llState);
        setElevation(4);
    }
}
