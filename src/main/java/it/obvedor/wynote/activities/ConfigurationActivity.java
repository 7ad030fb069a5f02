/*
 * Server selection screen: a DiscoveryServerService run searches the network and reports through
 * the IDiscovery callbacks. A successful search fills the list with one row per found server, and
 * each row carries its ServerAxonPOS as its view tag. Tapping a row checks version compatibility
 * and asks for confirmation. On approval it stores a new ActivationObject for the server's host
 * address and restarts from SplashScreen. When the screen is opened with the "FROM_GS" extra set,
 * the stored licence must also match the server's auth token before anything is saved.
 */
package it.obvedor.wynote.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.adapters.ListViewServerAdapter;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.dialogs.custom.CustomDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.interfaces.IDiscovery;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.LicenceObject;
import it.obvedor.wynote.models.ServerAxonPOS;
import it.obvedor.wynote.workers.DiscoveryServerService;

import java.util.ArrayList;

@SuppressLint("SetTextI18n")
public class ConfigurationActivity extends AppCompatActivity {

    /**
     * Set from the "FROM_GS" intent extra; false when the extra is absent.
     */
    private boolean comeFromGestioneSale;
    //Views
    private RecyclerView listView;
    private DBHandler dbHandler;

    /**
     * Shared by every row through the adapter; a row without a ServerAxonPOS tag is ignored.
     */
    private final View.OnClickListener handlerServer = v -> {
        ServerAxonPOS server = (ServerAxonPOS) v.getTag();
        if (server == null) return;
        //Controllo wynote può interfacciarsi con wycash Pro
        boolean controllaServer = WynoteController.canUseWycash(ConfigurationActivity.this, server.getVersioneType());
        // If the version is incompatible, only the message is shown, no confirmation dialog opens,
        // and its dismissal closes this screen.
        if (!controllaServer) {
            MessageController.generateMessage(ConfigurationActivity.this, null, DialogType.WARNING, "Stai utilizzando wynote interfacciato con wycash Pro.\n" + "E' necessario acquistare una licenza wynote Pro per proseguire!\nL'applicazione verrà chiusa!", view -> finish());
            return;
        }
        // Reached only for a compatible server; the dialog changes nothing until "Seleziona" is
        // pressed.
        ConfirmDialog dialog = new ConfirmDialog(ConfigurationActivity.this);
        dialog.setIcon(R.drawable.ic_dialog_info);
        dialog.setTitle(getString(R.string.searchServer));
        dialog.setSubtitle(("Selezionare il punto cassa " + server.getHostName() + " come Server di default?"));
        dialog.setPositiveButton("Seleziona", v1 -> {
            // The licence check accepts a stored wycash token equal to the server's, ignoring
            // case, or an empty stored token. With no licence stored it fails and the
            // invalid-licence error is shown.
            if (comeFromGestioneSale) {
                LicenceObject lc = dbHandler.getLicence();
                if (lc != null && (lc.getWycashAuthToken().equalsIgnoreCase(server.getAuthToken()) || lc.getWycashAuthToken().isEmpty())) {
                    ActivationObject localAo = new ActivationObject(server.getHostAddress());
                    // A false result from saving shows a generic error and keeps this screen open
                    // for another try.
                    if (dbHandler.newActivationObject(localAo)) {
                        // SplashScreen starts over with the new server, and finish removes this
                        // screen from the back stack.
                        Intent intent = new Intent(ConfigurationActivity.this, SplashScreen.class);
                        startActivity(intent);
                        finish();
                    } else
                        new CustomDialog(ConfigurationActivity.this, "Attenzione", "Si è verificata un errore generico. Riprovare.", DialogType.ERROR).show();
                } else {
                    new CustomDialog(ConfigurationActivity.this, "Attenzione", "Stai tentando di attivare wynote su una licenza wycash non valida.", DialogType.ERROR).show();
                }
            } else {
                // Without "FROM_GS" no licence is checked, and the server is saved directly.
                ActivationObject localAo = new ActivationObject(server.getHostAddress());
                if (dbHandler.newActivationObject(localAo)) {
                    Intent intent = new Intent(ConfigurationActivity.this, SplashScreen.class);
                    startActivity(intent);
                    finish();
                } else
                    new CustomDialog(ConfigurationActivity.this, "Attenzione", "Si è verificata un errore generico. Riprovare.", DialogType.ERROR).show();
            }
        });
        // With a null listener, Annulla only closes the dialog.
        dialog.setNegativeButton("Annulla", null);
        dialog.show();
    };

    final IDiscovery iDiscovery = new IDiscovery() {
        @Override
        public void Success(ArrayList<ServerAxonPOS> serverAxonPOSES) {
            // The adapter is replaced on each successful search, so a refresh shows only the
            // latest results.
            ListViewServerAdapter adapter = new ListViewServerAdapter(serverAxonPOSES, handlerServer);
            listView.setAdapter(adapter);

            // An empty result still sets an empty adapter, which clears earlier rows, before the
            // warning appears.
            if (serverAxonPOSES.isEmpty()) {
                new CustomDialog(ConfigurationActivity.this, "Attenzione", "Non è stato rilevato nessun server.\n" + "Verificare che almeno un server sia disponibile nella rete e riprovare.", DialogType.WARNING).show();
            }
        }

        @Override
        public void Exception() {
            new CustomDialog(ConfigurationActivity.this, "Attenzione", "Si è verificata una eccezione. Riprovare.", DialogType.ERROR).show();
        }

        @Override
        public void ConnectionError() {
            new CustomDialog(ConfigurationActivity.this, "Attenzione", getString(R.string.conerr3), DialogType.ERROR).show();
        }

        @Override
        public void TimeOut() {
            new CustomDialog(ConfigurationActivity.this, "Attenzione", "Timeout Request.\n" + "Verificare che almeno un server sia disponibile nella rete e riprovare.", DialogType.ERROR).show();
        }

        @Override
        public void ErrorDefulat() {
            new CustomDialog(ConfigurationActivity.this, "Attenzione", "Si è verificata un errore. Riprovare.", DialogType.ERROR).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.app_bar_configuration);
        // On phones the sensor is ignored for orientation; tablets keep the default.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }

        listView = findViewById(R.id.listView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.searchServer));

        comeFromGestioneSale = getIntent().getBooleanExtra("FROM_GS", false);

        dbHandler = DBHandler.getInstance(this);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        listView.addItemDecoration(dividerItemDecoration);

        // The search starts as soon as the screen is created, with no user action.
        DiscoveryServerService DSS = new DiscoveryServerService(this, iDiscovery);
        DSS.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.config_menu, menu);
        // The refresh item uses a custom action view, so its clicks are handled by the listener
        // set on that view rather than through onOptionsItemSelected.
        ImageView refreshIcon = menu.findItem(R.id.action_refresh).getActionView().findViewById(R.id.icon);
        refreshIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_resync, getTheme()));
        menu.findItem(R.id.action_refresh).getActionView().setOnClickListener(v -> {
            // Each tap starts a new search with the same callbacks; nothing here cancels an
            // earlier one.
            DiscoveryServerService DSS = new DiscoveryServerService(ConfigurationActivity.this, iDiscovery);
            DSS.execute();
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection falls through to the default behaviour.
        return super.onOptionsItemSelected(item);
    }
}
