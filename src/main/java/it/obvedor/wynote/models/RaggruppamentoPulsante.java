/*
 * An immutable description of a button grouping: its id, description text, template name, display
 * order, background and foreground colours, and a second order value for its products. All fields
 * are final and are set only in the constructor.
 */
package it.obvedor.wynote.models;

public class RaggruppamentoPulsante {
    private final String descrizione;
    private final int id;
    private final int backgroundColor;
    private final String buttonTemplate;
    private final int foregroundColor;
    private final int ordinamento;
    private final int ordinamentoProdotti;

    /**
     * Argument order differs from field order, and several adjacent ints are interchangeable, so
     * swapped values would still compile.
     */
    public RaggruppamentoPulsante(
            int id, String descrizione, String buttonTemplate,
            int ordinamento, int backgroundColor, int foregroundColor, int ordinamentoProdotti) {
        this.id = id;
        this.descrizione = descrizione;
        this.buttonTemplate = buttonTemplate;
        this.ordinamento = ordinamento;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.ordinamentoProdotti = ordinamentoProdotti;
    }

    /**
     * ButtonCattegory treats 0 as "no colour" and substitutes defaults.
     */
    public int getBackgroundColor() { return backgroundColor; }

    public String getButtonTemplate() { return buttonTemplate; }

    public String getDescrizione() { return descrizione; }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public int getId() {
        return id;
    }

    public int getOrdinamento() {
        return ordinamento;
    }

    public int getOrdinamentoProdotti() {
        return ordinamentoProdotti;
    }
}
