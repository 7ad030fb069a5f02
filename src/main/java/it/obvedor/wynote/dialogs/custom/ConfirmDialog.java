/*
 * Confirmation dialog on the dialog_confirm layout with a title, a subtitle, an optional icon or
 * close image, and up to three buttons built in code. The set*Button methods only create and store
 * the buttons and their listeners. onCreate runs on the first show and adds the buttons to
 * linearButton, so the setters must be called before show. The title, subtitle and icon setters
 * likewise only store values that onCreate applies. Every click, from a button or the close image,
 * goes through onClick, which runs the matching listener and then dismisses.
 */
package it.obvedor.wynote.dialogs.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;

public class ConfirmDialog extends BasicDialog implements View.OnClickListener {
    private String title;
    private String subtitle;
    /**
     * Icon resource id; -1 means no icon, and onCreate then hides the image view.
     */
    private int idImage;
    /**
     * When true, the image view becomes a clickable close control and idImage is not shown.
     */
    private boolean closeButton;

    /**
     * A listener stays null when its button is never set; a click on that button then only
     * dismisses.
     */
    private View.OnClickListener positiveListner;
    private View.OnClickListener negativeListner;
    private View.OnClickListener cancelListner;

    private AppCompatTextView txtTitle, txtSubtitle;
    private AppCompatButton btPositive, btNegative, btCancel;

    private ImageView imageView;
    private LinearLayout linearButton;
    private LinearLayout secondLlButton;

    public ConfirmDialog(Context context, String title) {
        this(context, title, "");
    }

    public ConfirmDialog(Context context, String title, String subtitle) {
        this(context, title, subtitle, -1);
    }

    public ConfirmDialog(Context context, int title, int subtitle) {
        this(context, context.getString(title), context.getString(subtitle));
    }

    public ConfirmDialog(Context context, String title, String subtitle, int idImage) {
        this(context, title, subtitle, idImage, false);
    }

    public ConfirmDialog(Context context, String title, String subtitle, boolean closeButon){
        this(context,title,subtitle,-1, closeButon);
    }

    public ConfirmDialog(Context context, String title, String subtitle, int idImage, boolean closeButon){
        super(context);
        this.title = title;
        this.subtitle = subtitle;
        this.idImage = idImage;
        this.closeButton = closeButon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_confirm);

        txtTitle.setText(title);
        txtSubtitle.setText(subtitle);
        // The close flag takes precedence over idImage. Without it, -1 hides the image and any
        // other id is displayed.
        if (imageView != null) {
            if(!closeButton){
                if (idImage!=-1){
                    imageView.setImageResource(idImage);
                }else{
                    imageView.setVisibility(View.GONE);
                }
            }else{
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackground(getResources().getDrawable(R.drawable.selector_d_close,getMContext().getTheme()));
                imageView.setClickable(true);
                // The close image carries no tag, so onClick matches none of the buttons and only
                // dismisses.
                imageView.setOnClickListener(this);
            }
        }

        // Buttons are appended in the order cancel, negative, positive, and each one only if its
        // setter ran before creation.
        if (btCancel != null) {
            linearButton.addView(btCancel);
        }
        if (btNegative != null) {
            // The buttons have weight 0, while this MATCH_PARENT container has weight 1 and START
            // gravity, so it takes the row's spare width. Cancel stays at the start, negative sits
            // left-aligned in the middle space, and positive is pushed to the end.
            secondLlButton = new LinearLayout(getMContext());
            LinearLayout.LayoutParams secondParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            secondLlButton.setLayoutParams(secondParam);
            secondLlButton.setGravity(Gravity.START);
            secondLlButton.addView(btNegative);
            linearButton.addView(secondLlButton);

        }
        if (btPositive != null) {
            linearButton.addView(btPositive);
        }
    }

    /**
     * Leaves the text and icon fields at their defaults, so callers supply them through the
     * setters before showing.
     */
    public ConfirmDialog(Context context){
        super(context);
    }

    @Override
    protected void bindView() {
        imageView = findViewById(R.id.ic_image);
        txtTitle = findViewById(R.id.titleDialog);
        txtSubtitle = findViewById(R.id.textMessage);
        linearButton = findViewById(R.id.linearButton);
    }

    /**
     * Builds the button in code rather than from the layout. Margins and padding are raw pixels
     * and the text size is 14 sp. The POSITIVE tag is what onClick compares against. Calling this
     * again replaces the stored button and listener.
     */
    public void setPositiveButton(String text, View.OnClickListener positiveListner, int resource) {
        this.positiveListner = positiveListner;
        btPositive = new AppCompatButton(getMContext());

        btPositive.setTag("POSITIVE");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        params.setMargins(5, 5, 5, 5);
        params.gravity = Gravity.CENTER;
        btPositive.setBackground(getResources().getDrawable(resource,getMContext().getTheme()));
        btPositive.setPadding(4, 0, 4, 0);
        btPositive.setLayoutParams(params);
        btPositive.setTextColor(WynoteController.getColor(R.color.WyWhite,getContext()));
        btPositive.setOnClickListener(this);
        btPositive.setText(text);
        btPositive.setTextSize(14);
        btPositive.setVisibility(View.VISIBLE);

    }

    public void setPositiveButton(String text, View.OnClickListener positiveListner) {
        setPositiveButton(text, positiveListner, R.drawable.selector_darkgreen_button);
    }

    public void setPositiveButton(int testText, View.OnClickListener positiveListner) {
        setPositiveButton(getMContext().getString(testText), positiveListner, R.drawable.selector_darkgreen_button);
    }

    public void setNegativeButton(int testText, View.OnClickListener negativeListener){
        setNegativeButton(getMContext().getString(testText),negativeListener, R.drawable.selector_red_button);
    }

    /**
     * Same construction as the positive button but tagged NEGATIVE. The int-text and two-argument
     * overloads default to the red selector.
     */
    public void setNegativeButton(String text, View.OnClickListener negativeListner, int resource) {
        this.negativeListner = negativeListner;
        btNegative = new AppCompatButton(getMContext());

        btNegative.setTag("NEGATIVE");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        params.setMargins(5, 5, 5, 5);
        params.gravity = Gravity.CENTER;
        btNegative.setBackground(getResources().getDrawable(resource,getMContext().getTheme()));
        btNegative.setPadding(4, 0, 4, 0);
        btNegative.setLayoutParams(params);
        btNegative.setOnClickListener(this);
        btNegative.setTextColor(WynoteController.getColor(R.color.WyWhite,getContext()));
        btNegative.setTextSize(14);
        btNegative.setText(text);
        btNegative.setVisibility(View.VISIBLE);

    }

    public void setNegativeButton(String text, View.OnClickListener negativeListner) {
        setNegativeButton(text, negativeListner, R.drawable.selector_red_button);
    }

    /**
     * Tagged CANCEL. Like the other buttons, it is placed into the layout only by onCreate.
     */
    public void setCancelButton(String text, View.OnClickListener cancelListner, int resource) {
        this.cancelListner = cancelListner;
        btCancel = new AppCompatButton(getMContext());

        btCancel.setTag("CANCEL");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        params.setMargins(5, 5, 5, 5);
        params.gravity = Gravity.CENTER;
        btCancel.setBackground(getResources().getDrawable(resource,getMContext().getTheme()));
        btCancel.setTextColor(WynoteController.getColor(R.color.WyWhite,getContext()));
        btCancel.setPadding(4, 0, 4, 0);
        btCancel.setLayoutParams(params);
        btCancel.setOnClickListener(this);
        btCancel.setText(text);
        btCancel.setVisibility(View.VISIBLE);
        btCancel.setTextSize(14);

    }

    public void setCancelButton(String text, View.OnClickListener cancelListner) {
        setCancelButton(text, cancelListner, R.drawable.selector_red_button);
    }

    /**
     * If imageView is already bound, the close setup happens at once. Otherwise only the flag is
     * set, and onCreate applies it.
     */
    public void setCloseButton(){
        closeButton = true;
        if (imageView !=null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackground(getResources().getDrawable(R.drawable.selector_d_close,getMContext().getTheme()));
            imageView.setClickable(true);
            imageView.setOnClickListener(this);
        }
    }



    public void setTitle(String title){
        this.title = title;
    }

    public void setSubtitle(String subtitle){
        this.subtitle = subtitle;
    }

    /**
     * Stores the icon id. onCreate uses it only while the close flag is false.
     */
    public void setIcon(int idImage){
        imageView = findViewById(R.id.ic_image);
        this.idImage = idImage;
    }

    /**
     * Buttons are matched by tag, checked in the order cancel, negative, positive. Example: a tap
     * on the close image has a null tag, equals(null) is false for every button, so no listener
     * runs and only dismiss() happens. Listeners therefore never need to dismiss the dialog
     * themselves.
     */
    @Override
    public void onClick(View v) {
        if (btCancel != null && btCancel.getTag().equals(v.getTag()) && cancelListner != null) {
            cancelListner.onClick(v);
        } else if (btNegative != null && btNegative.getTag().equals(v.getTag()) && negativeListner != null) {
            negativeListner.onClick(v);
        } else if (btPositive != null && btPositive.getTag().equals(v.getTag()) && positiveListner != null) {
            positiveListner.onClick(v);
        }
        dismiss();
    }
}
