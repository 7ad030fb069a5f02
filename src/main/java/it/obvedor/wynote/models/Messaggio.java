/*
 * Holds a saved message's id and text, both fixed at construction; a message built from text alone
 * gets id 0.
 */
package it.obvedor.wynote.models;

/**
 * A saved message for the kitchen printers (tb_messaggi).
 */
public class Messaggio {
    private final int id;
    private final String descrizione;

    public Messaggio(int id, String descrizione) {
        this.id = id;
        this.descrizione = descrizione;
    }

    public Messaggio(String descrizione) {
        this(0, descrizione);
    }

    public String getDescrizione() {
        return descrizione;
    }
}
