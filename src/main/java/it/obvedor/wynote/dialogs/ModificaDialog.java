/*
 * Lets a waiter edit one order line (MovimentoRisto): its description, its quantity or weight, and
 * its price. The line is saved locally and, if it was already transmitted, the change is also sent
 * through EditMovimentoWorker. onCreate fills the fields from the model and wires the step
 * buttons, the text watchers and the confirm button. The confirm handler validates the input,
 * changes the model, persists it, and rolls the model back if the database update fails. The
 * worker reports back through iTrasnferComplete, which closes the dialog or shows an error;
 * callers read isEdited() afterwards to learn whether the row was stored.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.evalue.RichiestaOpType;
import it.obvedor.wynote.interfaces.ITrasnferComplete;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.workers.operationtav.EditMovimentoWorker;

import java.math.BigDecimal;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * The editDesc, qtyNatural and edtQty flags are fixed at construction and read only in onCreate
 * and the listeners it creates.
 */
public class ModificaDialog extends BasicDialog {
    private final MovimentoRisto movimentoRisto;
    private final DBHandler dbHandler;
    private final boolean editDesc;
    private final boolean edtQty;
    private final boolean qtyNatural;
    private final Cameriere cameriere;
    private ImageButton seleziona, annulla;
    private AppCompatButton plusQty, minusQty;
    private AppCompatTextView title, textq;
    private LinearLayout llQta, llPrezzo;
    private EditDecimalText qty;
    private AppCompatEditText descrizione, importo;

    private boolean edited;

    /**
     * Callback passed to every EditMovimentoWorker started here. An empty success message closes
     * the dialog at once; otherwise the message is shown and the dialog closes when that message
     * is clicked. ErrorCode shows an error only for -1, -2, -3, -4, -6 and -14; any other code
     * leaves the dialog open with no message.
     */
    private final ITrasnferComplete iTrasnferComplete = new ITrasnferComplete() {
        @Override
        public void Success(DialogType dialogType, String msg, boolean isProgress) {
            if (msg.isEmpty()) {
                dismiss();
                return;
            }

            MessageController.generateMessage(getMContext(), cameriere, dialogType,
                    msg, view -> dismiss());
        }

        @Override
        public void ErrorCode(int code) {
            switch (code) {
                case -1:
                    MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR,
                            "Errore di autenticazione con il Server. Riprovare.", null);
                    break;
                case -2:
                    MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR,
                            "Si è verificata una eccezione. Riprovare.", null);
                    break;
                case -3:
                    MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR,
                            "Verificare lo stato della stampante e riprovare.", null);
                    break;
                case -4:
                    MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR,
                            "Nessuna stampante di comanda configurata. Riprovare.", null);
                    break;
                case -6:
                    MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR,
                            "Si è verificato un errore. Riprovare.", null);
                    break;
                case -14:
                    MessageController.generateMessage(getMContext(), cameriere, DialogType.ERROR,
                            "Carta esaurita o Cover aperta.", null);
                    break;
            }
        }
    };

    /**
     * Same as the full constructor, with the quantity row kept editable (edtQty true).
     */
    public ModificaDialog(Context context, Cameriere cameriere, MovimentoRisto movimentoRisto, boolean editDesc, boolean qtyNatural) {
        this(context, cameriere, movimentoRisto, editDesc, qtyNatural, true);
    }

    public ModificaDialog(Context context, Cameriere cameriere, MovimentoRisto movimentoRisto, boolean editDesc, boolean qtyNatural, boolean edtQty) {
        super(context);
        this.cameriere = cameriere;
        this.movimentoRisto = movimentoRisto;
        this.dbHandler = DBHandler.getInstance(context);
        this.editDesc = editDesc;
        this.edtQty = edtQty;
        this.qtyNatural = qtyNatural;
    }

    /**
     * Defaults to an editable description, weight mode (qtyNatural false) and a visible quantity
     * row.
     */
    public ModificaDialog(Context context, Cameriere cameriere, MovimentoRisto movimentoRisto) {
        this(context, cameriere, movimentoRisto, true, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_modifica);
        title.setText("Modifica");
        descrizione.setText(movimentoRisto.getDescrizioneProdotto());
        // In whole-unit mode the stored quantity is cast to int, so 2.7 shows as "2", and the key
        // listener accepts digits only, with no decimal separator. Weight mode shows three
        // decimals, e.g. 1.5 as "1.500", using the default locale's separator.
        if (qtyNatural) {
            textq.setText("Quantità : ");
            qty.setText(String.valueOf((int) movimentoRisto.getQty()));
            qty.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        } else {
            textq.setText("Peso : ");
            qty.setText(String.format("%.3f", movimentoRisto.getQty()));
        }
        // The price row is hidden unless the waiter may see totals, but importo is still filled
        // below and read on confirm, so the prefilled value is what gets saved.
        llPrezzo.setVisibility(cameriere.isShowTotale() ? View.VISIBLE : View.GONE);
        // The quantity row shows only when edtQty is set and the line's tipo is not "V".
        llQta.setVisibility(edtQty && !movimentoRisto.getTipo().equals("V") ? View.VISIBLE : View.GONE);
        descrizione.setEnabled(editDesc);
        importo.setText(String.format("%.2f", movimentoRisto.getPrezzo()));


        // One listener serves all four buttons. It first reads the current quantity rounded
        // half-up to three decimals, so the step buttons treat a typed "1.0504" as 1.050.
        final View.OnClickListener clickListener = v -> {
            double qty = Precision.round(Utils.zeroIfNullOrEmpty(this.qty.getText().toString()), 3, BigDecimal.ROUND_HALF_UP);
            switch (v.getId()) {
                case R.id.btqtypiu:
                    // Plus adds 1 unit, or 0.050 in weight mode, e.g. 1.000 becomes 1.050.
                    if (qtyNatural)
                        this.qty.setText(String.format("%.0f", qty + 1));
                    else
                        this.qty.setText(String.format("%.3f", qty + 0.050));
                    // Moves the cursor to the end of the rewritten text.
                    this.qty.setSelection(this.qty.getText().toString().length());
                    break;
                case R.id.btqtymeno:
                    if (qtyNatural) {
                        // Minus acts only above 1 unit or above 0.050 of weight, so the buttons
                        // never take the value to zero or below; typed input is checked on confirm
                        // instead.
                        if (qty > 1)
                            this.qty.setText(String.format("%.0f", qty - 1));
                    } else {
                        if (qty > 0.050)
                            this.qty.setText(String.format("%.3f", qty - 0.050));
                    }
                    this.qty.setSelection(this.qty.getText().toString().length());
                    break;
                case R.id.annulla:
                    dismiss();
                    break;
                case R.id.seleziona:
                    // Normalises the description before saving: it is upper-cased in the default
                    // locale, TOTALE becomes TOTAL, slashes and euro signs are removed, EURO
                    // becomes EUR, and then accents are stripped. For example, "Caffè / euro"
                    // becomes "CAFFE  EUR", with two spaces left where the slash was.
                    String prodotto = StringUtils.stripAccents(descrizione.getText().toString().toUpperCase(Locale.getDefault()).replace("TOTALE", "TOTAL").replace("/", "").replace("€", "").replace("EURO", "EUR"));
                    qty = Precision.round(Utils.zeroIfNullOrEmpty(this.qty.getText().toString()), 3, BigDecimal.ROUND_HALF_UP);
                    // The price is rounded half-up to two decimals, the quantity to three.
                    double price = Precision.round(Utils.zeroIfNullOrEmpty(importo.getText().toString()), 2, BigDecimal.ROUND_HALF_UP);
                    // A zero or negative quantity stops the save with a warning that matches the
                    // mode, and nothing is written.
                    if (qty <= 0) {
                        if (qtyNatural) {
                            MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Inserire una quantità valida!", null);
                        } else {
                            MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Inserire un peso valido!", null);
                        }
                        return;
                    }

                    // The originals are kept so the in-memory model can be restored if the
                    // database update fails; it is the caller's MovimentoRisto object that is
                    // being changed.
                    double qtyOriginale = movimentoRisto.getQty();
                    double prezzoOriginale = movimentoRisto.getPrezzo();
                    double prezzoScontatoOriginale = movimentoRisto.getPrezzoScontato();
                    String prodottoOriginale = movimentoRisto.getDescrizioneProdotto();
                    // Both the list price and the discounted price take the new price, so any
                    // earlier discount on the line is replaced.
                    movimentoRisto.setPrezzo(price);
                    movimentoRisto.setPrezzoScontato(price);
                    movimentoRisto.updateQty(qty);
                    movimentoRisto.setDescrizioneProdotto(prodotto);

                    // On failure every changed field is put back, leaving the model as it was
                    // before the click.
                    if (!dbHandler.updateMovimentoRistoById(movimentoRisto)) {
                        movimentoRisto.setPrezzo(prezzoOriginale);
                        movimentoRisto.setPrezzoScontato(prezzoScontatoOriginale);
                        movimentoRisto.updateQty(qtyOriginale);
                        movimentoRisto.setDescrizioneProdotto(prodottoOriginale);
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, "Si è verificato un errore durante la modifica. Riprovare.", null);
                        return;
                    }

                    /*
                     * Aggiorno il riferimento della quantità originale
                     */
                    dbHandler.updateQtaRiferimentiMovRisto(movimentoRisto, qtyOriginale);
                    // Set as soon as the row is stored, before the transmit check and any confirm
                    // dialog. isEdited() therefore stays true even if the user cancels the confirm
                    // dialog or the worker reports an error.
                    edited = true;
                    // Only lines already transmitted need a worker; untransmitted lines are
                    // finished once stored, and the dialog closes directly.
                    if (dbHandler.checkMovimentoRistoIsTransmit(movimentoRisto)) {
                        boolean edtSub = false;
                        boolean cancel = false;
                        // A negative difference marks a decrease. For example, going from 3 to 2
                        // gives -1 and sets edtSub; going from 2 to 3, or keeping the quantity and
                        // changing only text or price, leaves it false.
                        double difference = Utils.substract(movimentoRisto.getQty(), qtyOriginale);
                        if (difference < 0.00)
                            edtSub = true;
                        // The extra choice is offered only for a decrease, and only when the
                        // waiter's cancel-order setting is A_RICHIESTA.
                        if (edtSub && cameriere.getOpAnnullaComanda().equals(RichiestaOpType.A_RICHIESTA))
                            cancel = true;

                        final boolean finalEdtSub = edtSub;
                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Aggiornare il rigo selezionato?");
                        // The worker's fourth argument is true for increases and unchanged
                        // quantities. For decreases it is true only with SEMPRE; with A_RICHIESTA
                        // or MAI a decrease passes false. On this path the dialog closes only
                        // through iTrasnferComplete.
                        confirmDialog.setPositiveButton("Aggiorna", v2 -> {
                            if (!finalEdtSub)
                                new EditMovimentoWorker(getMContext(), movimentoRisto, cameriere.getId(), true, iTrasnferComplete).execute();
                            else {
                                switch (cameriere.getOpAnnullaComanda()) {
                                    case SEMPRE:
                                        new EditMovimentoWorker(getMContext(), movimentoRisto, cameriere.getId(), true, iTrasnferComplete).execute();
                                        break;
                                    case A_RICHIESTA:
                                    case MAI:
                                        new EditMovimentoWorker(getMContext(), movimentoRisto, cameriere.getId(), false, iTrasnferComplete).execute();
                                        break;
                                }
                            }
                        });
                        if (cancel) {
                            // Under A_RICHIESTA this second button runs the same decrease with
                            // true, so the user picks the flag for each edit; a third button,
                            // Annulla, is added with a null listener.
                            confirmDialog.setNegativeButton("Aggiorna e stampa", v23 -> new EditMovimentoWorker(getMContext(), movimentoRisto, cameriere.getId(), true, iTrasnferComplete).execute(), R.drawable.selector_darkgreen_button);
                            confirmDialog.setCancelButton("Annulla", null);
                        } else
                            confirmDialog.setNegativeButton("Annulla", null);
                        confirmDialog.show();
                    } else {
                        dismiss();
                    }
                    break;
            }
        };

        // Both fields re-run updateTotale after every change.
        qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotale();
            }
        });

        importo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotale();
            }
        });

        plusQty.setOnClickListener(clickListener);
        minusQty.setOnClickListener(clickListener);
        annulla.setOnClickListener(clickListener);
        seleziona.setOnClickListener(clickListener);
    }

    @Override
    protected void bindView() {
        plusQty = findViewById(R.id.btqtypiu);
        minusQty = findViewById(R.id.btqtymeno);
        annulla = findViewById(R.id.annulla);
        llQta = findViewById(R.id.llQta);
        seleziona = findViewById(R.id.seleziona);
        qty = findViewById(R.id.txtPeso);
        descrizione = findViewById(R.id.txtDescriModifica);
        llPrezzo = findViewById(R.id.llPrezzo);
        title = findViewById(R.id.mdfTitle);
        textq = findViewById(R.id.mdfText);
        importo = findViewById(R.id.txtImporto);

    }

    /**
     * Cleans the quantity and price fields as the user types. A leading comma gets a 0 in front,
     * so ",5" becomes "0,5". When there is more than one comma, the last one is deleted, so
     * "1,2,3" becomes "1,23". Each setText fires the watchers again, and that nested pass repeats
     * the cleanup until nothing is left to fix.
     */
    private void updateTotale() {
        StringBuilder quantita = new StringBuilder(qty.getText().toString().trim());

        if (quantita.toString().startsWith(",")) {
            quantita.insert(0, "0");
            qty.setText(quantita);
            qty.setSelection(quantita.length());
        }

        if (StringUtils.countMatches(quantita, ",") > 1) {
            quantita.deleteCharAt(quantita.lastIndexOf(","));
            qty.setText(quantita);
            qty.setSelection(quantita.length());
        }

        // The same two rules are applied to the price field.
        StringBuilder prezzo = new StringBuilder(importo.getText().toString().trim());

        if (prezzo.toString().startsWith(",")) {
            prezzo.insert(0, "0");
            importo.setText(prezzo);
            importo.setSelection(prezzo.length());
        }

        if (StringUtils.countMatches(prezzo, ",") > 1) {
            prezzo.deleteCharAt(prezzo.lastIndexOf(","));
            importo.setText(prezzo);
            importo.setSelection(prezzo.length());
        }
    }

    /**
     * True once the row has been written to the database by this dialog; it is never reset to
     * false.
     */
    public boolean isEdited() {
        return edited;
    }

}
