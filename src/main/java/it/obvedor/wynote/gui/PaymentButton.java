/*
 * Square payment-method button that shows a FormaPagamento's icon above its description on the
 * dark blue selector background. The form is stored as the tag, so a click listener shared by
 * several buttons can tell which one was pressed. The short constructor picks the icon from the
 * form's tipo through getImage and passes it to the full constructor, which builds the content.
 * The negative ID_ constants are ids of the built-in methods; only -3, ID_ASSEGNI, is tested here.
 */
package it.obvedor.wynote.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.models.FormaPagamento;

public class PaymentButton extends LinearLayout {

    public static final int ID_CONTANTI = -1;
    public static final int ID_CARTE = -2;
    public static final int ID_ASSEGNI = -3;
    public static final int ID_CREDITO = -4;

    private ImageView imageView;
    private AppCompatTextView textView;
    private final Context mContext;
    private final FormaPagamento formaPagamento;

    public static final int ID_CREDITO_SEGUE_FATTURA = -5;

    public PaymentButton(Context context,FormaPagamento formaPagamento,int size,View.OnClickListener listener){
        this(context,formaPagamento,size,listener,getImage(formaPagamento.getTipo()));
    }

    public PaymentButton(Context context,FormaPagamento formaPagamento,int size,View.OnClickListener listener,int image) {
        super(context);
        mContext=context;
        this.formaPagamento=formaPagamento;
        this.setOnClickListener(listener);
        this.setTag(formaPagamento);
        // A form whose id is -3 always gets the cheque icon ic_assegni, whatever image is passed
        // in.
        this.setContent(-3 == formaPagamento.getId() ? R.drawable.ic_assegni:image,size);
    }

    /**
     * size is the button side in pixels, and the icon takes size/1.6 of it: size 160 gives a
     * 100×100 image, center-cropped with 8 px padding. The full-width text row sits below the
     * icon.
     */
    private void setContent(int image,int size) {
        LayoutParams params = new LayoutParams(size, size,0.0f);
        params.setMargins(5, 5, 5, 5);
        params.gravity= Gravity.CENTER;
        this.setLayoutParams(params);
        this.setGravity(Gravity.CENTER);
        this.setBackground(getResources().getDrawable(R.drawable.selector_wydarkblu_button,getContext().getTheme()));
        this.setOrientation(LinearLayout.VERTICAL);

        imageView= new ImageView(mContext);
        LayoutParams layoutParams=new LayoutParams((int)(size/1.6),(int)(size/1.6),0.0f);
        layoutParams.gravity=Gravity.CENTER;
        layoutParams.setMargins(0,0,0,0);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(8,8,8,8);
        imageView.setImageDrawable(getResources().getDrawable(image,getContext().getTheme()));

        textView=new AppCompatTextView(mContext);
        LayoutParams layoutParams1=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,0.0f);
        layoutParams1.gravity=Gravity.CENTER;
        layoutParams1.weight=0.0f;
        layoutParams1.setMargins(0,0,0,0);
        textView.setLayoutParams(layoutParams1);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(0,0,0,0);
        textView.setText(formaPagamento.getDescrizione());

        this.addView(imageView);
        this.addView(textView);
    }

    /**
     * Enabling restores clickability and the normal background; disabling only calls super, so the
     * background and the clickable flag stay as they were.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled) {
            this.setClickable(true);
            this.setBackground(mContext.getResources().getDrawable(R.drawable.selector_wydarkblu_button,getContext().getTheme()));
        }
    }

    /**
     * tipo 1 gives the card icon, 2 and 3 give the ticket icon, and any other value gives the cash
     * icon.
     */
    private static int getImage(int tipo){
        switch (tipo){
            case 1:
                return R.drawable.ic_carte;
            case 2:
                return R.drawable.ic_ticket;
            case 3:
                return R.drawable.ic_ticket;
            default:
                return R.drawable.ic_contanti;
        }
    }
}
