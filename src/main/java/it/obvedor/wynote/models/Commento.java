/*
 * Comment entry with a fixed id, text and personalizzato flag and a mutable checked flag. The two
 * shorter constructors delegate to the four-argument one, so new Commento("x") gives id 0,
 * unchecked and not personalizzato.
 */
package it.obvedor.wynote.models;

public class Commento {

    private final int id;
    private final String descrizione;
    private boolean checked;
    private final boolean personalizzato;

    public Commento(String descrizione) {
        this(0,descrizione,false,false);
    }

    public Commento(int id, String descrizione,boolean personalizzato) {
        this(id,descrizione,false,personalizzato);
    }

    public Commento(int id, String descrizione, boolean checked, boolean personalizzato) {
        this.id = id;
        this.descrizione = descrizione;
        this.checked = checked;
        this.personalizzato = personalizzato;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * checked is the only field that can change after construction.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isPersonalizzato() {
        return personalizzato;
    }

}
