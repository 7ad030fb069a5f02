/*
 * Table record holding fixed identity fields, a list of turn advances, a list of Conto bills and a
 * reference to the currently selected bill. The selection starts at the first bill and changes
 * only through updateConto. getDescrizione and getStatoTavolo read either that bill or the whole
 * list, depending on how many bills exist. getJsonAvanzaTurni exports the turn advances as JSON
 * tagged with this table's id.
 */
package it.obvedor.wynote.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tavolo implements Serializable {
    private static final long serialVersionUID = -4554699563792286149L;

    /**
     * State codes compared with Conto.getStato(); getStatoTavolo returns them unchanged when there
     * is a single bill.
     */
    public static final int LIBERO = 0;
    public static final int OCCUPATO = 1;
    public static final int PRECONTO = 2;
    public static final int CONTO = 3;
    public static final int PRENOTATO = 4;
    public static final int OCCUPATO_NON_INVIATA = 5;
    public static final int USCITA = 6;

    private final int id;
    private final String descrizioneTavolo;
    private final int idSala;
    private final int idUnitoSorgente;
    private final int idUnitoDestinatario;
    private final int ordinamento;
    private ArrayList<AvanzaTurnoTavolo> avanzaTurni;
    private final int active;

    private ArrayList<Conto> conti;

    private Conto currentConto;

    public Tavolo(String descrizioneTavolo, int idSala, int idUnitoSorgente, int idUnitoDestinatario,
                  int ordinamento, ArrayList<AvanzaTurnoTavolo> avanzaTurni, int active, ArrayList<Conto> conti) {
        this(0,descrizioneTavolo,idSala,idUnitoSorgente,idUnitoDestinatario,ordinamento, avanzaTurni, active, conti);
    }

    public Tavolo(int id, String descrizioneTavolo, int idSala, int idUnitoSorgente,
                  int idUnitoDestinatario, int ordinamento, ArrayList<AvanzaTurnoTavolo> avanzaTurni,
                  int active, ArrayList<Conto> conti) {
        this.id = id;
        this.descrizioneTavolo = descrizioneTavolo;
        this.idSala = idSala;
        this.idUnitoSorgente = idUnitoSorgente;
        this.idUnitoDestinatario = idUnitoDestinatario;
        this.ordinamento = ordinamento;
        this.avanzaTurni = avanzaTurni;
        this.active = active;
        this.conti = conti;
        // conti must hold at least one bill: an empty list throws IndexOutOfBoundsException and a
        // null list throws NullPointerException.
        this.currentConto = conti.get(0);
    }

    public ArrayList<AvanzaTurnoTavolo> getAvanzaTurni() {
        return avanzaTurni;
    }

    /**
     * Builds one object per turn advance with keys IdTavolo, NConto and NTurno; an empty list
     * gives an empty array.
     */
    public JSONArray getJsonAvanzaTurni() throws JSONException {
        JSONArray array = new JSONArray();
        for (AvanzaTurnoTavolo att: getAvanzaTurni()) {
            JSONObject obj = new JSONObject();
            obj.put("IdTavolo", getId());
            obj.put("NConto", att.getnConto());
            obj.put("NTurno", att.getTurno());
            array.put(obj);
        }
        return array;
    }

    public void setAvanzaTurni(ArrayList<AvanzaTurnoTavolo> avanzaTurni) {
        this.avanzaTurni = avanzaTurni;
    }

    public int getIdUnitoSorgente() {
        return idUnitoSorgente;
    }

    public int getIdUnitoDestinatario() {
        return idUnitoDestinatario;
    }

    public int getIdSala() {
        return idSala;
    }

    public int getId() {
        return id;
    }

    public int getActive() {
        return active;
    }

    public String getDescrizioneOriginale() {
        return descrizioneTavolo;
    }

    public String getDescrizione() {
        // With exactly one bill whose upper-cased description lacks "CONTO", that upper-cased
        // description replaces the table's own. "Terrazza" becomes "TERRAZZA", while "Conto 1", or
        // two bills, give descrizioneTavolo.
        if (numConti() == 1 && !currentConto.getDescrizione().toUpperCase().contains("CONTO")) {
            return currentConto.getDescrizione().toUpperCase();
        }
        return descrizioneTavolo;
    }

    public int getOrdinamento() {
        return ordinamento;
    }

    public int getCurrentContoStato() {
        return getCurrentConto().getStato();
    }

    public int getStatoTavolo() {
        // With several bills the detailed state is collapsed: any bill not LIBERO, even one in
        // PRECONTO or CONTO, makes the result OCCUPATO.
        if (numConti() == 1) {
            return getCurrentContoStato();
        }
        for (Conto c: getConti()) {
            if (c.getStato() != LIBERO) {
                return OCCUPATO;
            }
        }
        return LIBERO;
    }

    public void updateConto(int num) {
        // num is 1-based: 1 selects the first bill; 0 or a number above numConti() throws
        // IndexOutOfBoundsException.
        currentConto = conti.get(num-1);
    }

    public Conto getCurrentConto() {
        return currentConto;
    }

    public int getCurrentNumConto() {
        // Returns the number the bill itself carries, not its position in conti.
        return currentConto.getConto();
    }

    public ArrayList<Conto> getConti() {
        return conti;
    }

    public Conto getConto(int num) {
        return conti.get(num-1);
    }

    public int numConti() {
        return getConti().size();
    }

    /**
     * Does not move currentConto, which keeps referring to the previously selected bill until
     * updateConto is called.
     */
    public void setConti(ArrayList<Conto> conti) {
        this.conti = conti;
    }

}
