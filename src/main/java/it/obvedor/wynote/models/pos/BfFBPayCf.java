/*
 * Configures the Fabrick-based Buffetti software POS. It supplies the credentials and logging
 * hooks required by IFabrickProtocol, and builds the deep link that starts a payment. The API key
 * and auth code are encrypted with CipherController when saved through getParam. They are
 * decrypted when loaded from JSON, so the fields always hold plain values. The jwt must be set
 * with setJwt before getUri is called.
 */
package it.obvedor.wynote.models.pos;

import android.content.Context;
import android.net.Uri;

import it.brasabex.eletronicpayment.fabrick.IFabrickProtocol;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.Utils;
import it.brasabex.utilslibrary.interfaces.LogDebug;
import it.obvedor.wynote.controller.CipherController;
import it.obvedor.wynote.logger.FabrickLogger;
import it.obvedor.wynote.models.modelli.ModelloPos;
import it.obvedor.wynote.utils.DebugLogger;

import org.json.JSONObject;

public class BfFBPayCf extends SoftPosCF implements IFabrickProtocol
{
    protected static final String JSO_API_KEY="api_key";
    protected static final String JSO_AUTH_CODE="auth_code";

    protected final String apiKey, authCode;
    protected final Context mContext;
    protected String jwt;
    public BfFBPayCf(Context context,
                 int id,
                 ModelloPos modelloPos,
                 String descrizione,
                 String ip,
                 int copie,
                 int local,
                 JSONObject jsonObject)
    {
        // The saved JSON is decrypted key by key. A missing key is passed to decryptGCM as an
        // empty string.
        super(id, modelloPos, descrizione, ip, copie, TypeSoftPos.BF_PAY_FB, local, jsonObject);
        apiKey=CipherController.decryptGCM(jsonObject.optString(JSO_API_KEY,""), context);
        authCode=CipherController.decryptGCM(jsonObject.optString(JSO_AUTH_CODE,""), context);
        mContext = context;
    }

    /**
     * This constructor takes credentials that are already plain, so nothing is decrypted, and the
     * address is left empty.
     */
    public BfFBPayCf(Context context,
                 int id,
                 ModelloPos modelloPos,
                 String descrizione,
                 int copie,
                 int local,
                 String apiKey,
                 String authCode)
    {
        super(id, modelloPos, descrizione, copie, local, TypeSoftPos.BF_PAY_FB);
        this.apiKey=apiKey;
        mContext = context;
        this.authCode=authCode;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    @Override
    public JSONObject getParam()
    {
        // Builds on the base JSON object and adds the two credentials under the same keys the JSON
        // constructor reads back.
        JSONObject jsonObject=super.getParam();
        try{
            jsonObject.put(JSO_API_KEY, CipherController.encryptGCM(apiKey, mContext));
            jsonObject.put(JSO_AUTH_CODE, CipherController.encryptGCM(authCode, mContext));
        }catch (Exception e)
        {
            // If encryption fails, the exception is logged and the object is returned without the
            // failed entries.
            DebugLogger.getInstance().writeException(e);
        }
        return jsonObject;
    }

    @Override
    public String getUri(Context context, CallerID callerID, double amount, int shopTransactionId)
    {
        return new Uri.Builder()
                .scheme("fabrickpos")
                .authority("payment")
                .appendQueryParameter("jwt", jwt)
                .appendQueryParameter("callerId", callerID.getCallerID())
                .appendQueryParameter("amount", String.valueOf(Math.round(amount * 100)))
                .appendQueryParameter("shopTransactionId", String.valueOf(shopTransactionId))
                .build()
                .toString();
    }

    @Override
    public String getApiKey()
    {
        return apiKey;
    }

    @Override
    public String getDeviceId()
    {
        return Utils.getDeviceId(mContext);
    }

    @Override
    public String getAuthCode()
    {
        return authCode;
    }

    @Override
    public LogDebug getDebugLogger()
    {
        return DebugLogger.getInstance();
    }

    @Override
    public LoggerDefault writeLogger()
    {
        return FabrickLogger.getInstance(mContext);
    }

    @Override
    public boolean isDebug()
    {
        return false;
    }
}
