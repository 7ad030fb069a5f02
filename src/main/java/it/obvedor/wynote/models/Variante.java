/*
 * Variant record with a fixed id, description, an int negativo flag, an amount and a
 * personalizzata flag. It also has a mutable three-state CheckType that starts as UNCHECK in every
 * instance and changes only through setChecked.
 */
package it.obvedor.wynote.models;

public class Variante {
    public enum CheckType{
        UNCHECK,
        POSITIVE,
        NEGATIVE
    }

    private final int id;
    private final String descrizione;
    private final int negativo;
    private final double importo;
    private final boolean personalizzata;
    /**
     * The only mutable field; all the others are final and fixed at construction.
     */
    private CheckType checked;

    public Variante(String descrizione, int negativo, double importo, boolean personalizzata) {
        this(0,descrizione,negativo,importo,personalizzata);
    }

    public Variante(int id, String descrizione, int negativo, double importo, boolean personalizzata) {
        this.id = id;
        this.descrizione = descrizione;
        this.negativo = negativo;
        this.importo = importo;
        this.personalizzata = personalizzata;
        this.checked = CheckType.UNCHECK;
    }

    public CheckType getChecked() {
        return checked;
    }

    public void setChecked(CheckType checked) {
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public int getNegativo() {
        return negativo;
    }

    public double getImporto() {
        return importo;
    }

    public boolean isPersonalizzata() {
        return personalizzata;
    }
}
