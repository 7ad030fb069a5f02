/*
 * Alert dialog on the dialog_custom layout whose look is chosen by a DialogType: ERROR, INFO,
 * SUCCESS and WARNING each set an icon, a white title and a background on the t1 header. The
 * constructors and setters only store the title, subtitle, type and stretch flag, which are read
 * in onCreate, so they must be set before the first show. The single button dismisses the dialog
 * and then forwards the click to the optional handler. After creation, an optional checkbox can be
 * read back with getCheckActive().
 */
package it.obvedor.wynote.dialogs.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.evalue.DialogType;

public class CustomDialog extends BasicDialog {
    private String title;
    private String subtitle;
    private DialogType type;
    private final boolean withCheck;
    private LinearLayout t1;
    private AppCompatTextView txtTitle, txtSubtitle;
    private ImageView imageView;
    private ImageButton buttonDialog ;
    private AppCompatCheckBox chekSave;
    /**
     * When true, onCreate narrows the window to three quarters of the display width.
     */
    private boolean stretchScreen;
    private final View.OnClickListener handler;

    public CustomDialog(Context context) {
        this(context, "", "", DialogType.SUCCESS);
    }

    public CustomDialog(Context context, String title, String subtitle, DialogType type, boolean withCheck) {
        this(context, title, subtitle,type,withCheck,null);
    }

     /**
     *
     * @param context context
     * @param title title string
     * @param subtitle subtitle string
     * @param type type of alert -> it can be   WARNING, ERROR, INFO,SUCCESS; settati nell'enum {@link DialogType}
     * @param withCheck true is check will be active
     * @param handler called after the dialog button dismisses the dialog, may be null
     */
    public CustomDialog(Context context, String title, String subtitle, DialogType type, boolean withCheck, View.OnClickListener handler) {
        super(context);
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
        this.withCheck = withCheck;
        stretchScreen = false;
        this.handler = handler;
    }

    /**
     * Returns this so it can be chained before show(). It has no effect once onCreate has run.
     */
    public CustomDialog abilitateStretch(){
        stretchScreen = true;
        return this;
    }

    public CustomDialog(Context context, String title, String subtitle, DialogType type) {
        this(context, title, subtitle, type, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_custom);

        if (stretchScreen){
                Display display = getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                // Integer division keeps three quarters of the width: a 1080 px display gives 1080
                // - 270 = 810 px, and 1000 gives 1000 - 250 = 750. The height follows the content.
                width = width - width/4;
                getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }


        // The checkbox is hidden by default and shown only when withCheck was true.
        chekSave.setVisibility(View.GONE);
        if (withCheck){
            chekSave.setVisibility(View.VISIBLE);
        }

        // type must not be null, because a switch on a null enum throws NullPointerException.
        // WARNING reuses the error icon but has its own background.
        switch (type){
            case ERROR:
                imageView.setImageResource(R.drawable.ic_dialog_error);
                txtTitle.setTextColor(Color.WHITE);
                t1.setBackground(getResources().getDrawable(R.drawable.groundialog_error,getContext().getTheme()));
                break;

            case INFO:
                imageView.setImageResource(R.drawable.ic_dialog_info);
                txtTitle.setTextColor(Color.WHITE);
                t1.setBackground(getResources().getDrawable(R.drawable.groundialog_info,getContext().getTheme()));
                break;

            case SUCCESS:
                imageView.setImageResource(R.drawable.ic_dialog_ok);
                txtTitle.setTextColor(Color.WHITE);
                t1.setBackground(getResources().getDrawable(R.drawable.groundialog_success,getMContext().getTheme()));
                break;

            case WARNING:
                imageView.setImageResource(R.drawable.ic_dialog_error);
                txtTitle.setTextColor(Color.WHITE);
                t1.setBackground(getResources().getDrawable(R.drawable.groundialog_warning,getMContext().getTheme()));
                break;
        }
        txtTitle.setText(title);
        txtSubtitle.setText(subtitle);
        buttonDialog.setOnClickListener(view -> {dismiss();
            if (handler != null)
            handler.onClick(view);
        });

    }

    @Override
    protected void bindView() {
        txtTitle = findViewById(R.id.titleDialog);
        txtSubtitle = findViewById(R.id.textDialog);
        imageView = findViewById(R.id.imageDialog);
        buttonDialog = findViewById(R.id.btndialog);
        t1 = findViewById(R.id.t1);
        chekSave = findViewById(R.id.chkCustom);
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setSubtitle(String subtitle){
        this.subtitle = subtitle;
    }

    public void setType(DialogType type){
        this.type = type;
    }

    /**
     * Reads the checkbox bound in bindView(), so this is valid only after the dialog has been
     * created. The value stays readable after dismissal.
     */
    public boolean getCheckActive(){
        return chekSave.isChecked();
    }









    /**
     * Does not register the listener: calling this dismisses the dialog at once and skips the
     * superclass method, which is why the missing-super lint check is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
       dismiss();
    }





    /**
     * Delegates to BasicDialog.show(), so failures while showing are still caught and logged
     * there.
     */
    @Override
    public void show() {
        super.show();
    }


}
