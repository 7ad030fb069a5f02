/*
 * Holds a POS configuration that adds a router address and port, a rupp string and a second copy
 * count to the shared AbstractPosCF fields. It also moves these extra values to and from a
 * JSONObject. One constructor takes the values directly; the other reads them from JSON under the
 * JSO_ keys. getParam writes them back under the same keys, so a saved configuration reads back
 * unchanged. isEquals treats two configurations as the same device when their router address,
 * router port and base ip match.
 */
package it.obvedor.wynote.models.pos;

import it.obvedor.wynote.models.modelli.ModelloPos;
import it.obvedor.wynote.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ArgenteaCF extends AbstractPosCF {

    public final static String JSO_IP_ROUTER = "ip_router";
    public final static String JSO_PORTA_ROUTER = "porta_router";
    public final static String JSO_RUPP = "rupp";
    public final static String JSO_COPIE_SATIS = "copie_satis";
    private final String ipRouter;
    private final int portaRouter;
    private final String rupp;
    private final int copieSatispay;

    public ArgenteaCF(int id, ModelloPos modello, String ip, String nome,
                      int tipoConnessione, int copie, String ipRouter, int portaRouter,
                      String rupp, int copieSatispay) {
        // The base constructor takes the name before the ip, so the two are passed in swapped
        // order here. The last base argument is always 0 for this type.
        super(id, modello, nome, ip, tipoConnessione, copie, 0);
        this.ipRouter = ipRouter;
        this.portaRouter = portaRouter;
        this.rupp = rupp;
        this.copieSatispay = copieSatispay;
    }

    /**
     * All four keys are required: getString and getInt throw JSONException when a key is missing
     * or cannot be converted. For example, a JSON with no porta_router fails the whole
     * construction.
     */
    public ArgenteaCF(int id, ModelloPos modello, String ip, String nome, int tipoConnessione,
                      int copie, JSONObject jsonObject) throws JSONException {
        super(id, modello, nome, ip, tipoConnessione, copie, 0);
        this.ipRouter = jsonObject.getString(JSO_IP_ROUTER);
        this.portaRouter = jsonObject.getInt(JSO_PORTA_ROUTER);
        this.rupp = jsonObject.getString(JSO_RUPP);
        this.copieSatispay = jsonObject.getInt(JSO_COPIE_SATIS);

    }

    public String getIpRouter() {
        return ipRouter;
    }

    public int getPortaRouter() {
        return portaRouter;
    }

    public String getRupp() {
        return rupp;
    }

    public int getCopieSatispay() {
        return copieSatispay;
    }

    /**
     * Only the four extra values are written; the base fields are not. A failure in put is logged,
     * and whatever was added before it is still returned.
     */
    @Override
    public JSONObject getParam() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSO_IP_ROUTER, ipRouter);
            jsonObject.put(JSO_PORTA_ROUTER, portaRouter);
            jsonObject.put(JSO_RUPP, rupp);
            jsonObject.put(JSO_COPIE_SATIS, copieSatispay);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        return jsonObject;
    }

    /**
     * rupp and the copy counts play no part in the match. A null argument or any other subclass
     * returns false, because instanceof is false for both.
     */
    public boolean isEquals(AbstractPosCF abstractPosCF) {
        if (abstractPosCF instanceof ArgenteaCF) {
            ArgenteaCF argenteaCF = (ArgenteaCF) abstractPosCF;
            if (argenteaCF.getIpRouter().equals(getIpRouter())
                    && argenteaCF.getPortaRouter() == getPortaRouter()
                    && abstractPosCF.getIp().equals(getIp())) {
                return true;
            }
        }
        return false;
    }
}
