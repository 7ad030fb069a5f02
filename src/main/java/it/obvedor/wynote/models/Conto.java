/*
 * Mutable, serializable record of a conto number linked to a tavolo id, with a client id, an int
 * stato, a description and a mutex flag; getDescrizioneBreve picks a short label from the
 * description.
 */
package it.obvedor.wynote.models;

import java.io.Serializable;

public class Conto implements Serializable{



    private static final long serialVersionUID = -7039124546998770546L;
    /**
     * Plain boolean with a getter and setter that starts false; nothing here synchronizes on it or
     * checks it.
     */
    private boolean mutex;

    private int conto;
    private long idTavolo;
    private long idCliente;
    private int stato;
    private String descrizione;



    public Conto (int conto, long idTavolo,String descrizione, int stato) {
        this.conto = conto;
        this.idTavolo = idTavolo;
        // idCliente always starts at 0 and changes only through setIdCliente.
        this.idCliente = 0;
        this.stato = stato;
        this.descrizione = descrizione;
    }

    public int getStato() {
        return stato;
    }

    public void setStato(int stato) {
        this.stato = stato;
    }

    public boolean isMutex() {
        return mutex;
    }
    public void setMutex(boolean mutex) {
        this.mutex = mutex;
    }
    public int getConto() {
        return conto;
    }
    public void setConto(int conto) {
        this.conto = conto;
    }
    public long getIdTavolo() {
        return idTavolo;
    }
    public void setIdTavolo(long idTavolo) {
        this.idTavolo = idTavolo;
    }
    public long getIdCliente() {
        return idCliente;
    }
    public void setIdCliente(long idCliente) {
        this.idCliente = idCliente;
    }

    public String getDescrizione() {
        return descrizione;
    }
    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    /**
     * Case-insensitive test: "Conto 3" with conto 3 yields "C: 3", and "Tavolo 5" is returned
     * whole. descrizione must be non-null, since toUpperCase is called on it.
     */
    public String getDescrizioneBreve(){
        if(this.descrizione.toUpperCase().contains("CONTO")) return "C: "+getConto();
        else
        return getDescrizione();

    }


}
