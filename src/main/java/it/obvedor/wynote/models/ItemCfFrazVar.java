/*
 * Immutable group of four ints, confVariante, confArrondamento, frazionato and frazionamento,
 * stored exactly as passed and exposed through one getter each, with no validation or conversion.
 */
package it.obvedor.wynote.models;

public class ItemCfFrazVar {
        private final int confVariante;
        private final int confArrondamento;
        private final int frazionato;
        private final int frazionamento;

    /**
     * All four arguments are positional ints, so swapping two of them compiles and silently
     * misassigns the values.
     */
    public ItemCfFrazVar(int confVariante, int confArrondamento, int frazionato, int frazionamento) {
        this.confVariante = confVariante;
        this.confArrondamento = confArrondamento;
        this.frazionato = frazionato;
        this.frazionamento = frazionamento;

    }

    public int getConfVariante() {
        return confVariante;
    }

    public int getConfArrondamento() {
        return confArrondamento;
    }

    public int getFrazionato() {
        return frazionato;
    }

    public int getFrazionamento() {
        return frazionamento;
    }
}
