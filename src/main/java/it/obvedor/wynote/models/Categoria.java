/*
 * Read-only category record holding an id, a text, a button template, ordering values and two
 * colours stored as ints, plus a factory for a fixed entry whose id is ID_PREFERITI.
 */
package it.obvedor.wynote.models;

public class Categoria {

    /**
     * Negative id given to the getPreferiti entry; code can recognise that entry by comparing
     * getId() with this constant.
     */
    public static final int ID_PREFERITI = -12;

    private final int id;
    private final String descrizione;
    private final String buttonTemplate;
    private final int ordinamento;
    private final int backgroundColor;
    private final int foregroundColor;
    private final int ordinamentoProdotti;
    private final int idPadre;

    public Categoria(int id, String descrizione, String buttonTemplate, int ordinamento,int backgroundColor, int foregroundColor, int ordinamentoProdotti, int idPadre) {
        this.id = id;
        this.descrizione = descrizione;
        this.buttonTemplate = buttonTemplate;
        this.ordinamento = ordinamento;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.ordinamentoProdotti = ordinamentoProdotti;
        this.idPadre = idPadre;
    }

    public int getOrdinamentoProdotti() {
        return ordinamentoProdotti;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getButtonTemplate() {
        return buttonTemplate;
    }

    public int getOrdinamento() {
        return ordinamento;
    }

    /**
     * Builds a new instance on each call, with both descrizione and buttonTemplate set to
     * "PREFERITI" and every numeric field set to 0. Because equals is not overridden, compare two
     * results by getId rather than by reference.
     */
    public static Categoria getPreferiti() {
        return new Categoria(ID_PREFERITI,"PREFERITI","PREFERITI",0,0,0,0,0);

    }
}
