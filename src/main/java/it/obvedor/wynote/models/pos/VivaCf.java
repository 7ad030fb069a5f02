/*
 * Holds the POS configuration for the card payment app that VivaController launches. On top of the
 * shared AbstractPosCF fields it keeps a merchant code, a sale code, an associated device name,
 * the way payments start and the connection type. The JSON constructor reads these under the JSO_
 * and JSON_ keys, and getParam writes them back. Both enums are stored by ordinal, so saved values
 * depend on the order of the enum constants. VivaController reads the codes, the credentials and
 * showReceipt to build its launch link.
 */
package it.obvedor.wynote.models.pos;

import it.obvedor.wynote.models.modelli.ModelloPos;
import it.obvedor.wynote.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class VivaCf extends AbstractPosCF {

    public final static int PORT_WIFI = 60894;
    public static final String JSO_MERCHANT_CODE = "merchant_code";

    private static final String PRIVATE_CLIENT_ID = "VIVA_CLIENT_ID_PLACEHOLDER";
    private static final String PRIVATE_SECRET = "VIVA_CLIENT_SECRET_PLACEHOLDER";
    public final static String JSO_SALE_CODE = "sale_code";
    private final static String JSO_IP_DISPOSITIVO = "ip_disp_associato";
    public final static String JSO_TYPECONN = "type_connection";

    public final static String JSON_NAME_ASSOCED = "disp_assoced";
    public final static String JSON_CONF_START = "start_type_payment";

    private final int saleCode;
    private final String merchant;
    private final StartTypePayment typePayment;
    private final String nameAssoced;
    private final TypeConnection typeConnection;


    /**
     * sale_code and merchant_code are required and throw JSONException when missing. When absent,
     * the device name defaults to null, the start type to index 1 (BLUETOOTH) and the connection
     * type to index 0 (BLUETOOTH). An index outside an enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    public VivaCf(int id, ModelloPos modello, String ip, String nome, int copy, JSONObject jsonobject) throws JSONException {
        super(id, modello, nome, ip, 0, copy, 0);
        this.saleCode = jsonobject.getInt(JSO_SALE_CODE);
        this.merchant = jsonobject.getString(JSO_MERCHANT_CODE);
        this.nameAssoced = jsonobject.optString(JSON_NAME_ASSOCED, null);
        this.typePayment = StartTypePayment.values()[jsonobject.optInt(JSON_CONF_START, 1)];
        this.typeConnection = TypeConnection.values()[jsonobject.optInt(JSO_TYPECONN,0)];


    }

    /**
     * nomePos becomes the associated device name, while nome goes to the base class as the
     * configuration name. typeStart and typeConn must be valid ordinals of their enums.
     */
    public VivaCf(int idCf, ModelloPos modello, String ip, String nomePos, int typeStart,
                  int copie, int saleCode, String merchant, int typeConn, String nome) {
        super(idCf, modello, nome, ip, 0, copie, 0);
        this.saleCode = saleCode;
        this.merchant = merchant;
        this.typePayment = StartTypePayment.values()[typeStart];
        this.nameAssoced = nomePos;
        this.typeConnection = TypeConnection.values()[typeConn];
    }

    /**
     * Payment runs locally only for UNDER_50_LOCAL and a price strictly below 50. For example,
     * 49.99 gives true and 50.00 gives false. BLUETOOTH always gives false.
     */
    public boolean startLocal(double price) {
        return typePayment == StartTypePayment.UNDER_50_LOCAL && price < 50;
    }

    public String getMerchantCode() {
        return merchant;
    }

    public int getSaleCode() {
        return saleCode;
    }

    public StartTypePayment getTypePayment() {
        return typePayment;
    }

    /**
     * Only a copy count of exactly 1 shows a receipt; 0 and 2 both give false.
     */
    public boolean showReceipt() {
        return getCopie() == 1;
    }

    public TypeConnection getTypeConnection() {
        return typeConnection;
    }

    @Override
    public JSONObject getParam() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSO_SALE_CODE, saleCode);
            // When nameAssoced is null, put removes the key rather than storing null. Reading it
            // back with optString's null default then restores null.
            jsonObject.put(JSON_NAME_ASSOCED, nameAssoced);
            // The ordinal is stored here, so reordering the constants of StartTypePayment or
            // TypeConnection would change the meaning of values already saved.
            jsonObject.put(JSON_CONF_START, typePayment.ordinal());
            jsonObject.put(JSO_MERCHANT_CODE, merchant);
            jsonObject.put(JSO_TYPECONN, typeConnection.ordinal());
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        return jsonObject;
    }

    public String getNameAssoced() {
        return nameAssoced;
    }

    public String getClientId() {
        return PRIVATE_CLIENT_ID;
    }
    public String getPrivateSecret() {
        return PRIVATE_SECRET;
    }

    public enum StartTypePayment {
        UNDER_50_LOCAL, BLUETOOTH
    }

    public enum TypeConnection {
        BLUETOOTH, WI_FI
    }

    /**
     * Two configurations match on merchant code and sale code alone; ip, name and the connection
     * settings are ignored.
     */
    public boolean isEquals(AbstractPosCF abstractPosCF) {
        if (abstractPosCF instanceof VivaCf){
            VivaCf vivaCf = (VivaCf) abstractPosCF;
            if (vivaCf.getMerchantCode().equals(getMerchantCode())
                    && vivaCf.getSaleCode() == getSaleCode()){
               return true;
            }
        }
        return false;
    }
}
