/*
 * Shows a modal progress dialog that either spins (CIRCLE) or shows a bar with a count and a
 * percentage (LINE). Constructors and setters store the title, message, button and progress values
 * in fields. bindView picks one of two layout sections by progressType, and onCreate then pushes
 * the stored values into the views. Later setters update the field and, once the views exist, the
 * view too, so they work before and after creation. Progress reaches the bar only between onStart
 * and onStop; at other times the value is stored and applied when onCreate or setMax next runs.
 */
package it.obvedor.wynote.dialogs.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import java.math.BigDecimal;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.utils.DebugLogger;

public class CustomProgressDialog extends BasicDialog implements View.OnClickListener {

    /**
     * Chooses the layout section in bindView: LINE uses the vertical section with count and
     * percentage texts, and any other value uses the horizontal one.
     */
    public enum ProgressType{
        CIRCLE,
        LINE
    }

    private CharSequence titleText;
    private CharSequence message;
    private CharSequence textButton;
    private View.OnClickListener action;
    private ProgressType progressType;
    /**
     * Read only by onCreate when maxProgress is 0; setIndeterminate changes this field but not a
     * bar that is already built.
     */
    private boolean indeterminate;
    private int mProgressVal;
    private int maxProgress;
    /**
     * True between onStart and onStop, and it gates whether setProgress touches the bar.
     */
    private boolean mHasStarted;

    private AppCompatButton button;
    private ProgressBar progressBarHoriz;
    private LinearLayout linearLayoutHorz;
    private LinearLayout linearLayoutVert;
    private AppCompatTextView txtTitle;
    private AppCompatTextView txtMessage;
    private AppCompatTextView txtProgress;
    private AppCompatTextView txtProgressPerc;


    public CustomProgressDialog(@NonNull Context context) {
        // Circle type with a max of 0, so onCreate leaves the bar in indeterminate mode.
        this(context, "", "", ProgressType.CIRCLE, 0);
    }

    public CustomProgressDialog(@NonNull Context context, String title, String message) {
        this(context, title, message, ProgressType.CIRCLE, 0);
    }

    public CustomProgressDialog(@NonNull Context context, String title, String message, int maxVal) {
        // The only constructor that defaults to LINE; a non-zero maxVal makes onCreate show a
        // determinate bar.
        this(context, title, message, ProgressType.LINE, maxVal);
    }

    public CustomProgressDialog(@NonNull Context context, String title, String message, ProgressType progressType, int maxVal) {
        super(context);

        this.message = message;
        this.titleText = title;
        this.textButton = "";
        this.action = null;
        this.progressType = progressType;
        this.maxProgress = maxVal;
        this.mProgressVal = 0;
        // Indeterminate by default, but this is ignored once maxProgress is non-zero.
        this.indeterminate = true;
    }

    public void setActionButton(String text, View.OnClickListener action) {
        this.textButton = text;
        this.action = action;

        // Before onCreate the button is null, so the text and listener are only stored and
        // onCreate applies them; an empty text leaves the button unchanged.
        if(button != null && textButton.length() > 0) {
            button.setVisibility(View.VISIBLE);
            button.setText(textButton);
            // The dialog itself is registered so that onClick can check the view id before
            // forwarding to action.
            button.setOnClickListener(this);
        }
    }

    public void disableActionButton(){
        // Guarded like setActionButton, so it has no effect before the views are bound or when no
        // button text was set.
        if(button != null && textButton.length() > 0) {
            button.setEnabled(false);
        }
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        // The views below are used without null checks, so they must already be bound when the
        // base onCreate returns.
        super.onCreate(savedInstance, R.layout.dialog_custom_progress);

        /* Imposta il tipo di input del dialog (2) = tastiera nascosta */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        /* Imposta bottone azione se presente */
        button.setVisibility(View.GONE);
        if(textButton.length() > 0) {
            button.setVisibility(View.VISIBLE);
            button.setText(textButton);
            button.setOnClickListener(this);
        }

        /* Setta il messaggio dentro il testo */
        txtMessage.setText(message);

        /* Setta il titolo dentro il testo */
        txtTitle.setText(titleText);

        // Zero means there is no known total: the bar follows the indeterminate flag and no count
        // text is written.
        if(maxProgress == 0) {
            progressBarHoriz.setIndeterminate(indeterminate);
        }else{
            progressBarHoriz.setIndeterminate(false);
            progressBarHoriz.setMax(maxProgress);
            progressBarHoriz.setProgress(mProgressVal);
            if(txtProgress != null) {
                txtProgress.setText(mProgressVal+"/"+maxProgress);
                // Percentage is progress divided by max, times 100, rounded half-up to 2 decimals;
                // for 3 of 8 this gives 37.5 before the Utils helpers format it.
                txtProgressPerc.setText(Utils.replaceComma(Utils.formattaSconto(Precision.round(((double)mProgressVal / (double)maxProgress) * 100D, 2, BigDecimal.ROUND_HALF_UP))+" %"));
            }
        }
    }

    @Override
    protected void bindView(){
        button = findViewById(R.id.button);
        txtTitle = findViewById(R.id.title);
        linearLayoutHorz = findViewById(R.id.llProgressHori);
        linearLayoutVert = findViewById(R.id.llProgressVertical);
        // Only LINE binds txtProgress and txtProgressPerc; for CIRCLE they stay null, which is why
        // the count updates check txtProgress first.
        if(ProgressType.LINE.equals(progressType)){
            txtMessage = findViewById(R.id.textVertical);
            progressBarHoriz = findViewById(R.id.progressVertical);
            txtProgress = findViewById(R.id.txtProgress);
            txtProgressPerc = findViewById(R.id.txtProgressPerc);
            // Exactly one of the two sections is visible, so txtMessage and progressBarHoriz
            // always refer to the shown section.
            linearLayoutHorz.setVisibility(View.GONE);
            linearLayoutVert.setVisibility(View.VISIBLE);
        }else{
            txtMessage = findViewById(R.id.textHorz);
            progressBarHoriz = findViewById(R.id.progressHor);
            linearLayoutVert.setVisibility(View.GONE);
            linearLayoutHorz.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleText = title;
        if(txtTitle != null)
            txtTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        try {
            // If the id lookup fails, the exception is logged and the title is cleared instead of
            // the error being thrown.
            this.titleText = getString(titleId);
            if(txtTitle != null)
                txtTitle.setText(titleText);
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            if(txtTitle != null)
                txtTitle.setText("");
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if(txtMessage != null)
            txtMessage.setText(message);
    }

    public void setMessage(int messageId) {
        try {
            // Same fallback as setTitle(int): the failure is logged and the message is blanked.
            this.message = getString(messageId);
            if(txtMessage != null)
                txtMessage.setText(message);
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            if(txtMessage != null)
                txtMessage.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        // Forwards only clicks that come from the action button, and only when an action was set.
        if(action != null && view.getId() == R.id.button)
            action.onClick(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        mHasStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHasStarted = false;
    }

    public void setProgress(int value) {
        // Outside the started window, or before binding, only the field changes; onCreate or
        // setMax uses it later.
        if(mHasStarted && progressBarHoriz != null){
            this.mProgressVal = value;
            progressBarHoriz.setProgress(mProgressVal);
            if(txtProgress != null) {
                txtProgress.setText(mProgressVal+"/"+maxProgress);
                txtProgressPerc.setText(Utils.replaceComma(Utils.formattaSconto(Precision.round(((double)mProgressVal / (double)maxProgress) * 100D, 2, BigDecimal.ROUND_HALF_UP))+" %"));
            }
        }else{
            this.mProgressVal = value;
        }
    }

    public void setMax(int max) {
        // Switches to a determinate bar at once when the views exist; otherwise onCreate applies
        // the stored max.
        this.maxProgress = max;
        if(progressBarHoriz != null){
            progressBarHoriz.setIndeterminate(false);
            progressBarHoriz.setMax(maxProgress);
            progressBarHoriz.setProgress(mProgressVal);
            if(txtProgress != null) {
                txtProgress.setText(mProgressVal+"/"+maxProgress);
                txtProgressPerc.setText(Utils.replaceComma(Utils.formattaSconto(Precision.round(((double)mProgressVal / (double)maxProgress) * 100D, 2, BigDecimal.ROUND_HALF_UP))+" %"));
            }
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    /**
     * Read only in bindView, so it must be set before the dialog is created to change the layout.
     */
    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
    }

    @Override
    public void show() {
        try {
            // Skips a second show while already showing, and logs any exception from showing
            // instead of throwing it.
            if (!isShowing())
                super.show();
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
    }
}
