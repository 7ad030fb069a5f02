/*
 * Base class for software POS apps that are launched through a URI instead of a network address.
 * It fixes the port at 0 and records which soft-POS family the configuration belongs to. Its empty
 * getParam gives subclasses a fresh JSON object to fill, and each subclass builds its own payment
 * URI in getUri.
 */
package it.obvedor.wynote.models.pos;

import android.content.Context;

import it.obvedor.wynote.models.modelli.ModelloPos;

import org.json.JSONObject;

public abstract class SoftPosCF extends AbstractPosCF
{
    public enum TypeSoftPos{
        VIVA,
        BF_PAY_FB;
    }

    public enum StartTypePayment{
        UNDER_50_LOCAL,
        BLUETOOTH
    }

    public enum TypeConnection{
        BLUETOOTH,
        WI_FI
    }

    public enum CallerID
    {
        LOCAL;

        /**
         * Every CallerID constant returns the same fixed application identifier.
         */
        public String getCallerID() {
            return "it.obvedor.wynote";
        }
    }

    protected static final String JSON_NAME_ASSOCED="disp_assoced";
    protected static final String JSO_MERCHANT_CODE="merchant_code";
    protected static final String JSO_SALE_CODE="sale_code";

    protected static final String JSON_CONF_START="start_type_payment";
    protected static final String JSO_TYPECONN="type_connection";

    private final TypeSoftPos typeSoftPos;
    /**
     * A software POS has no network port, so 0 is always passed up regardless of input.
     */
    public SoftPosCF(int id, ModelloPos modelloPos, String descrizione, String ip, int copie, TypeSoftPos typeSoftPos, int local, JSONObject jsonObject)
    {
        super(id, modelloPos, descrizione, ip, 0, copie, local);
        this.typeSoftPos = typeSoftPos;
    }

    public SoftPosCF(int id, ModelloPos modelloPos, String descrizione, int copie, int local, TypeSoftPos typeSoftPos)
    {
        super(id, modelloPos, descrizione, "", 0, copie, local);
        this.typeSoftPos = typeSoftPos;
    }

    @Override
    public JSONObject getParam()
    {
        return new JSONObject();
    }

    /**
     * Builds the URI that starts a payment for the given amount and shop transaction number.
     */
    public abstract String getUri(Context context, CallerID callerID, double amount, int shopTransactionId);
}
