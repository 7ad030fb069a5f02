/*
 * Shows user messages either as a CustomDialog titled by message type or as a snackbar built from
 * the toast_info layout. generateMessage chooses the snackbar only for SUCCESS when the given
 * Cameriere has getShowMessaggi set, optionally blurring the screen until the snackbar is
 * dismissed; every other case opens the dialog. Snackbars need the context to be an Activity,
 * because the content view and the layout inflater come from it. The static snackbar field holds
 * the last bar made by the public builder, so makeSnackBarToShow can skip a second one while the
 * first is showing.
 */
package it.obvedor.wynote.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import it.obvedor.wynote.R;
import it.obvedor.wynote.dialogs.custom.CustomDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.utils.DebugLogger;

public class MessageController {
    private static Snackbar snackbar;

    /**
     * Shows the message in a dialog titled by its type
     *
     * @param mct     Context for the current class
     * @param message The message to Show
     */

    public static void generateMessage(Context mct, DialogType dialogType, String message) {
        // With no Cameriere the snackbar branch cannot be taken, so this always opens a dialog.
        generateMessage(mct, null, dialogType, message, null, null);
    }

    public static void generateMessage(Context mct, DialogType dialogType, String message, View.OnClickListener handler) {
        generateMessage(mct, null, dialogType, message, handler, null);
    }

    public static void generateMessage(Context mct, Cameriere cameriere, DialogType dialogType, String message, View.OnClickListener handler) {
        generateMessage(mct, cameriere, dialogType, message, handler, null);
    }


    private static void implmentMessage(Context mct, DialogType dialogType, String title, String message, View.OnClickListener handler) {
        new CustomDialog(mct, title, message, dialogType, false, handler).show();
    }

    public static void generateMessage(Context mct, Cameriere cameriere, DialogType dialogType, String message, View.OnClickListener handler, BlurEffectController blurEffectController) {
        try {
            // A null dialogType throws inside the try, in the equals call or the switch, so it is
            // only logged and nothing is shown.
            if (cameriere != null && cameriere.getShowMessaggi() && dialogType.equals(DialogType.SUCCESS)) {
                // The blur goes on before the bar appears; the private makeSnackBar's dismiss
                // callback takes it off again.
                if (blurEffectController != null) blurEffectController.applyBlurEffect();
                makeSnackBar(mct, message, handler, blurEffectController).show();
            } else {
                String title;
                switch (dialogType) {
                    case ERROR: {
                        title = "Errore";
                        break;
                    }
                    case WARNING: {
                        title = "Attenzione";
                        break;
                    }
                    case INFO: {
                        title = "Info";
                        break;
                    }
                    case SUCCESS: {
                        title = "Operazione completata";
                        break;
                    }
                    // Any other DialogType value gets an empty title.
                    default: {
                        title = "";
                        break;
                    }
                }
                implmentMessage(mct, dialogType, title, message, handler);

            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    /**
     * Builds a snack bar with the message over the content view of the activity.
     *
     * @param mct     Context of current calss
     * @param message Message to display
     * @return Snack bar to show
     */
    public static Snackbar makeSnackBar(Context mct, String message) {
        // Passes a bottom margin of 80 in portrait and 60 otherwise, added to the bar's existing
        // bottom margin.
        return makeSnackBar(((Activity) mct).getWindow().getDecorView().findViewById(android.R.id.content), mct, message, mct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 80 : 60, null);
    }

    public static void makeSnackBarToShow(Context mct, String message) {
        // Only bars from the public builder are stored in the static field, so a SUCCESS snackbar
        // from generateMessage does not block this one.
        if (snackbar != null && snackbar.isShown()) return;
        makeSnackBar(mct, message).show();
    }

    public static Snackbar makeSnackBar(View view, Context mct, String message, int bottom_margin, View.OnClickListener handler) {
        // Assigning the static field is what lets makeSnackBarToShow detect a bar still on screen.
        snackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT);
        View customView = ((Activity) mct).getLayoutInflater().inflate(R.layout.toast_info, null);
        AppCompatTextView txtMessage = customView.findViewById(R.id.txtMessage);
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin + bottom_margin);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();


        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                try {
                    super.onDismissed(transientBottomBar, event);
                    // The handler runs on dismissal for any reason, such as a timeout or a swipe.
                    // Because it is also set as the tap listener, a tap followed by dismissal
                    // calls it twice.
                    if (handler != null) handler.onClick(transientBottomBar.getView());
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                }
            }
        });
        customView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        customView.setOnClickListener(handler);
        txtMessage.setText(message);
        // The bar was created with empty text, so the custom view added at index 0 carries the
        // only visible message.
        layout.addView(customView, 0);
        snackbar.getView().setLayoutParams(params);
        return snackbar;
    }

    private static Snackbar makeSnackBar(Context mct, String message, View.OnClickListener handler, BlurEffectController blurEffectController) {

        // A local variable that hides the static field, so this bar is not tracked by
        // makeSnackBarToShow.
        Snackbar snackbar = Snackbar.make(((Activity) mct).getWindow().getDecorView().findViewById(android.R.id.content), "", Snackbar.LENGTH_LONG);
        View customView = ((Activity) mct).getLayoutInflater().inflate(R.layout.toast_info, null);
        AppCompatTextView txtMessage = customView.findViewById(R.id.txtMessage);
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setPadding(0, 0, 0, 0);
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                if (handler != null) handler.onClick(transientBottomBar.getView());
                // The blur is removed only after the handler has run, so the handler still sees
                // the blurred screen.
                if (blurEffectController != null) blurEffectController.removeBlurEffect();
            }
        });
        txtMessage.setText(message);
        // A tap only dismisses the bar; the handler then runs once, from onDismissed.
        customView.setOnClickListener((v) -> snackbar.dismiss());
        layout.addView(customView, 0);
        return snackbar;
    }
}
