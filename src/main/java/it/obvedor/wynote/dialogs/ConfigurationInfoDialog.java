/*
 * Shows read-only device information with a close button: the server address from the activation
 * object, the edition label with a fixed version string, and the device id.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.evalue.VersioneType;
import it.obvedor.wynote.models.ActivationObject;

public class ConfigurationInfoDialog extends BasicDialog {

    private final ActivationObject ao;
    private ImageButton close;
    private AppCompatTextView ip;
    private AppCompatTextView txtVersion, txtToken;

    public ConfigurationInfoDialog(Context mContext) {
        super(mContext);
        this.ao = WyNoteApp.getAo(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState,R.layout.dialog_configuration);
        close.setOnClickListener(view ->{
            this.dismiss();
        });

        // When no activation object is available, the server address stays as set in the layout.
        if(this.ao != null) this.ip.setText(ao.getServerAddress());

        // The basic edition gets a single space before the version string; any other edition gets
        // "Pro ".
        String versione = WynoteController.getVersione(getMContext()) == VersioneType.BASIC.ordinal() ? " " : "Pro ";
        this.txtVersion.setText(versione.concat("3.0.2.4"));
        this.txtToken.setText(Utils.getDeviceId(getMContext()));
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        ip = findViewById(R.id.ipServer);
        txtVersion = findViewById(R.id.lablVersione);
        txtToken = findViewById(R.id.txtToken);
    }
}
