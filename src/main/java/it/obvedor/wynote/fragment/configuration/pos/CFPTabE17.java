/*
 * Builds the configuration tab for a network bank POS: IP address, port, cash-register id, device
 * id and number of receipt copies. Stored values fill the views when the tab opens, and an info
 * label explains where these parameters are set. save trims the inputs, checks them in a fixed
 * order and builds an EPay17, or shows the first failing message and returns null.
 */
package it.obvedor.wynote.fragment.configuration.pos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.interfaces.IPosCreate;
import it.obvedor.wynote.models.modelli.ModelloPos;
import it.obvedor.wynote.models.pos.EPay17;
import it.obvedor.wynote.utils.MessageException;

import org.apache.commons.lang3.StringUtils;

public class CFPTabE17 extends IPosCreate<EPay17> {

    private final EPay17 epay;
    private AppCompatEditText editIpAddressPos;
    private AppCompatEditText editPortaPos;
    private AppCompatEditText edtIdDevice;
    private AppCompatEditText edtIdCassa;
    private AppCompatSpinner spinnerCopieRicevutePos;
    private AppCompatTextView lbInfo;

    public CFPTabE17(EPay17 epay) {
        this.epay = epay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pos_tab_e17, container, false);
        bindView(v);
        if (epay != null) {
            editIpAddressPos.setText(epay.getIp());
            // The port is shown as text, so a stored 0 appears as "0".
            editPortaPos.setText(String.valueOf(epay.getPorta()));
            edtIdCassa.setText(epay.getIDcassa());
            edtIdDevice.setText(epay.getIDdev());
            // The spinner position equals the number of copies, and save reads it back the same
            // way.
            spinnerCopieRicevutePos.setSelection(epay.getCopie());
        }
        lbInfo.setOnClickListener(v1 -> MessageController.generateMessage(getContext(), DialogType.INFO, "I parametri devono essere configurati nel pos bancario, indirizzo ip, porta,id device e id Cassa."));
        return v;
    }

    protected void bindView(View v) {
        editIpAddressPos = v.findViewById(R.id.editIpAddressPos);
        editPortaPos = v.findViewById(R.id.editPortaPos);
        edtIdDevice = v.findViewById(R.id.edtIdDevice);
        edtIdCassa = v.findViewById(R.id.edtIdCassa);
        lbInfo = v.findViewById(R.id.lbInfo);
        spinnerCopieRicevutePos = v.findViewById(R.id.spinnerCopieRicevutePos);
    }

    @Override
    public EPay17 save(ModelloPos modello, String ordine) {
        EPay17 ePay = null;
        try {
            int id = (epay == null ? 0 : epay.getId());
            String ip = editIpAddressPos.getText().toString().trim();
            // Empty input becomes 0, which the port check below rejects.
            int porta = Utils.zeroIfNullOrEmptyToInt(editPortaPos.getText().toString().trim());
            int copie = spinnerCopieRicevutePos.getSelectedItemPosition();
            String idCassa = edtIdCassa.getText().toString().trim();
            String idDevice = edtIdDevice.getText().toString().trim();
            // Checks run in this order and stop at the first failure, so the user sees one message
            // at a time.
            if (StringUtils.isEmpty(ip))
                throw new MessageException("E' necessario configurare ip del pos!", DialogType.WARNING);
            else if (porta == 0)
                throw new MessageException("E' necessario configurare una porta pos!", DialogType.WARNING);
            else if (StringUtils.isEmpty(idCassa))
                throw new MessageException("E' necessario inserire un id Cassa!\nSe non presente inserire 00000000", DialogType.WARNING);
            else if (StringUtils.isEmpty(idDevice))
                throw new MessageException("E' necessario inserire un id device!\nSe non presente inserire 00000000", DialogType.WARNING);
            // Id 0 marks a new configuration; 1 is passed unchanged.
            ePay = new EPay17(id, modello, ordine, ip, porta, copie, 1, idCassa, idDevice);
        } catch (MessageException mex) {
            MessageController.generateMessage(getContext(), mex.getDialogType(), mex.getMessage());
        } catch (Exception ex) {
            MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificata un'eccezione!\n" + ex.getMessage());
        }
        // Null tells the caller that validation failed and a message was already shown.
        return ePay;
    }
}
