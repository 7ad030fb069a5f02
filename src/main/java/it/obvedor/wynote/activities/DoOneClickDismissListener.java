/*
 * Holds the activity, the menu composition dialog, the product and its price, so that when that
 * dialog closes the activity can write the composed menu with them. The listener does no work of
 * its own.
 */
package it.obvedor.wynote.activities;

import android.content.DialogInterface;

import it.obvedor.wynote.dialogs.menu.MenuComposizioneDialog;
import it.obvedor.wynote.models.Prodotto;

// Hands the dismissal of the menu composition dialog opened by doOneClick back to TavoloActivity.
public final class DoOneClickDismissListener implements DialogInterface.OnDismissListener {
    public final TavoloActivity activity;
    public final MenuComposizioneDialog dialog;
    public final Prodotto prodotto;
    public final double price;

    public DoOneClickDismissListener(TavoloActivity activity, MenuComposizioneDialog dialog,
                              Prodotto prodotto, double price) {
        this.activity = activity;
        this.dialog = dialog;
        this.prodotto = prodotto;
        this.price = price;
    }

    @Override
    public final void onDismiss(DialogInterface di) {
        // Passes the three stored values on together with the DialogInterface that was dismissed,
        // so scriviMenuComposto receives both the typed dialog and the interface the framework
        // reports.
        this.activity.scriviMenuComposto(this.dialog, this.prodotto, this.price, di);
    }
}
