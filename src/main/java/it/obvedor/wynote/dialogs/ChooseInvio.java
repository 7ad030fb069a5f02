/*
 * Shows a dialog for choosing how an order is sent and stores the choice in tipoInvio, which the
 * caller reads through getTipo after the dialog closes. The constructor sets the mode from the
 * caller's flags. onCreate wires one shared click listener to all four buttons, then hides or
 * relabels buttons based on the waiter's permissions, the last turn and whether anything is left
 * to transmit. Every button click except a blocked Bluetooth click sets the choice and dismisses.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;

import it.obvedor.wynote.R;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Configuration;

public class ChooseInvio extends BasicDialog {

    private AppCompatButton btnInvio;
    private AppCompatButton btnStampa;
    private ImageButton btnAnnulla;
    private AppCompatButton stampanteBlueetooth;

    private final Configuration configuration;
    private final boolean someTrasmitt;
    private final boolean onlyStampa;
    private final Cameriere cameriere;
    private final int lastTurno;
    /**
     * Starts as ANNULLA, so a dialog closed without a button, or by the automatic cancel at the
     * end of onCreate, reports a cancel.
     */
    private TipoInvio tipoInvio;

    public ChooseInvio(Context mContext, Cameriere cameriere, boolean stampa, int lastTurno, boolean someTrasmitt) {
        super(mContext);
        this.cameriere = cameriere;
        this.lastTurno = lastTurno;
        this.someTrasmitt = someTrasmitt;
        this.configuration = WyNoteApp.getCf(mContext);
        // Print-only mode needs both a print request and nothing to transmit; stampa true with
        // someTrasmitt true still sends and prints.
        this.onlyStampa = stampa && !someTrasmitt;
        this.tipoInvio = TipoInvio.ANNULLA;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_choose_invio);
        /*
         * Gestione pulsanti
         * */
        View.OnClickListener onClickListener = view ->{
            switch (view.getId()){
                case R.id.btnAnnulla:
                    tipoInvio = TipoInvio.ANNULLA;
                    dismiss();
                    break;
                case R.id.buttonStampa:
                    // The same button means print only or send-and-print, depending on onlyStampa.
                    tipoInvio = (onlyStampa ? TipoInvio.STAMPA : TipoInvio.INVIAESTAMPA);
                    dismiss();
                    break;
                case R.id.stampanteBlueetooth:
                    // In a non-Pro edition a message is shown and the dialog stays open with
                    // tipoInvio unchanged.
                    if(!WynoteController.isPro(getMContext())){
                        MessageController.generateMessage(getMContext(),null, DialogType.INFO,"La funzione è disponibile nella versione Pro!",null);
                        return;
                    }
                    tipoInvio = TipoInvio.STAMPAPORTATILE;
                    dismiss();
                    break;
                case R.id.buttonInvio:
                    tipoInvio = TipoInvio.INVIA;
                    dismiss();
                    break;
            }
        };

        // bindView must have filled the button fields before this wiring runs.
        btnInvio.setOnClickListener(onClickListener);
        stampanteBlueetooth.setOnClickListener(onClickListener);
        btnStampa.setOnClickListener(onClickListener);
        btnAnnulla.setOnClickListener(onClickListener);

        // The Bluetooth and send-without-print buttons appear only when the waiter's flags allow
        // them.
        if(!cameriere.getStampaBluetooth())
            stampanteBlueetooth.setVisibility(View.GONE);

        if(!cameriere.getInviaSenzaStampare())
            btnInvio.setVisibility(View.GONE);

        /*
         * Testo btn quindi scelta
         * */
        if(lastTurno >= 0)
            btnStampa.setText("Invia tutto e Stampa :\n"+(lastTurno == 0 ? configuration.getDescUscitaImmediata() : " Turno "+lastTurno));

        // Just above, lastTurno 0 uses the configured immediate-exit label and a positive turn
        // such as 2 gives "Invia tutto e Stampa :\n Turno 2"; a negative value keeps the layout
        // text. Print-only mode overwrites that label, for example "Stampa Turno : 2", or "Stampa
        // " when lastTurno is negative.
        if(onlyStampa){
            btnStampa.setText("Stampa "+(lastTurno >= 0 ? (lastTurno == 0 ? configuration.getDescUscitaImmediata() : "Turno : "+lastTurno) : ""));
            btnInvio.setVisibility(View.GONE);
        }

        // The relabel happens even when the send button is already hidden.
        if(!configuration.isTurnoComanda())
            btnInvio.setText("INVIA E NON STAMPARE MAI");
        /*
         * Se non ci sono operazioni da trasmettere
         * */
        if(!someTrasmitt){
            // With nothing to transmit, only the print-only button and the Bluetooth button can
            // stay visible.
            btnInvio.setVisibility(View.GONE);
            if(!onlyStampa)
                btnStampa.setVisibility(View.GONE);
        }

        // If every choice is hidden, the cancel click is posted rather than run at once, so the
        // dialog closes itself as ANNULLA after onCreate returns.
        if(stampanteBlueetooth.getVisibility() == View.GONE && btnStampa.getVisibility() == View.GONE && btnInvio.getVisibility() == View.GONE)
            btnAnnulla.post(btnAnnulla::performClick);
    }

    @Override
    protected void bindView() {
        btnInvio = findViewById(R.id.buttonInvio);
        btnStampa = findViewById(R.id.buttonStampa);
        btnAnnulla = findViewById(R.id.btnAnnulla);
        stampanteBlueetooth = findViewById(R.id.stampanteBlueetooth);
    }

    public TipoInvio getTipo(){
        return tipoInvio;
    }

    public enum TipoInvio {
        ANNULLA, INVIAESTAMPA, INVIA, STAMPAPORTATILE, STAMPA
    }
}
