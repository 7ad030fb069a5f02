/*
 * Activation screen that shows the device id, the app version and the authorization code from
 * WynoteController. On the button press it hands the typed activation code and the device id to
 * ActivatorWorker, which runs asynchronously. An empty code stops at an info dialog. Any exception
 * thrown while starting the worker is written to MainLogger with its stack trace and answered by
 * an error dialog. Every window focus change reapplies the fullscreen, immersive layout.
 */
package it.obvedor.wynote.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.BuildConfig;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.dialogs.custom.CustomDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.workers.ActivatorWorker;

import java.util.Arrays;

public class ActivationActivity extends Activity {

    private AppCompatEditText activationCode;
    private AppCompatTextView device;
    private AppCompatTextView codiceAutorizzazione;
    private AppCompatTextView txtVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activation_layout);

        activationCode = findViewById(R.id.cod_attivazione);
        codiceAutorizzazione = findViewById(R.id.codiceAutorizzazione);
        txtVersion = findViewById(R.id.txtVersion);
        device = findViewById(R.id.device);

        // The same Utils.getDeviceId value is sent again with the code on activation, so the token
        // shown here is the one the worker receives.
        device.setText(("Device Token\n" + Utils.getDeviceId(this)));
        txtVersion.setText(("Versione " + BuildConfig.VERSION_NAME));

        codiceAutorizzazione.setText(WynoteController.getCodiceAutorizzazione(this));
        ImageButton attivaButt = findViewById(R.id.bt_attivazione);
        attivaButt.setOnClickListener(v -> {
            try {
                // Whitespace-only input counts as empty, so "  " shows the info dialog and no
                // worker starts.
                String code = activationCode.getText().toString().trim();
                if (code.trim().isEmpty()) {
                    new CustomDialog(ActivationActivity.this, getResources().getString(R.string.warning), "Inserire un codice di attivazione valido!", DialogType.INFO).show();
                    return;
                }
                ActivatorWorker AS = new ActivatorWorker(ActivationActivity.this, code, Utils.getDeviceId(ActivationActivity.this));
                AS.execute();
            } catch (Exception e) {
                MainLogger.getInstance(ActivationActivity.this).writeLog("BUTTON ATTIVA : " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
                new CustomDialog(ActivationActivity.this, getResources().getString(R.string.warning), "Si è verificato un errore. Riprovare.", DialogType.ERROR).show();
            }
        });
        // Focus goes to the code field so typing can start at once.
        activationCode.requestFocus();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideNavigationBar();
    }

    protected void hideNavigationBar() {

        // Failures while applying the window flags are only logged, not shown to the user.
        try {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // IMMERSIVE_STICKY lets the user reveal the bars with a swipe, after which they hide
            // again by themselves.
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
