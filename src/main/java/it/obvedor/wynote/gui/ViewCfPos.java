/*
 * A rounded, elevated card that shows one payment terminal with its description and a logo. The
 * card width is chosen by the caller and the logo is sized from it. Clicks go to the caller's
 * listener, and getPos lets that listener find which terminal was tapped.
 */
package it.obvedor.wynote.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.models.pos.AbstractPosCF;

@SuppressLint({"InflateParams", "ViewConstructor"})
public class ViewCfPos extends CardView {
    private final AbstractPosCF pos;
    private final ImageView imgPos;

    public ViewCfPos(@NonNull Context context, AbstractPosCF pos, int width, View.OnClickListener listener) {
        super(context);
        // inflate attaches item_cf_pos directly to this card, so the returned view is the card
        // itself holding the layout.
        View mainView = inflate(context, R.layout.item_cf_pos, this);
        setRadius(8);
        setElevation(4);
        // The params are LinearLayout params with weight 0, so the card expects a LinearLayout
        // parent and keeps exactly the given width.
        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        mParam.setMargins(10, 10, 10, 10);
        setLayoutParams(mParam);
        TextView txtDesc = mainView.findViewById(R.id.descPos);
        imgPos = mainView.findViewById(R.id.imgPos);
        this.pos = pos;
        // The logo is a square half the card width, for example width 300 gives a 150x150 image.
        imgPos.getLayoutParams().width = imgPos.getLayoutParams().height = width / 2;

        setOnClickListener(listener);

        txtDesc.setText(pos.getDescrizione());
        // Known terminal models get their own logo; any other model falls through to the generic
        // terminal icon.
        switch (pos.getModelloPos()) {
            case VIVA:
                imgPos.setImageResource(R.drawable.viva_wallet_logo);
                break;
            case SUMUP_SOLO:
                imgPos.setImageResource(R.drawable.sumup_logo);
                break;
            case DOJO:
                imgPos.setImageResource(R.drawable.ic_dojo);
                break;
            case BF_PAY:
                imgPos.setImageResource(R.drawable.buffetti_finance);
                break;
            default:
                imgPos.setImageResource(R.drawable.ic_pos);
        }
    }

    public AbstractPosCF getPos() {
        return pos;
    }

}
