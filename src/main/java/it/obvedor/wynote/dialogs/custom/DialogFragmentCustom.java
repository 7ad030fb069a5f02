/*
 * Base for DialogFragments that inflate a layout chosen by a subclass, keep a static loaded flag
 * and send dismissal to an optional listener. Subclasses call the four-argument onCreateView with
 * their layout id. That method inflates the layout, runs the instaceDialog hook, marks loaded,
 * makes the dialog non-cancelable and hands the view to bindView. onDismiss clears loaded again,
 * and onStart replaces the window background with a transparent one.
 */
package it.obvedor.wynote.dialogs.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import it.obvedor.wynote.interfaces.IDialog;
import it.obvedor.wynote.utils.DebugLogger;

public abstract class DialogFragmentCustom extends DialogFragment implements IDialog {
    public DialogInterface.OnDismissListener dismissListener = null;
    /**
     * Static, so one flag is shared by all instances of every subclass: any onCreateView sets it
     * and any onDismiss clears it.
     */
    public static boolean loaded = false;

    public static final String TAG = "dialog_custom";

    @Override
    public void onDismiss(DialogInterface dialog) {
        // When a listener is set, the listener is called instead of the base onDismiss, not in
        // addition to it.
        if(dismissListener != null)
            dismissListener.onDismiss(dialog);
        else
            super.onDismiss(dialog);
        // Cleared on both branches, whether or not a listener handled the dismissal.
        loaded = false;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
        this.dismissListener = onDismissListener;
    }

    @Override
    public boolean isShowing() {
        // Also false while the fragment is being removed, even if the dialog window is still
        // visible.
        return getDialog() != null && getDialog().isShowing() && !isRemoving();
    }

    public abstract void show(FragmentManager fragmentManager);

    /**
     * Same effect as setOnDismissListener.
     */
    public void setDismiss(DialogInterface.OnDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    protected abstract void bindView(View v);
    /**
     * Empty hook that runs after inflation and before bindView; subclasses can override it.
     */
    protected void instaceDialog() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layout) {
        // The base result is discarded; the view returned is the one inflated here.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(layout, container, false);
        instaceDialog();

        loaded = true;
        // Back presses and taps outside the dialog do not dismiss it.
        setCancelable(false);
        bindView(view);
        return view;
    }

    @Override
    public View getRootView() {
        try {
            // Uses the focused view if there is one, otherwise the window decor view; any
            // exception, such as no dialog yet, gives null.
            return (getDialog().getCurrentFocus() != null ? getDialog().getCurrentFocus() : getDialog().getWindow().getDecorView()).getRootView();
        }catch (Exception e){
            return null;
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    @Override
    public void dismiss() {
        try {
            // Exceptions from dismissing are logged rather than thrown.
            super.dismiss();
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
