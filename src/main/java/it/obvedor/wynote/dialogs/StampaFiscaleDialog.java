/*
 * Lets a waiter choose a payment method for one bill of a table and then print the fiscal receipt.
 * After creation, the payment methods of the waiter's associated cashier become buttons in a grid,
 * and tapping one asks for confirmation. Confirming either starts the print worker at once or, for
 * tipo 1 methods when the waiter uses a POS, first picks a terminal and launches an electronic
 * payment through PosController with the given listener. The worker returns a numeric result code,
 * which is turned into a message and, for most codes, a return to GestioneSaleActivity.
 */
package it.obvedor.wynote.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import androidx.gridlayout.widget.GridLayout;

import it.obvedor.wynote.R;
import it.obvedor.wynote.activities.GestioneSaleActivity;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.controller.PosController;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.gui.PaymentButton;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.FormaPagamento;
import it.obvedor.wynote.models.Sala;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.models.eletronicpay.ElettronicPagamentoPosResponse;
import it.obvedor.wynote.models.pos.AbstractPosCF;
import it.obvedor.wynote.workers.CheckRemotePrintTavoloWorker;

import java.util.ArrayList;

public class StampaFiscaleDialog extends BasicDialog {

    private ImageButton btnAnnulla;
    private GridLayout gridView;

    private CustomProgressDialog pd;
    private PosController.PagamentoListner pagamentoListner;

    private final Tavolo tavolo;
    private final Sala sala;
    private final Cameriere cameriere;
    private final int nConto;
    private final DBHandler dbHandler;
    /**
     * Set by the grid button listener before the confirmation appears and read by both startPrint
     * methods, so printing assumes a button was tapped first.
     */
    private FormaPagamento formaPagamento;

    public StampaFiscaleDialog(Context context,
                                Tavolo t,
                                Sala s,
                                int conto,
                               PosController.PagamentoListner pagamentoListner,
                               Cameriere cameriere) {
        super(context);
        this.tavolo=t;
        this.sala=s;
        this.cameriere=cameriere;
        this.nConto = conto;
        this.pagamentoListner = pagamentoListner;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle, R.layout.dialog_stampa_fiscale);

        btnAnnulla.setOnClickListener(view -> dismiss());

        // The grid is filled 400 ms after creation, on the thread whose looper the Handler picks
        // up, after bindView has set gridView.
        new Handler().postDelayed(this::loadPage, 400);
    }

    @Override
    protected void bindView() {
        btnAnnulla = findViewById(R.id.btannulla);
        gridView = findViewById(R.id.gridView);
    }

    private void loadPage() {

        View.OnClickListener listener = view -> {
            // The tapped button's tag is read as its FormaPagamento and kept for the print that
            // follows confirmation.
            formaPagamento = (FormaPagamento)view.getTag();

            ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Stampa scontrino",
                    "Sicuro di volere stampare lo scontrino con la forma di pagamento : "+formaPagamento.getDescrizione()+" ?");

            confirmDialog.setPositiveButton("Stampa", view1 -> startPrint());
            confirmDialog.setNegativeButton("Annulla", null);
            confirmDialog.show();
        };

        // Each button gets an equal share of the screen width less 15, e.g. 1200 px over 4 columns
        // gives 300 - 15 = 285 px.
        int width = (WynoteController.getDimensioneWidth((Activity)getMContext())/gridView.getColumnCount()) - 15;

        ArrayList<FormaPagamento> formaPagamentos = dbHandler.getFormePagamento(cameriere.getIdCassiereAssociato());

        // With no methods for this cashier, an error is shown and acknowledging it closes this
        // dialog, leaving the grid empty.
        if(formaPagamentos == null || formaPagamentos.isEmpty()) {
            MessageController.generateMessage(getMContext(),
                    cameriere,
                    DialogType.ERROR, "Verificiare la configurazione cassiere sulla postazione.\n" +
                            "Riprovare", view -> dismiss());

            return;
        }

        for (FormaPagamento f : formaPagamentos) {
            PaymentButton paymentButton = new PaymentButton(getMContext(),f,width, listener);

            gridView.addView(paymentButton);
        }
    }

    /**
     * posResponse is null whenever printing proceeds without an electronic payment.
     */
    public void startPrint(AbstractPosCF abstractPos, ElettronicPagamentoPosResponse posResponse) {
        final CheckRemotePrintTavoloWorker worker = new CheckRemotePrintTavoloWorker(getMContext(),
                null,
                tavolo,
                nConto,
                cameriere,
                formaPagamento,
                posResponse,(r,progressDialog) -> {
            // The worker's own progress dialog is closed before any result message appears.
            if(progressDialog.isShowing()) progressDialog.dismiss();

            // Reopens GestioneSaleActivity with the waiter under SRZ_OBJ_CASSIERE and finishes the
            // current activity, so the context must be an Activity.
            View.OnClickListener clickListener = view -> {
                Intent intent = new Intent(getMContext(), GestioneSaleActivity.class);
                intent.putExtra("SRZ_OBJ_CASSIERE", cameriere);
                getMContext().startActivity(intent);

                ((Activity)getMContext()).finish();
            };

            // Codes 0, -1 and -20 close this dialog and lead back to the halls screen. Codes -3
            // and -555 show an error with no action and keep the dialog open, so another method
            // can be tried. Any other code shows a generic warning and navigates back without
            // closing this dialog first.
            switch (r){
                case 0:{
                    dismiss();
                    MessageController.generateMessage(getMContext(), cameriere, DialogType.SUCCESS, "Scontrino stampato correttamente", clickListener);
                }
                break;
                case -1:{
                    dismiss();
                    MessageController.generateMessage(getMContext(), cameriere,DialogType.WARNING, getString(R.string.contoOccuped), clickListener);
                }
                break;
                case -3:{
                    MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR, getString(R.string.err6), null);
                }
                break;
                case -20:{
                    dismiss();
                    MessageController.generateMessage(getMContext(), cameriere,DialogType.ERROR, "Si è verificato un errore durante il salvataggio dello scontrino", clickListener);
                }
                break;
                case -555: {
                    MessageController.generateMessage(getMContext(), cameriere,DialogType.ERROR,
                            "Si prega di configurare la configurazione cameriere e la configurazione stampanti",null);
                }
                break;
                default:{
                    MessageController.generateMessage(getMContext(), cameriere, DialogType.WARNING, "Si è verificiato un errore generico", clickListener);
                }
            };
        });

        // The result callback above runs only when the worker reports its code.
        worker.execute();
    }

    /**
     * Electronic payment is used only for tipo 1 methods when the waiter uses a POS. With no
     * terminals configured, the receipt is printed without payment data. With exactly one, it is
     * used directly. With several, a chooser opens, and closing it without a selection starts
     * nothing.
     */
    private void startPrint() {

        // tipo 1: electronic payment through a POS terminal
        if(formaPagamento.getTipo() == 1 && cameriere.isUsePosCf()){

            ArrayList<AbstractPosCF> abstractPosCFS = dbHandler.getCfPos();

            if(abstractPosCFS==null || abstractPosCFS.isEmpty()) {
                startPrint(null, null);
                return;
            }

            if(abstractPosCFS.size() == 1) {
                choosedPos(abstractPosCFS.get(0));
                return;
            }

            ChoosePosDialog choosePosDialog = new ChoosePosDialog(getMContext(), abstractPosCFS);
            choosePosDialog.setOnDismissListener(dialog1 -> {
                if(choosePosDialog.getSelected()!=null) choosedPos(choosePosDialog.getSelected());
            });
            choosePosDialog.show();

        } else {
            startPrint(null,null);
        }
    }

    private void choosedPos(AbstractPosCF posCF) {

        pd = new CustomProgressDialog(getMContext());
        pd.setTitle("Attendere");
        pd.setMessage("Avvio pagamento elettronico");
        pd.show();

        // The total is read from the database for this table, hall and bill number at the moment
        // the payment starts, and the progress dialog is handed over to the payment call.
        PosController.launchPaymentPos(getMContext(),posCF,pd,tavolo,nConto, dbHandler.getTotaleTavolo(tavolo.getId(), sala.getId(), nConto), pagamentoListner);
    }
}
