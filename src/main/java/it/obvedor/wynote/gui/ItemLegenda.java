/*
 * A legend row: a 40-pixel square colour swatch with a thin grey border next to a large black,
 * vertically centred label. The short constructor passes id 0 and no listener. The row is always
 * clickable, but a listener and an integer tag are attached only when a handler is supplied.
 */
package it.obvedor.wynote.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.card.MaterialCardView;

import it.obvedor.wynote.R;

public class ItemLegenda extends LinearLayout {


    public ItemLegenda(Context context, int color, String testo) {
        this(context,color,testo,0,null);

    }

    public ItemLegenda(Context context, int color, String testo, int id, View.OnClickListener myhandler) {
        super(context);

        this.setOrientation(HORIZONTAL);

        MaterialCardView colore= new MaterialCardView(context);
        colore.setCardBackgroundColor(color);
        // The swatch does not take clicks itself, so the row handles them.
        colore.setClickable(false);
        colore.setStrokeWidth(1);
        colore.setStrokeColor(getResources().getColor(R.color.WyDarkGray));
        colore.setLayoutParams(new LayoutParams(40, 40, 0));


        AppCompatTextView description= new AppCompatTextView(context);
        description.setTextSize(20);
        description.setTextColor(getResources().getColor(R.color.Black));
        description.setPadding(10, 0, 10, 0);
        description.setText(testo);


        this.addView(colore);
        this.addView(description);

        LayoutParams paramsItem= new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        paramsItem.setMargins(0, 5, 0, 5);

        description.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
        description.setGravity(Gravity.CENTER_VERTICAL);

        this.setLayoutParams(paramsItem);

        // The id goes into the tag only together with the handler, so the handler can read which
        // legend entry was tapped.
        if(myhandler!=null) {
            this.setOnClickListener(myhandler);
            this.setTag(id);
        }

        this.setClickable(true);
    }
}
