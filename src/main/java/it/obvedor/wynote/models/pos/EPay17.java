/*
 * Configures a terminal that speaks Protocol 17 over the network. It adapts the base address and
 * port to the IConfiguration17 getters and adds a cash-register id and a device id. It also holds
 * a command timeout, which starts at 0 and can be changed at run time.
 */
package it.obvedor.wynote.models.pos;

import it.brasabex.eletronicpayment.protocol17.models.IConfiguration17;
import it.obvedor.wynote.models.modelli.ModelloPos;
import it.obvedor.wynote.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class EPay17 extends AbstractPosCF implements IConfiguration17
{
    public static final String JSO_ID_CASSA="id_cassa";
    public static final String JSO_ID_DEV="id_dev";

    private final String idCassa;
    private final String idDev;
    private int timeout;

    public EPay17(int id, ModelloPos modelloPos, String descrizione, String ip, int porta, int copie, int local, String idCassa, String idDev)
    {
        super(id, modelloPos, descrizione, ip, porta, copie, local);
        this.idCassa=idCassa;
        this.idDev=idDev;
        timeout=0;
    }

    public EPay17(int id, ModelloPos modelloPos, String descrizione, String ip, int porta, int copie, int local, JSONObject jsonObject) throws JSONException
    {
        super(id, modelloPos, descrizione,ip, porta, copie, local);
        idCassa=jsonObject.getString(JSO_ID_CASSA);
        idDev=jsonObject.getString(JSO_ID_DEV);
        timeout=0;
    }

    @Override
    public String getIDcassa()
    {
        return idCassa;
    }

    @Override
    public String getIDdev()
    {
        return idDev;
    }

    @Override
    public String getIPdev()
    {
        return getIp();
    }

    @Override
    public int getPortadev()
    {
        return getPorta();
    }

    @Override
    public void setTimeoutComando(int timeout)
    {
        this.timeout=timeout;
    }

    @Override
    public int getTimeoutComando()
    {
        return timeout;
    }

    @Override
    public JSONObject getParam()
    {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put(JSO_ID_CASSA,idCassa);
            jsonObject.put(JSO_ID_DEV,idDev);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return jsonObject;
    }
}
