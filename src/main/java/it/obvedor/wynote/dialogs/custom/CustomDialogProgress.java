/*
 * A modal progress dialog with a title, a message, an optional action button and either a spinner
 * (CIRCLE) or a bar (LINE), where the bar also shows "n/max" and a percentage. The constructors
 * only store values. onCreate inflates the layout, shows one of two layout blocks according to the
 * progress type, and copies the stored values into the views. Each setter stores its value and
 * also updates the view when the view already exists, so setters work both before and after the
 * dialog is shown. setProgress touches the views only between onStart and onStop; outside that
 * window it only stores the value.
 */
package it.obvedor.wynote.dialogs.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;

import java.math.BigDecimal;

public class CustomDialogProgress extends Dialog implements View.OnClickListener {
    private final Context mContext;
    private CharSequence message;
    /**
     * Read only in onCreate, and only when maxProgress is 0.
     */
    private boolean indeterminate;
    private int mProgressVal = 0;
    private CharSequence titleText;
    private View.OnClickListener actionButton;
    private CharSequence textButton;
    private Button button;
    private TextView txtMessage, txtProgress, txtProgressPerc;
    private TextView txtTitle;
    private ProgressBar progressBar;
    private LinearLayout linearLayoutHorz, getLinearLayoutVert;
    /**
     * Read only in onCreate, so it picks the layout block once, when the dialog is first created.
     */
    private ProgressType progressType;
    /**
     * A value of 0 means no maximum is known, and the bar is left in the indeterminate state.
     */
    private int maxProgress;
    /**
     * Set to true in onStart and false in onStop; setProgress checks it before it touches the
     * views.
     */
    private boolean mHasStarted;

    /**
     * Empty title and message, a spinner and no maximum, so the indicator starts indeterminate.
     */
    public CustomDialogProgress(final Context context) {
        this(context, "", "", ProgressType.CIRCLE, 0);
    }

    public CustomDialogProgress(Context context, String title, String message) {
        this(context, title, message, ProgressType.CIRCLE, 0);
    }

    /**
     * Passing a maximum selects the LINE layout, which has the count and percentage texts.
     */
    public CustomDialogProgress(Context context, String title, String message, int maxProgress) {
        this(context, title, message, ProgressType.LINE, maxProgress);
    }

    public CustomDialogProgress(Context context, String title, String message, ProgressType progressType, int maxProgress) {
        super(context);
        mContext = context;
        this.message = message;
        titleText = title;
        textButton = "";
        actionButton = null;
        this.progressType = progressType;
        this.maxProgress = maxProgress;
        mProgressVal = 0;
        indeterminate = true;
    }

    public void setActionButton(String text, View.OnClickListener action) {
        textButton = text;
        actionButton = action;
        // Before onCreate the button is null, and onCreate applies the stored text and listener
        // later. If the text is empty the button stays hidden.
        if (button != null && textButton.length() > 0) {
            button.setVisibility(View.VISIBLE);
            button.setText(textButton);
            button.setOnClickListener(this);
        }
    }

    public void disableActionButton() {
        // Has an effect only after onCreate, and only if button text was set.
        if (button != null && textButton.length() > 0) {
            button.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, otherwise the window
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_custom_progress);
        // The back key and touches outside the dialog do not close it, so calling code must
        // dismiss it.
        setCancelable(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        button = findViewById(R.id.button);
        txtTitle = findViewById(R.id.title);
        linearLayoutHorz = findViewById(R.id.llProgressHori);
        getLinearLayoutVert = findViewById(R.id.llProgressVertical);
        // LINE uses the vertical block, which includes the count and percentage texts. CIRCLE uses
        // the horizontal block and leaves txtProgress and txtProgressPerc null, which is why every
        // later update checks txtProgress first.
        if (ProgressType.LINE.equals(progressType)) {
            txtMessage = findViewById(R.id.textVertical);
            progressBar = findViewById(R.id.progressVertical);
            txtProgress = findViewById(R.id.txtProgress);
            txtProgressPerc = findViewById(R.id.txtProgressPerc);
            linearLayoutHorz.setVisibility(View.GONE);
            getLinearLayoutVert.setVisibility(View.VISIBLE);
        } else {
            txtMessage = findViewById(R.id.textHorz);
            progressBar = findViewById(R.id.progressHor);
            getLinearLayoutVert.setVisibility(View.GONE);
            linearLayoutHorz.setVisibility(View.VISIBLE);
        }

        button.setVisibility(View.GONE);
        if (textButton.length() > 0) {
            button.setVisibility(View.VISIBLE);
            button.setText(textButton);
            button.setOnClickListener(this);
        }
        txtMessage.setText(message);
        txtTitle.setText(titleText);
        // Percentage example: progress 3 of 8 gives 37.5, which is rounded half-up to two
        // decimals, passed through Utils.formattaSconto and Utils.replaceComma, and given a " %"
        // suffix.
        if (maxProgress == 0) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(mProgressVal);
            if (txtProgress != null) {
                txtProgress.setText(mProgressVal + "/" + maxProgress);
                txtProgressPerc.setText(Utils.replaceComma(Utils.formattaSconto(Precision.round((double) mProgressVal / maxProgress * 100, 2, BigDecimal.ROUND_HALF_UP)) + " %"));
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText = title;
        if (txtTitle != null)
            txtTitle.setText(titleText);
    }

    @Override
    public void setTitle(int titleId) {
        // An unknown resource id makes getText throw. In that case the title view is cleared and
        // titleText keeps its previous value.
        try {
            titleText = mContext.getResources().getText(titleId);
            if (txtTitle != null)
                txtTitle.setText(titleText);
        } catch (Exception ex) {
            if (txtTitle != null)
                txtTitle.setText("");
        }
    }

    public void setMessage(CharSequence msg) {
        message = msg;
        if (txtMessage != null)
            this.txtMessage.setText(msg);
    }

    public void setMessage(int msgId) {
        try {
            message = mContext.getResources().getText(msgId);
            if (txtMessage != null)
                this.txtMessage.setText(message);
        } catch (Exception ex) {
            if (txtMessage != null)
                this.txtMessage.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // The click is forwarded only when the source is the action button and a listener was set.
        if (actionButton != null) {
            if (v.getId() == R.id.button)
                actionButton.onClick(v);
        }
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

    /**
     * Before onStart or after onStop the value is only stored. onCreate, and setMax, later show
     * the stored value.
     */
    public void setProgress(int val) {
        if (mHasStarted && progressBar != null) {
            mProgressVal = val;
            progressBar.setProgress(mProgressVal);
            if (txtProgress != null) {
                txtProgress.setText(mProgressVal + "/" + maxProgress);
                txtProgressPerc.setText(Utils.replaceComma(Utils.formattaSconto(Precision.round((double) mProgressVal / maxProgress * 100, 2, BigDecimal.ROUND_HALF_UP)) + " %"));
            }
        } else
            mProgressVal = val;
    }

    /**
     * Switches the bar to determinate even when the dialog was built with no maximum, and
     * refreshes the count and percentage texts from the stored progress.
     */
    public void setMax(int max) {
        maxProgress = max;
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(mProgressVal);
            if (txtProgress != null) {
                txtProgress.setText(mProgressVal + "/" + maxProgress);
                txtProgressPerc.setText(Utils.replaceComma(Utils.formattaSconto(Precision.round((double) mProgressVal / maxProgress * 100, 2, BigDecimal.ROUND_HALF_UP)) + " %"));
            }
        }
    }

    @Override
    public void show() {
        // Calling show on a dialog that is already showing does nothing. Any exception from
        // super.show is swallowed, so the dialog may not appear and the caller is not told.
        try {
            if (!isShowing()) {
                super.show();
            }
        } catch (Exception ignore) {

        }
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    /**
     * Takes effect only if called before the dialog is first shown, because onCreate is where it
     * is read.
     */
    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
    }

    public enum ProgressType {
        CIRCLE,
        LINE
    }
}
