/*
 * Holds a price list's id and description, both fixed in the constructor and only read through the
 * getters.
 */
package it.obvedor.wynote.models;

/**
 * A price list (tb_listini).
 */
public class Listino {
    private final int id;
    private final String descrizione;

    public Listino(int id, String descrizione) {
        this.id = id;
        this.descrizione = descrizione;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }
}
