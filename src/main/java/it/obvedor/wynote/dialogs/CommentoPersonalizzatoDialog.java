/*
 * Asks for one free-text comment and returns it through getCommento after dismissal, or null if
 * the user cancels. The save checkbox starts from a stored preference that defaults to true and is
 * written back on every change. When the box is checked, a confirmed comment is also stored in the
 * database as a custom comment.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Commento;

import java.util.Locale;

public class CommentoPersonalizzatoDialog extends BasicDialog {
    private final DBHandler dbHandler;
    private final Cameriere cameriere;

    private ImageButton btnAnnulla, btnSeleziona;
    private AppCompatEditText editCommentoPersonalizzato;
    private AppCompatCheckBox chkSaveC;
    /**
     * Set only by a confirmed, non-empty entry; stays null after a cancel.
     */
    private Commento commento;

    public CommentoPersonalizzatoDialog(Context mContext, Cameriere cameriere) {
        super(mContext);
        this.cameriere = cameriere;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState, R.layout.dialog_commento_personalizzato);

        boolean saveC = (boolean) Utils.LoadPreferences("commenti_personalizzata_save",getMContext(),"boolean",true);
        chkSaveC.setChecked(saveC);
        chkSaveC.setOnCheckedChangeListener((buttonView, isChecked) ->
                Utils.SavePreference("commenti_personalizzata_save",isChecked,getMContext())
        );

        /*
         * Gestione pulsanti
         * */
        View.OnClickListener onClickListener = view ->{
            switch (view.getId()){
                case R.id.cAnnulla:
                    this.dismiss();
                    break;
                case R.id.cSeleziona:
                    // Text that is empty after trimming shows a message and keeps the dialog open.
                    if(editCommentoPersonalizzato.getText().toString().trim().isEmpty())
                        MessageController.generateMessage(getMContext(),cameriere, DialogType.INFO,"Inserire una descrizione commento valida!",null);
                    else{
                        // The text is trimmed and upper-cased with the device locale, so " senza
                        // sale " becomes "SENZA SALE".
                        commento = new Commento(editCommentoPersonalizzato.getText().toString().trim().toUpperCase(Locale.getDefault()));
                        // Saving is optional; the comment is returned whether or not it is stored.
                        if(chkSaveC.isChecked())
                            dbHandler.newCommentoPersonalizzato(commento);
                        this.dismiss();
                    }
                    break;
            }
        };


        btnAnnulla.setOnClickListener(onClickListener);
        btnSeleziona.setOnClickListener(onClickListener);

    }

    @Override
    protected void bindView() {
        btnAnnulla = findViewById(R.id.cAnnulla);
        btnSeleziona = findViewById(R.id.cSeleziona);
        editCommentoPersonalizzato = findViewById(R.id.editDescrizioneCommento);
        chkSaveC = findViewById(R.id.chkSaveC);
    }

    public Commento getCommento(){
        // The returned comment is marked checked, so it counts as selected once added to a list of
        // checked items.
        if(this.commento != null) this.commento.setChecked(true);
        return this.commento;
    }
}
