/*
 * A minimal view of a dialog: whether it is showing and its root view.
 */
package it.obvedor.wynote.interfaces;

import android.view.View;

public interface IDialog {
    boolean isShowing();
    View getRootView();
}
