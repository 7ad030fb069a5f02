/*
 * Builds the configuration tab for an API-key soft-POS payment on top of the shared soft-POS
 * layout, relabelling the merchant field and hiding the negotiation-code row. Registering a key
 * runs RegisterApiKey in the background, which sends the key, the device id and the platform and
 * keeps the returned auth code as the tag of the register button. That tag is the state shared by
 * updateValue, save, requestConfirmCloseMessage and the reset dialog. save combines the tag with
 * the stored or typed key into a BfFBPayCf, or shows a message and returns null.
 */
package it.obvedor.wynote.fragment.configuration.pos;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.brasabex.eletronicpayment.fabrick.Platform;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.controller.SoftPosController;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.modelli.ModelloPos;
import it.obvedor.wynote.models.pos.BfFBPayCf;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.utils.MessageException;

import org.json.JSONException;

public class CFBfFabrickPay extends CFSoftPos<BfFBPayCf> {

    /**
     * Set to true only by the reset confirmation, and nothing in this class sets it back, so from
     * then on save takes the key from the text field instead of the stored configuration.
     */
    public boolean reset;

    public CFBfFabrickPay(BfFBPayCf fbPayCf) {
        super(fbPayCf);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        textMerchant.setText("Api-Key");
        llCodeNeg.setVisibility(View.GONE);
        // A key is sent only while the field is enabled and not empty; updateValue disables the
        // field when a key is already stored, so the masked text shown there is never registered.
        btRegisterKey.setOnClickListener(v1 -> {
            if (edtMerchantCode.isEnabled() && !edtMerchantCode.getText().toString().isEmpty()) {
                new RegisterApiKey(getContext(), edtMerchantCode.getText().toString())
                        .execute();
            } else
                MessageController.generateMessage(getContext(), DialogType.WARNING, "Api-Key non valida!");
        });
        // Clearing the tag and re-enabling both controls means save fails with the registration
        // warning until a new key registers successfully.
        btResetKey.setOnClickListener(v12 -> {
            ConfirmDialog cd = new ConfirmDialog(getContext(), "Attenzione", "Sei sicuro di voler ressettare l'api-key?\nSarà necessario rigenerare e reinserire una nuova api-key!");
            cd.setPositiveButton(R.string.yes, v121 -> {
                reset = true;
                btRegisterKey.setTag("");
                edtMerchantCode.setText("");
                btRegisterKey.setEnabled(true);
                edtMerchantCode.setEnabled(true);
            });
            cd.setNegativeButton("Annulla", null);
            cd.show();
        });
        return v;
    }

    @Override
    protected void updateValue() {
        // The tag starts as an empty string so save and requestConfirmCloseMessage always find a
        // string, even when there is no stored configuration.
        btRegisterKey.setTag("");
        btResetKey.setVisibility(View.GONE);
        if (softPosCF != null) {
            spnCopieSoft.setSelection(softPosCF.getCopie());
            // The field shows the stored key through Utils.maskMiddle rather than in full, which
            // is why save reads the stored key instead of this text.
            edtMerchantCode.setText(Utils.maskMiddle(softPosCF.getApiKey(), 4, 5));
            // The key field and the register button stay editable only while no key or auth code
            // is stored.
            edtMerchantCode.setEnabled(softPosCF.getApiKey().isEmpty());
            btRegisterKey.setTag(softPosCF.getAuthCode());
            btRegisterKey.setEnabled(softPosCF.getAuthCode().isEmpty());
            btResetKey.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BfFBPayCf save(ModelloPos modello, String ordine) {
        BfFBPayCf ePay = null;
        try {
            // Id 0 is used when there is no stored configuration yet.
            int id = (softPosCF == null ? 0 : softPosCF.getId());
            int copie = spnCopieSoft.getSelectedItemPosition();
            // The field holds masked text for a stored key, so the stored key is used unless the
            // user has reset it or no key is stored.
            String apikey = (softPosCF != null && !this.reset && !softPosCF.getApiKey().isEmpty() ? softPosCF.getApiKey() : edtMerchantCode.getText().toString());
            // Empty until registration succeeds or updateValue loads a stored auth code.
            String authCode = (String) btRegisterKey.getTag();
            if (apikey.isEmpty()) {
                throw new MessageException("Si prega di inserire Api-Key valida!", DialogType.WARNING);
            } else if (authCode.isEmpty()) {
                throw new MessageException("Si prega di inserire di registrare Api-key!", DialogType.WARNING);
            }
            // Only a changed key on an existing configuration resets the Fabrick personification;
            // the comparison ignores case, so a stored "ABCD" re-entered as "abcd" resets nothing.
            if (softPosCF != null && !apikey.equalsIgnoreCase(softPosCF.getApiKey()))
                SoftPosController.getFabrickController().resetPersonification();
            ePay = new BfFBPayCf(getContext(), id, modello, ordine, copie, 1, apikey, authCode);
        } catch (MessageException exception) {
            MessageController.generateMessage(getContext(), exception.getDialogType(), exception.getMessage());
        } catch (Exception ex) {
            MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificata un'eccezione!\n" + ex.getMessage());
        }
        // Null tells the caller that a check failed and a message was already shown.
        return ePay;
    }

    @Override
    public String requestConfirmCloseMessage() {
        // Warns only when an auth code is held that is not yet saved: no stored configuration and
        // a non-empty tag, or a non-empty tag that differs from the stored auth code. Example:
        // stored code "X", reset, then registering gives tag "Y", so the warning appears. After a
        // reset with no new registration the tag is "", so the base message is used.
        return ((softPosCF == null && !btRegisterKey.getTag().toString().isEmpty()) || (softPosCF != null && !btRegisterKey.getTag().toString().isEmpty() && !softPosCF.getAuthCode().equals(btRegisterKey.getTag().toString()))) ? "Sei sicuro di voler annullare il salvataggio dei dati?\nProcedendo sarà necessario rigenerare l'api key!" : super.requestConfirmCloseMessage();
    }

    /**
     * Inner AsyncTask so that onPostExecute can update the fragment's views. The progress dialog
     * opens on the UI thread, the network call runs in doInBackground, and the result is applied
     * back on the UI thread.
     */
    class RegisterApiKey extends AsyncTask<Void, Void, HttpResponse> {

        private final Context mContext;
        private final String apiKey;
        private CustomProgressDialog progressDialog;


        public RegisterApiKey(Context mContext, String apiKey) {
            this.mContext = mContext;
            this.apiKey = apiKey;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setTitle("Attendere");
            progressDialog.setMessage(R.string.load);
            progressDialog.show();
        }

        @Override
        protected HttpResponse doInBackground(Void... params) {
            try {
                // The platform value depends on WynoteController.isWycash().
                return SoftPosController.getFabrickController().registerApiKey(apiKey, Utils.getDeviceId(mContext), WynoteController.isWycash() ? Platform.WYNOTE : Platform.WENDYORDER);
            } catch (JSONException e) {
                // A JSON failure becomes a response with code -2 and a message, so onPostExecute
                // takes the error path and shows that message.
                return new HttpResponse(-2, "Si è verificata un'eccezzione : " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            try {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                // Only HTTP 200 and 201 count as success.
                if (result.getHttpCode() != 200 && result.getHttpCode() != 201) {
                    // Error text comes from the response message first, then the JSON "message"
                    // field, and otherwise from the HTTP code alone.
                    if (result.getMessage() != null)
                        MessageController.generateMessage(mContext, DialogType.ERROR, result.getMessage());
                    else if (result.getJsonObject().has("message")) {
                        MessageController.generateMessage(mContext, DialogType.ERROR, "Si è verificato un errore!\n" + result.getJsonObject().getString("message"));
                    } else {
                        MessageController.generateMessage(mContext, DialogType.ERROR, "Si è verificato un errore :" + result.getHttpCode());
                    }
                } else {
                    // getString throws if "authCode" is absent, and the catch below reports it.
                    String authCode = result.getJsonObject().getString("authCode");
                    btRegisterKey.setTag(authCode);
                    // A non-empty code locks both controls, leaving reset as the only way to enter
                    // a different key.
                    btRegisterKey.setEnabled(authCode.isEmpty());
                    edtMerchantCode.setEnabled(authCode.isEmpty());
                    if (!authCode.isEmpty()) {
                        MessageController.generateMessage(mContext, DialogType.SUCCESS, "Api key registrata correttamente.");
                    }
                }
            } catch (Exception ex) {
                // Besides the message, the exception is written to the debug log.
                MessageController.generateMessage(mContext, DialogType.ERROR, "Si è verificato un errore : " + ex.getMessage());
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }
}
