/*
 * Gives the app's dialogs a shared setup: both creation paths apply the window settings and end by
 * calling bindView(). The overload that takes a layout id sets the content view first, so the view
 * lookups in bindView() succeed. Subclasses with their own onCreate call that overload. The
 * no-title feature is requested only from API 24 (N) on. getMContext() and getString() resolve
 * resources through the dialog's context.
 */
package it.obvedor.wynote.dialogs.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import it.obvedor.wynote.utils.DebugLogger;

/**
 * Base dialog: no title, not cancelable, transparent background; subclasses
 * bind their views in {@link #bindView()}.
 */
public abstract class BasicDialog extends Dialog {

    public BasicDialog(Context context) {
        super(context);
    }

    protected Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Removes one level of wrapping: if the dialog's context is a ContextWrapper, its base context
     * is returned; otherwise the context itself is returned.
     */
    public Context getMContext() {
        if (getContext() instanceof ContextWrapper) {
            return ((ContextWrapper) getContext()).getBaseContext();
        }
        return getContext();
    }

    public String getString(int idRes) {
        return getResources().getString(idRes);
    }

    protected abstract void bindView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        bindView();
    }

    /**
     * A subclass that calls this from its own onCreate goes straight to Dialog.onCreate and skips
     * the one-argument version above, whose bindView() would run before any layout exists.
     */
    public void onCreate(Bundle savedInstanceState, int idResource) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setCancelable(false);
        setContentView(idResource);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        bindView();
    }

    // Failures while showing are logged instead of propagated
    @Override
    public void show() {
        try{
            super.show();
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
    }
}
