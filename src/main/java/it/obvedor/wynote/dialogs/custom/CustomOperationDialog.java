/*
 * Form-style dialog on the dialog_edit_custom layout with a title, an optional message, a confirm
 * button, a close image button and an optional caller-supplied view placed in llViewAdded. The
 * constructors and setters store the texts, listeners and extra view, and onCreate applies them,
 * so they must be supplied before the first show. Both buttons route to onClick, which runs the
 * matching listener, if any, and then dismisses.
 */
package it.obvedor.wynote.dialogs.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wynote.R;

public class CustomOperationDialog extends BasicDialog implements View.OnClickListener {
    private View.OnClickListener mListnerClose;
    private View.OnClickListener mListnerConfirm;
    private AppCompatButton btConfirm;
    private ImageButton btClose;
    private AppCompatTextView lbTitle;
    private AppCompatTextView lbMessage;
    private LinearLayout linearView;
    private View viewAdded;
    private String txtTitle;
    private String txtMessage;
    private String txtConfirm;


    public CustomOperationDialog(Context context) {
        this(context, null, null, null, null, null);
    }

    public CustomOperationDialog(Context context, String title, String message) {
        this(context, title, message, null, null, null);
    }

    public CustomOperationDialog(Context context, String title, String message, String confirmText) {
        this(context, title, message, confirmText, null, null);
    }

    public CustomOperationDialog(Context context, String title, String message, String confirmText, View.OnClickListener onClickClose, View.OnClickListener onClickConfirm) {
        super(context);

        mListnerClose = onClickClose;
        mListnerConfirm = onClickConfirm;
        txtTitle = title;
        txtMessage = message;
        txtConfirm = confirmText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_edit_custom);
        btConfirm.setOnClickListener(this);
        btClose.setOnClickListener(this);

        // A null or empty confirm text keeps the label from the layout. A null or empty message
        // hides its label, while a null title leaves the layout's title in place.
        if (txtConfirm != null && !txtConfirm.isEmpty()) {
            btConfirm.setText(txtConfirm);
        }

        if (txtMessage != null && !txtMessage.isEmpty()) {
            lbMessage.setText(txtMessage);
        } else {
            lbMessage.setVisibility(View.GONE);
        }

        if (txtTitle != null) {
            lbTitle.setText(txtTitle);
        }

        // addView throws IllegalStateException if the view already has a parent, so the same view
        // cannot go into another dialog until it is removed from this one. The layout params set
        // afterwards make it span the container's width.
        if (viewAdded != null) {
            linearView.addView(viewAdded);
            viewAdded.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (viewAdded instanceof EditText) {
            }
        }


    }

    @Override
    protected void bindView() {
        btConfirm = findViewById(R.id.btConfermaEdit);
        btClose = findViewById(R.id.btCloseCustomDialog);
        lbTitle = findViewById(R.id.lbTitleEdit);
        lbMessage = findViewById(R.id.lbMessageEdit);
        linearView = findViewById(R.id.llViewAdded);
    }

    public void setPositiveButton(String text, View.OnClickListener onClickConfirm) {
        this.txtConfirm = text;
        this.mListnerConfirm = onClickConfirm;
    }

    /**
     * Also forwards the title to the platform. String.valueOf turns a null argument into the text
     * "null".
     */
    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
        txtTitle = String.valueOf(text);
    }

    /**
     * Same conversion: a null message becomes the text "null", which is non-empty and is therefore
     * shown.
     */
    public void setMessage(CharSequence text) {
        this.txtMessage = String.valueOf(text);
    }

    public void setNegativeButton(View.OnClickListener onClickClose) {
        this.mListnerClose = onClickClose;
    }

    public void setView(View view) {
        viewAdded = view;
    }

    /**
     * Dispatch is by view id, and dismiss() runs for every click, so listeners never need to close
     * the dialog. Any other id only dismisses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btConfermaEdit: {
                if (mListnerConfirm != null) {
                    mListnerConfirm.onClick(v);
                }
                break;
            }

            case R.id.btCloseCustomDialog: {
                if (mListnerClose != null) {
                    mListnerClose.onClick(v);
                }
                break;
            }
            default: {
            }
        }
        dismiss();
    }


}
