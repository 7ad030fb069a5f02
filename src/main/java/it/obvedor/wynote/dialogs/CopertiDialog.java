/*
 * Dialog for entering or changing the cover count of one table and account, stored as a
 * MovimentoRisto row through DBHandler. With no movement given it inserts a new row priced from
 * the room's cover price; with one given it updates that row's quantity. The count text field is
 * the only state that the buttons and the calculator share. Each button click reads it, caps it at
 * 999 and writes it back, and the apply button turns it into a database write before closing.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Configuration;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.models.Sala;
import it.obvedor.wynote.models.Tavolo;

public class CopertiDialog extends BasicDialog {

    private final int idListino;
    private final Cameriere cameriere;
    private final Sala sala;
    private final int nConto;
    private final Tavolo tavolo;
    private ImageButton btnClose;
    private ImageButton btnApply;
    private AppCompatButton btnMinus;
    private AppCompatButton btnPlus;
    private CalculatorView calcView;
    private AppCompatTextView txtTitle;
    private AppCompatTextView txtSubtitle;
    private AppCompatTextView txtNCoperti;
    /**
     * Null in insert mode until the apply button builds a row; in edit mode it is the row passed
     * to the constructor.
     */
    private MovimentoRisto movimentoRisto;
    private final DBHandler dbHandler;
    private final Configuration configuration;

    /**
     * Insert mode: no existing movement, so applying creates a new row.
     */
    public CopertiDialog(Context context, int idListino, Cameriere cameriere, Tavolo tavolo, Sala sala, int nConto) {
        this(context, null, idListino, cameriere, tavolo, sala, nConto);
    }

    /**
     * Edit mode when movimentoRisto is non-null; idListino, tavolo, sala and nConto are read only
     * when a new row is built.
     */
    public CopertiDialog(Context context, MovimentoRisto movimentoRisto, int idListino, Cameriere cameriere, Tavolo tavolo, Sala sala, int nConto) {
        super(context);
        this.idListino = idListino;
        this.cameriere = cameriere;
        this.tavolo = tavolo;
        this.sala = sala;
        this.nConto = nConto;
        this.movimentoRisto = movimentoRisto;
        dbHandler = DBHandler.getInstance(context);
        configuration = WyNoteApp.getCf(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState, R.layout.dialog_coperti_tavolo);

        if(movimentoRisto != null){
            // Drops the last two characters of the quantity's text, so a quantity printed as "3.0"
            // shows as "3".
            txtNCoperti.setText(("" + movimentoRisto.getQty()).substring(0, ("" + movimentoRisto.getQty()).length() - 2));
        }else{
            txtNCoperti.setText("0");
        }

        if(movimentoRisto != null){
            txtTitle.setText("Modifica " + configuration.getDescrizioneCoperto());
        }else{
            txtTitle.setText("Inserimento " + configuration.getDescrizioneCoperto());
        }
        txtSubtitle.setText("Numero di " + configuration.getDescrizioneCoperto() + " :"
        );

        View.OnClickListener clickListener = view -> {

            // Reads the typed count and caps it at 999 before any branch uses it.
            int Nc = Math.min(Utils.zeroIfNullOrEmptyToIntWClear(txtNCoperti.getText().toString()),999);

            switch (view.getId()){

                case R.id.button:
                    // Decrements only above 1: 1 stays 1 and 0 also stays 0, so minus never lowers
                    // a count to 0.
                    if (Nc > 1)
                        Nc--;

                    txtNCoperti.setText(String.valueOf(Nc));
                    break;
                case R.id.button2:
                    // Stops at 999, the same cap applied when reading the field and by the
                    // calculator listener.
                    if (Nc < 999)
                        Nc++;

                    txtNCoperti.setText(String.valueOf(Nc));
                    break;
                case R.id.copertoSeleziona:
                    // A count of 0 is rejected with an error and the dialog stays open.
                    if (Nc == 0) {
                        MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR,"Inserire un valore valido",null);
                    } else {
                        if (movimentoRisto == null) {
                            // The total is count times the room's cover price, e.g. 4 covers at
                            // 2.5 give 10.0. The row is assigned to the field before the insert,
                            // so pressing apply again after a failed insert takes the update
                            // branch.
                            movimentoRisto = new MovimentoRisto(0, 0, 0,
                                    idListino, cameriere.getId(), 0, 0, 0,
                                    tavolo.getId(), sala.getId(), "O", configuration.getDescrizioneCoperto(), "", 0,
                                    Nc, sala.getCoperto(), sala.getCoperto(), (double) Nc * sala.getCoperto(),
                                    DateController.internToday(),
                                    DateController.internToday(),
                                    "", nConto, 1, 0, 0, 0, 0L);

                            long id = dbHandler.newMovimentoRisto(movimentoRisto);

                            // A result of -1 from the insert means failure; the dialog then stays
                            // open and shows an error instead of closing.
                            if (id != -1)
                                dismiss();
                            else
                                MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);

                        } else {
                            // The row is saved with its new quantity and total; rows referring
                            // to it are scaled from the quantity stored before.
                            movimentoRisto.updateQty(Nc);
                            dbHandler.updateMovimentoRistoById(movimentoRisto, true);
                            dismiss();
                        }
                    }
                    break;
                case R.id.copertoAnnulla:
                    dismiss();
                    break;
            }
        };

        btnClose.setOnClickListener(clickListener);
        btnApply.setOnClickListener(clickListener);
        btnMinus.setOnClickListener(clickListener);
        btnPlus.setOnClickListener(clickListener);
        // Runs after each calculator key press and clamps a typed value above 999 back to 999,
        // e.g. 1234 becomes 999.
        calcView.addClickPostListner(view -> {
            if(Utils.zeroIfNullOrEmptyToInt(txtNCoperti.getText().toString()) > 999) {
                txtNCoperti.setText("999");
            }
        });
    }

    @Override
    protected void bindView() {
        btnClose = findViewById(R.id.copertoAnnulla);
        btnApply = findViewById(R.id.copertoSeleziona);
        btnMinus = findViewById(R.id.button);
        btnPlus = findViewById(R.id.button2);
        txtNCoperti = findViewById(R.id.txtNCoperti);
        txtTitle = findViewById(R.id.title);
        txtSubtitle = findViewById(R.id.subtitle);
        calcView = findViewById(R.id.calcView);
    }

    /**
     * Gives the caller the row written by this dialog, or null when insert mode closed without
     * building one.
     */
    public MovimentoRisto getMovimentoRisto() {
        return movimentoRisto;
    }
}
