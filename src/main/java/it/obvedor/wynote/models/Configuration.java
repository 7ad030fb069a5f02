/*
 * Immutable settings snapshot built from integer and string columns. The constructor turns the
 * flag arguments into booleans with an == 1 test and keeps typeOfUpdate, typeDescrizionePulsante,
 * confVariantiFrazio and confFrazionArrotondamento as raw ints, alongside three strings. Getters
 * return the stored values unchanged, and there are no setters.
 */
package it.obvedor.wynote.models;

public class Configuration {

    private final int typeOfUpdate;
    private final boolean contoRomana;
    private final String descrizioneCoperto;
    private final int typeDescrizionePulsante;
    private final String descUscitaImmediata;
    private final boolean visPreferiti;
    private final boolean stampaImportoZero;
    private final boolean raggruppaMovimenti;
    private final boolean turnoComanda;
    private final int confVariantiFrazio;
    private final boolean showAutoVarianti;
    private final int confFrazionArrotondamento;
    private final String pIva;




    /**
     * The argument order differs from the field order: visPreferiti comes before
     * descUscitaImmediata, and confFrazionArrotondamento precedes showAutoVarianti. Positional
     * callers must follow this signature, because swapping two adjacent int arguments compiles and
     * silently misassigns them.
     */
    public Configuration( int typeOfUpdate,int contoRomana, String descrizioneCoperto,int typeDescrizionePulsante, int visPreferiti, int stampaImportoZero, int raggruppaMovimenti, String descUscitaImmediata, int turnoComanda, int confVariantiFrazio, int confFrazionArrotondamento, int showAutoVarianti, String pIva) {

        this.typeOfUpdate = typeOfUpdate;
        // Only the value 1 yields true; 0, 2 or any other int yields false, for contoRomana and
        // for every other flag below.
        this.contoRomana = contoRomana == 1;
        this.descrizioneCoperto = descrizioneCoperto;
        this.typeDescrizionePulsante = typeDescrizionePulsante;
        this.descUscitaImmediata = descUscitaImmediata;
        this.visPreferiti = visPreferiti == 1;
        this.stampaImportoZero = stampaImportoZero == 1;
        this.raggruppaMovimenti = raggruppaMovimenti == 1;
        this.turnoComanda = turnoComanda == 1;
        this.confVariantiFrazio = confVariantiFrazio;
        this.showAutoVarianti = showAutoVarianti == 1;
        this.confFrazionArrotondamento = confFrazionArrotondamento;
        this.pIva = pIva;
    }

    public int getTypeOfUpdate() {
        return typeOfUpdate;
    }

    public boolean getContoRomana() {
        return contoRomana;
    }

    public String getDescrizioneCoperto() {
        return descrizioneCoperto;
    }


    public int getTypeDescrizionePulsante() {
        return typeDescrizionePulsante;
    }


    public boolean getVisPreferiti() {
        return visPreferiti;
    }

    public boolean isStampaImportoZero() {
        return stampaImportoZero;
    }

    public String getDescUscitaImmediata() {
        return descUscitaImmediata;
    }

    public boolean isRaggruppaMovimenti() {
        return raggruppaMovimenti;
    }

    public boolean isTurnoComanda() {
        return turnoComanda;
    }

    public int getConfVariantiFrazio() {
        return confVariantiFrazio;
    }

    public int getConfFrazionArrotondamento() {
        return confFrazionArrotondamento;
    }

    public boolean isShowAutoVarianti() {
        return showAutoVarianti;
    }

    /**
     * Returns pIva exactly as passed, with no trimming or validation.
     */
    public String getpIva() {
        return pIva;
    }
}
