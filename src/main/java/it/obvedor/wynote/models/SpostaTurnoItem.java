/*
 * Immutable pair carrying a selected turn number and a boolean spostaSlitta flag, both set only
 * through the constructor.
 */
package it.obvedor.wynote.models;

public class SpostaTurnoItem {

    private final int selectedTurno;
    private final boolean spostaSlitta;

    public SpostaTurnoItem(int selectedTurno, boolean spostaSlitta) {
        this.selectedTurno = selectedTurno;
        this.spostaSlitta = spostaSlitta;
    }

    public int getSelectedTurno() {
        return selectedTurno;
    }

    public boolean isSpostaSlitta() {
        return spostaSlitta;
    }
}
