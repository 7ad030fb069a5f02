/*
 * Holds the settings shared by every configured POS terminal: record id, model, label, network
 * address, port, receipt copies and a local flag. Each concrete subclass serialises its own
 * model-specific settings through getParam.
 */
package it.obvedor.wynote.models.pos;

import it.obvedor.wynote.models.modelli.ModelloPos;

import org.json.JSONObject;

public abstract class AbstractPosCF {
    protected ModelloPos modelloPos;
    private String ip;
    private String descrizione;
    private int id;
    private int porta;
    private int copie;
    private boolean isLocal;

    public AbstractPosCF(int id, ModelloPos modelloPos, String descrizione, String ip, int porta, int copie, int local)
    {
        this.modelloPos=modelloPos;
        this.ip=ip;
        this.descrizione=descrizione;
        this.id=id;
        this.porta=porta;
        this.copie=copie;
        // The flag is true only when the stored integer is exactly 1; any other value, such as 0
        // or 2, means not local.
        isLocal = local == 1;
    }

    public boolean isLocal()
    {
        return isLocal;
    }

    public void setDescrizione(String descrizione)
    {
        this.descrizione = descrizione;
    }

    /**
     * Trims on every read, so the stored label keeps any surrounding whitespace.
     */
    public String getDescrizione()
    {
        return descrizione.trim();
    }

    public int getId()
    {
        return id;
    }

    public ModelloPos getModelloPos()
    {
        return modelloPos;
    }

    public void setModelloPos(ModelloPos modelloPos)
    {
        this.modelloPos = modelloPos;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public int getPorta()
    {
        return porta;
    }

    public void setPorta(int porta)
    {
        this.porta = porta;
    }

    public int getCopie()
    {
        return copie;
    }

    public void setCopie(int copie)
    {
        this.copie = copie;
    }

    /**
     * Returns the model-specific settings as JSON; the common fields above are not part of it.
     */
    public abstract JSONObject getParam();
}
