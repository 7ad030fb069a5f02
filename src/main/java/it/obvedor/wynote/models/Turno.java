package it.obvedor.wynote.models;

/**
 * A course of a table's order: its number and the label shown for it.
 */
public class Turno {
    private final int id;
    private final String descrizione;

    public Turno(int id, String descrizione) {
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
