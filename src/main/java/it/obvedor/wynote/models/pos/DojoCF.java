/*
 * Configures a Dojo card terminal. It stores the API key, terminal id, TID, status and reseller id
 * that DojoConfiguration exposes. These values are passed in directly or read from saved JSON, and
 * getParam writes them back under the same keys. No address or port applies, so the base fields
 * get "" and 0.
 */
package it.obvedor.wynote.models.pos;

import it.brasabex.eletronicpayment.dojo.models.DojoConfiguration;
import it.obvedor.wynote.models.modelli.ModelloPos;
import it.obvedor.wynote.utils.DebugLogger;

import org.json.JSONObject;

public class DojoCF extends AbstractPosCF implements DojoConfiguration {
    protected static final String JSO_API_KEY="dojo_api_key";
    protected static final String JSO_RESELLER_ID="dojo_reseller_id";
    protected static final String JSO_TERMINAL_ID="dojo_terminal_id";
    protected static final String JSO_TERMINAL_STATUS="dojo_terminal_status";
    protected static final String JSO_TERMINAL_TID="dojo_terminal_tid";
    private final String apiKey;
    private final String terminalId;
    private final String terminalStatus;
    private final String terminalTID;
    private final String reseller;
    public DojoCF(int id, ModelloPos modelloPos, String desc, int copie, int local, String apiKey, String terminalId, String terminalTID, String terminalStatus, String reseller)
    {
        super(id, modelloPos, desc, "", 0, copie, local);
        this.apiKey=apiKey;
        this.terminalId=terminalId;
        this.terminalStatus=terminalStatus;
        this.terminalTID=terminalTID;
        this.reseller=reseller;
    }

    /**
     * Every key is optional. A missing key becomes an empty string instead of raising an error.
     */
    public DojoCF(int id, ModelloPos modelloPos, String desc, int copie, JSONObject jsonObject, int local)
    {
        super(id, modelloPos, desc, "", 0, copie, local);
        apiKey=jsonObject.optString(JSO_API_KEY,"");
        terminalId=jsonObject.optString(JSO_TERMINAL_ID,"");
        terminalStatus=jsonObject.optString(JSO_TERMINAL_STATUS,"");
        terminalTID=jsonObject.optString(JSO_TERMINAL_TID,"");
        reseller=jsonObject.optString(JSO_RESELLER_ID,"");
    }

    @Override
    public String getResellerId()
    {
        return reseller;
    }

    @Override
    public String getApiKey()
    {
        return apiKey;
    }

    @Override
    public String getTerminalId()
    {
        return terminalId;
    }

    public String getTerminalTID() {
        return terminalTID;
    }

    @Override
    public String getTerminalStatus()
    {
        return terminalStatus;
    }

    @Override
    public JSONObject getParam() {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put(JSO_API_KEY,apiKey);
            jsonObject.put(JSO_TERMINAL_ID,terminalId);
            jsonObject.put(JSO_TERMINAL_STATUS,terminalStatus);
            jsonObject.put(JSO_TERMINAL_TID,terminalTID);
            jsonObject.put(JSO_RESELLER_ID,reseller);
        } catch (Exception e) {
            // On a put failure, the exception is logged and a partially filled object is returned.
            DebugLogger.getInstance().writeException(e);
        }
        return jsonObject;
    }
}
