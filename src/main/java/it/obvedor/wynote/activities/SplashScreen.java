package it.obvedor.wynote.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import it.obvedor.wynote.database.DBHandler;

/**
 * Launcher. It is started again after an activation and after a server is chosen, so it first drops
 * the cached activation and configuration, then opens ActivationActivity when no licence is
 * stored, ConfigurationActivity when no server is chosen, else LoginActivity.
 */
public class SplashScreen extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WyNoteApp.resetAo(this);
        WyNoteApp.resetCf(this);

        Class<? extends Activity> next;
        if (DBHandler.getInstance(this).getLicence() == null)
            next = ActivationActivity.class;
        else if (WyNoteApp.getAo(this) == null)
            next = ConfigurationActivity.class;
        else
            next = LoginActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
