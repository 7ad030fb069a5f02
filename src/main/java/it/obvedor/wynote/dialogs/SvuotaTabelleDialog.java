/*
 * Lets the user choose which of three data groups (custom comments, custom variants, messages) to
 * empty. After a confirmation it passes the three checkbox states to DBHandler.svuotaTabelle. A
 * success message closes this dialog once it is acknowledged; a failure leaves the dialog open so
 * the user can retry.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;

public class SvuotaTabelleDialog extends BasicDialog {
    private final Cameriere cameriere;
    private final DBHandler dbHandler;

    private ImageButton annulla;
    private ImageButton seleziona;
    private AppCompatCheckBox chkCommentiPersonalizzati;
    private AppCompatCheckBox chkVariantiPersonalizzate;
    private AppCompatCheckBox chkMessaggi;

    public SvuotaTabelleDialog(Context mContext, Cameriere cameriere){
        super(mContext);
        this.cameriere = cameriere;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes the layout to the base class; the listener code below dereferences the fields
        // assigned in bindView, so they have to be bound by the time this call returns.
        super.onCreate(savedInstanceState, R.layout.dialog_svuota_tabelle);

        // One listener serves both buttons by switching on the clicked view id; any other id does
        // nothing.
        View.OnClickListener onClickListenerBtns = view -> {
            switch (view.getId()){
                case R.id.annulla:
                    dismiss();
                    break;
                case R.id.seleziona:
                    // Stops when no box is ticked, so svuotaTabelle is never reached with all
                    // three flags false.
                    if(!chkVariantiPersonalizzate.isChecked() && !chkCommentiPersonalizzati.isChecked() && !chkMessaggi.isChecked()) {
                        MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR, "Selezionare almeno una tabella da svuotare", null);
                        return;
                    }

                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                    confirmDialog.setTitle("Attenzione");
                    confirmDialog.setSubtitle("Proseguendo, tutti i dati nelle tabelle selezionate verranno svuotati. Proseguire ?");
                    confirmDialog.setPositiveButton("Si, prosegui", view1 -> {
                        // The checkbox states are read when the confirmation is accepted, not when
                        // Seleziona was pressed; a true result counts as success.
                        if(dbHandler.svuotaTabelle(chkCommentiPersonalizzati.isChecked(), chkVariantiPersonalizzate.isChecked(), chkMessaggi.isChecked())){
                            // The dismiss runs as the message's callback, so this dialog stays
                            // visible until the user closes the success notice.
                            MessageController.generateMessage(getMContext(), cameriere, DialogType.INFO, "Tabelle svuotate correttamente", view2 -> dismiss());
                        }else {
                            // No callback is passed here, so the dialog and its current selection
                            // stay in place for another attempt.
                            MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        }
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
            }
        };

        annulla.setOnClickListener(onClickListenerBtns);
        seleziona.setOnClickListener(onClickListenerBtns);
    }


    @Override
    protected void bindView() {
        annulla = findViewById(R.id.annulla);
        seleziona = findViewById(R.id.seleziona);
        chkCommentiPersonalizzati = findViewById(R.id.chkCommentiPersonalizzati);
        chkVariantiPersonalizzate = findViewById(R.id.chkVariantiPersonalizzate);
        chkMessaggi = findViewById(R.id.chkMessaggi);
    }
}
