/*
 * Immutable room record holding a description, a cover charge amount, a price list id, an active
 * flag and a cover-handling mode stored as an int. getGestCoperto turns that int into the nested
 * CopertoGest enum, whose methods give a display label and say whether a cover must be asked for.
 */
package it.obvedor.wynote.models;

import java.io.Serializable;

public class Sala  implements Serializable {
    private static final long serialVersionUID = 8511278751527676520L;
    private final int id;
    private final String descrizione;
    private final double coperto;
    private final int idListino;
    /**
     * Ordinal of a CopertoGest constant, so only 0, 1 or 2 map to a value.
     */
    private final int gestCoperto;
    private final int active;

    public enum CopertoGest {
        NOCHIEDERE,
        OBBIGLIATO,
        OPZIONALE;

        public String getDescrizione(){
            // Matches on position, so reordering the constants would change which label each one
            // gets.
            switch (ordinal()){
                case 0:return "Nessuna richiesta";
                case 1:return "Obbligatorio";
                default:return "Opzionale";
            }
        }

        public boolean isRichiede(){
            return equals(OBBIGLIATO) || equals(OPZIONALE);
        }

    }

    public Sala(String descrizione, double coperto, int idListino, int gestCoperto, int active) {
        this(0,descrizione,coperto,idListino,gestCoperto,active);
    }

    public Sala(int id, String descrizione, double coperto, int idListino, int gestCoperto, int active) {
        this.id = id;
        this.descrizione = descrizione;
        this.coperto = coperto;
        this.idListino = idListino;
        this.gestCoperto = gestCoperto;
        this.active = active;
    }

    public CopertoGest getGestCoperto() {
        // An index of 2 gives OPZIONALE; a value outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return CopertoGest.values()[gestCoperto];
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public double getCoperto() {
        return coperto;
    }

    public int getIdListino() {
        return idListino;
    }

    public int getActive() {
        return active;
    }
}
