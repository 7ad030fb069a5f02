/*
 * Builds the configuration tab for a Dojo terminal. The user enters an API key and a reseller id,
 * and the associate button runs AssociaTerminaleDojoWorker; its callback stores the chosen
 * terminal's id, TID and status. Editing the API key clears that association. save checks the key
 * and the TID and builds a DojoCF from the views together with the terminalId and status fields.
 */
package it.obvedor.wynote.fragment.configuration.pos;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.eletronicpayment.dojo.models.TerminalDojo;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.interfaces.IPosCreate;
import it.obvedor.wynote.models.modelli.ModelloPos;
import it.obvedor.wynote.models.pos.DojoCF;
import it.obvedor.wynote.utils.MessageException;
import it.obvedor.wynote.workers.epayments.dojo.AssociaTerminaleDojoWorker;

import org.apache.commons.lang3.StringUtils;

public class CFPTabDOJO extends IPosCreate<DojoCF> {

    private final DojoCF epay;
    private AppCompatEditText edtApiKeyDojo;
    private AppCompatEditText termiTID;
    private AppCompatEditText resellerId;
    private AppCompatButton btAssociaTerminale;
    private AppCompatSpinner spinnerCopieRicevutePos;
    /**
     * The status and terminal id are not shown in any view; they are carried from the stored
     * configuration or from the association straight into save.
     */
    private String status;
    private TerminalDojo terminalDojo;
    private String terminalId;

    public CFPTabDOJO(DojoCF epay) {
        this.epay = epay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pos_tab_dojo, container, false);
        bindView(v);
        edtApiKeyDojo.addTextChangedListener(new TextWatcher() {
            // Holds the text from before the edit so afterTextChanged can tell whether the key
            // really changed.
            String oldApi;

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                this.oldApi = sequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                btAssociaTerminale.setEnabled(!editable.toString().isEmpty());
                // A real change drops the associated terminal, so a TID found with one key is
                // never saved with another.
                if (!this.oldApi.contentEquals(editable.toString())) {
                    termiTID.setText("");
                    terminalDojo = null;
                    status = "";
                    terminalId = "";
                }
            }
        });
        if (epay != null) {
            // The key must be set before the terminal fields: setting it fires the watcher, which
            // clears TID, terminalId and status, and the lines below then restore them.
            edtApiKeyDojo.setText(epay.getApiKey());
            termiTID.setText(epay.getTerminalTID());
            terminalId = epay.getTerminalId();
            resellerId.setText(epay.getResellerId());
            status = epay.getTerminalStatus();
            spinnerCopieRicevutePos.setSelection(epay.getCopie());
        }
        // Sets the initial button state, because the watcher updates it only when the text
        // changes.
        btAssociaTerminale.setEnabled(!edtApiKeyDojo.getText().toString().isEmpty());
        btAssociaTerminale.setOnClickListener(v1 -> {
            String apiKey = edtApiKeyDojo.getText().toString();
            String resellerId = this.resellerId.getText().toString();
            // This temporary DojoCF only carries the key and reseller id to the worker and is
            // never saved.
            DojoCF cf = new DojoCF(0, ModelloPos.DOJO, "asd", 0, 0, apiKey, "", "", "", resellerId);
            new AssociaTerminaleDojoWorker(getContext(), cf, terminalMobile -> {
                // A null result leaves any earlier association unchanged.
                if (terminalMobile != null) {
                    this.terminalDojo = terminalMobile;
                    terminalId = terminalMobile.getId();
                    termiTID.setText(terminalDojo.getTId());
                    status = terminalDojo.getStatus();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
        return v;
    }

    protected void bindView(View v) {
        edtApiKeyDojo = v.findViewById(R.id.edtApiKeyDojo);
        termiTID = v.findViewById(R.id.termiTID);
        resellerId = v.findViewById(R.id.resellerId);
        btAssociaTerminale = v.findViewById(R.id.btAssociaTerminale);
        spinnerCopieRicevutePos = v.findViewById(R.id.spinnerCopieRicevutePos);
    }

    @Override
    public DojoCF save(ModelloPos modello, String ordine) {
        DojoCF ePay = null;
        try {
            int id = (epay == null ? 0 : epay.getId());
            String tId = termiTID.getText().toString();
            String apiKey = edtApiKeyDojo.getText().toString();
            int copie = spinnerCopieRicevutePos.getSelectedItemPosition();
            String resellerId = this.resellerId.getText().toString();
            // StringUtils.isEmpty treats null and "" alike; the key is checked before the
            // terminal, so only the first missing value is reported.
            if (StringUtils.isEmpty(apiKey))
                throw new MessageException("E' necessario inserire un Api key valida!", DialogType.WARNING);
            else if (StringUtils.isEmpty(tId))
                throw new MessageException("E' necessario selezionare un termiale!", DialogType.WARNING);
            // The terminal id and status come from fields, not views, so they match whichever
            // terminal was last loaded or associated.
            ePay = new DojoCF(id, modello, ordine, copie, 1, apiKey, terminalId, tId, status, resellerId);
        } catch (MessageException mex) {
            MessageController.generateMessage(getContext(), mex.getDialogType(), mex.getMessage());
        } catch (Exception ex) {
            MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificata un'eccezione!\n" + ex.getMessage());
        }
        return ePay;
    }

}
