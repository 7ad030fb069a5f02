/*
 * Enumerates the selectable POS terminal models, each with a numeric id, a display label and a
 * flag for whether it supports a closing step. The static helpers map between constants, ids and
 * labels, and build label lists for display. Lookups by id or label fall back to NESSUNO when
 * nothing matches.
 */
package it.obvedor.wynote.models.modelli;

import java.util.ArrayList;

public enum ModelloPos implements ModelloBase
{
    /**
     * NESSUNO is the only constant with id 0, which isConfigured treats as "no terminal".
     */
    NESSUNO(0,"Non utilizzare",false),
    PROTOCOLLO_17(1,"Protocollo 17",true),
    SUMUP_SOLO(2,"SumUp Solo",false),
    ARGENTEA_LANE3000(3,"Igenico Lane 3000",true),
    VIVA(4,"VIVA Wallet",false),
    BF_PAY(5,"Softpos Buffetti",false),
    DOJO(6,"Dojo",false),;

    private final int id;
    private final String desc;
    private final boolean haveChiusura;

    ModelloPos(int id, String desc, boolean haveChiusura)
    {
        this.id=id;
        this.desc=desc;
        this.haveChiusura=haveChiusura;
    }

    public boolean isConfigured()
    {
        return id!=0;
    }

    @Override
    public int getId()
    {
        return id;
    }

    @Override
    public String getDescrizione()
    {
        return desc;
    }

    /**
     * True only for PROTOCOLLO_17 and ARGENTEA_LANE3000.
     */
    public boolean haveChiusura()
    {
        return haveChiusura;
    }

    /**
     * Returns all seven labels in declaration order.
     */
    public static ArrayList<String> valuesString()
    {
        ArrayList<String> list=new ArrayList<>();
        for(int i = 0; i< values().length; i++)
        {
            list.add(values()[i].getDescrizione());
        }
        return list;
    }

    /**
     * Five models are filtered out, so the result is ["Protocollo 17", "Dojo"].
     */
    public static ArrayList<String> valuesToShow()
    {
        ArrayList<String> list=new ArrayList<>();
        for(int i = 0; i< values().length; i++)
        {
            if(values()[i].id != SUMUP_SOLO.getId() &&
                    values()[i].id != NESSUNO.getId() &&
                    values()[i].id != VIVA.getId() &&
                    values()[i].id != ARGENTEA_LANE3000.getId() &&
                    values()[i].id != BF_PAY.getId()
            )
                list.add(values()[i].getDescrizione());
        }
        return list;
    }

    /**
     * Matching is exact and case-sensitive on the label; a null or unknown label yields NESSUNO.
     */
    public static ModelloPos fromName(String descrizione)
    {
        for(ModelloPos el: values())
        {
            if(el.getDescrizione().equals(descrizione))
                return el;
        }
        return NESSUNO;
    }

    public static ModelloPos fromId(int id)
    {
        for(ModelloPos el: values())
        {
            if(el.getId()==id)
                return el;
        }
        return NESSUNO;
    }

    /**
     * Only VIVA and BF_PAY count as software POS.
     */
    public boolean isSoftPos()
    {
        return this == VIVA || this == BF_PAY;
    }

    /**
     * Every model reports port 0.
     */
    @Override
    public int getPorta()
    {
        return 0;
    }
}
