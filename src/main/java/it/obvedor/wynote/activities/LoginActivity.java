/*
 * PIN login screen: an on-screen keypad builds the password. The sign-in button looks up the
 * matching waiter in DBHandler, opens GestioneSaleActivity with that waiter and finishes this
 * screen. On creation, when a connection is available, SyncDataWorker runs, and its result code
 * chooses between a short connection toast, a version-mismatch message that closes the app, or
 * nothing. In demo mode a licence expiring within 30 days shows a warning that must be dismissed
 * before moving on.
 */
package it.obvedor.wynote.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.BuildConfig;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.CustomDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.evalue.VersioneType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.workers.SyncDataWorker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends Activity {

    //Definizione delle Views
    private ImageView imgLogin;
    /**
     * Filled only by the keypad listener; its content is trimmed before the lookup.
     */
    private AppCompatEditText edPassword;
    private ImageButton btnLogin, btnBackspace;
    private AppCompatButton buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSix, buttonSeven, buttonEight, buttonNine, buttonZero;
    private AppCompatTextView txtVersion;

    //Database Handler
    private DBHandler dbHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_layout);
        bindView();

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }

        // The stored VERSIONE preference defaults to BASIC's ordinal, so only a stored PRO value
        // switches to the pro logo.
        if (((int) Utils.LoadPreferences("VERSIONE", this, "int", VersioneType.BASIC.ordinal())) == VersioneType.PRO.ordinal()) {
            imgLogin.setImageDrawable(getResources().getDrawable(R.drawable.logo_pro, getTheme()));
        }

        txtVersion.setText(("Versione " + BuildConfig.VERSION_NAME));
        dbHandler = DBHandler.getInstance(this);

        // One listener serves all eleven keypad buttons: backspace is told apart by its id, and
        // each digit button appends its view tag.
        View.OnClickListener keypad = v -> {
            if (v.getId() == R.id.buttonBackspace) {
                // Example: "123" becomes "12", while "1" or blank input is cleared to "".
                if (edPassword.getText().toString().trim().length() > 1) {
                    edPassword.setText(edPassword.getText().toString().substring(0, edPassword.getText().toString().length() - 1));
                } else
                    edPassword.setText("");
            } else {
                edPassword.append((CharSequence) v.getTag());
            }

            // Keeps the cursor at the end after every edit so the next digit is added there.
            edPassword.setSelection(edPassword.getText().toString().trim().length());
        };

        // Only the sign-in button uses this listener.
        View.OnClickListener actions = v -> {
            if (v.getId() == R.id.signin) {
                doLogin();
            }
        };

        btnLogin.setOnClickListener(actions);
        btnBackspace.setOnClickListener(keypad);
        buttonZero.setOnClickListener(keypad);
        buttonNine.setOnClickListener(keypad);
        buttonEight.setOnClickListener(keypad);
        buttonSeven.setOnClickListener(keypad);
        buttonSix.setOnClickListener(keypad);
        buttonFive.setOnClickListener(keypad);
        buttonFour.setOnClickListener(keypad);
        buttonThree.setOnClickListener(keypad);
        buttonTwo.setOnClickListener(keypad);
        buttonOne.setOnClickListener(keypad);

        // Without a connection the sync is skipped and login relies on the local database alone.
        boolean onLine = Utils.checkConnectivity(this);
        if (onLine) {
            new SyncDataWorker(this, (code, dialog) -> {
                // The worker's dialog is closed first; a dismiss failure is only logged, so the
                // result code is still handled.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }

                // Codes -1, -2, -3, -6 and -19 mean no connection. -555 means a version mismatch
                // and closes the app when the message is dismissed. 0 and any other code do nothing.
                switch (code) {
                    case -3:
                    case -2:
                    case -1:
                    case -6:
                    case -19:
                        Toast.makeText(LoginActivity.this, "Connessione non disponibile", Toast.LENGTH_SHORT).show();
                        break;
                    // -555 ends the app in both branches; only the text differs, naming the
                    // licence the current version lacks.
                    case -555:

                        View.OnClickListener listener;

                        if (WynoteController.getVersione(LoginActivity.this) == VersioneType.BASIC.ordinal()) {
                            listener = view -> finish();

                            MessageController.generateMessage(LoginActivity.this, null, DialogType.WARNING, "Stai utilizzando wynote interfacciato con wycash Pro.\n" + "E' necessario acquistare una licenza wynote Pro per proseguire!\n" + "L'applicazione verrà chiusa!", listener);
                        } else {
                            listener = view -> finish();

                            MessageController.generateMessage(LoginActivity.this, null, DialogType.WARNING, "Stai utilizzando wynote Pro interfacciato con wycash.\n" + "E' necessario acquistare una licenza wynote per proseguire!\n" + "L'applicazione verrà chiusa!", listener);
                        }

                        break;
                    case 0:
                        break;
                }
            }).execute();
        } else {
            Toast.makeText(this, getString(R.string.conerr3), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideNavigationBar();
    }

    private void doLogin() {
        try {
            // On the basic version rimuoviFunzioniPro runs before every password check.
            int versioneCorrente = (int) Utils.LoadPreferences("VERSIONE", LoginActivity.this, "int", VersioneType.BASIC.ordinal());
            if (versioneCorrente == VersioneType.BASIC.ordinal()) {
                dbHandler.rimuoviFunzioniPro();
            }
            //Controllo i dati con il retriver da Db
            Cameriere camDaLogin = dbHandler.getCameriereByPsw(edPassword.getText().toString().trim());

            if (camDaLogin != null) {
                String msg = "";
                // The expiry warning applies only in demo mode and only when an expiration date is
                // stored.
                if (WynoteController.isDemo(this)) {
                    String expirationString = ((String) Utils.LoadPreferences("EXPIRATION_DATE", LoginActivity.this, "string"));
                    if (expirationString != null && !expirationString.trim().isEmpty()) {
                        //Effettuo il calcolo
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // Both strings are parsed with the same yyyy-MM-dd pattern, so the
                        // difference counts whole days.
                        Date expirationDate = sdf.parse(expirationString);
                        Date appDate = sdf.parse(DateController.internTodayDate());

                        long diff = 0;
                        if (expirationDate != null && appDate != null)
                            diff = Math.abs((expirationDate.getTime() - appDate.getTime()));

                        // convert truncates, so 15 days and 23 hours in milliseconds give 15.
                        // Example: 1,296,000,000 ms is 15 days, which is not over 30, so the
                        // warning reads 15 giorni.
                        long daysDiff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                        if (daysDiff <= 30) {
                            msg = "La tua licenza wynote scadrà tra " + daysDiff + " giorni. Contatta il tuo rivenditore per il rinnovo.";
                        }
                    }
                }
                // With a warning, the move to the next screen waits until the message is
                // dismissed; otherwise it happens at once.
                if (!msg.trim().isEmpty()) {
                    this.ShowMessageAndGoNext(msg, camDaLogin);
                } else
                    GoNext(camDaLogin);
            } else {
                //mostro messaggio di errore
                new CustomDialog(LoginActivity.this, "Attenzione", "Password errata o account cassiere inesistente!", DialogType.WARNING).show();
                // The field is cleared after a failed login so the next attempt starts empty.
                edPassword.setText("");
            }
        } catch (Exception e) {
            // Exceptions from preferences, the database or date parsing all end here with a
            // generic error dialog.
            DebugLogger.getInstance().writeException(e);
            new CustomDialog(LoginActivity.this, "Attenzione", "Si è verificato un errore. Riprovare.", DialogType.ERROR).show();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void bindView() {
        imgLogin = findViewById(R.id.imgLogin);
        txtVersion = findViewById(R.id.txtVersion);
        edPassword = findViewById(R.id.password);
        btnLogin = findViewById(R.id.signin);
        buttonOne = findViewById(R.id.buttonOne);
        buttonTwo = findViewById(R.id.buttonTwo);
        buttonThree = findViewById(R.id.buttonThree);
        buttonFour = findViewById(R.id.buttonFour);
        buttonFive = findViewById(R.id.buttonFive);
        buttonSix = findViewById(R.id.buttonSix);
        buttonSeven = findViewById(R.id.buttonSeven);
        buttonEight = findViewById(R.id.buttonEight);
        buttonNine = findViewById(R.id.buttonNine);
        buttonZero = findViewById(R.id.buttonZero);
        btnBackspace = findViewById(R.id.buttonBackspace);
    }

    private void ShowMessageAndGoNext(String msg, Cameriere camTemp) {
        MessageController.generateMessage(LoginActivity.this, camTemp, DialogType.WARNING, msg, v -> GoNext(camTemp));
    }

    /**
     * finish removes the login from the back stack, so going back from the next screen does not
     * return here.
     */
    private void GoNext(Cameriere camTemp) {
        Intent gestioneSale = new Intent(LoginActivity.this, GestioneSaleActivity.class);
        gestioneSale.putExtra("SRZ_OBJ_CASSIERE", camTemp);
        startActivity(gestioneSale);
        finish();
    }

    /**
     * Same fullscreen setup as the activation screen; failures are only logged.
     */
    protected void hideNavigationBar() {
        try {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
