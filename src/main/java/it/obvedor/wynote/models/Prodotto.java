/*
 * Holds one catalog product as loaded. Integer flags become booleans when they equal 1, and the
 * other integer settings are kept as given. The price starts at 0 until setPrezzo supplies one.
 * The text colour is decided when it is read: getForegroundColor uses isSimilar to detect a clash
 * with the background and then swaps in black or white.
 */
package it.obvedor.wynote.models;

import android.graphics.Color;

public class Prodotto {
    private final int id, idIva, idCategoria, aPeso, backgroundColor, foregroundColor, ordinamento, menu, idListinoFrazionamento, confPrezzoFrazionamento, tipoCodiciBilancia;
    private final String codice, descrizione, descrizionePulsante;
    private final boolean escludiFiscale, abilitato, escludiPreconto, checkChiusura, turnoImmediato;
    /**
     * Not a constructor argument: it starts at 0 and is set later.
     */
    private double prezzo;
    /**
     * Stays null until setScorta is called.
     */
    private Scorta scorta;

    public final static int WEIGHT_BARCODE = 1, PRICE_BARCODE = 2, PIECE_BARCODE = 3;

    public Prodotto(int id, String codice, String descrizione, String descrizionePulsante, int idIva, int idCategoria, int escludiFiscale, int abilitato, int aPeso, int backgroundColor, int foregroundColor, int ordinamento, int escludiPreconto, int menu, int checkChiusura, int turnoImmediato, int idListinoFrazionamento, int confPrezzoFrazionamento, int tipoCodiciBilancia) {
        this.id = id;
        this.codice = codice;
        this.descrizione = descrizione;
        this.descrizionePulsante = descrizionePulsante;
        this.idIva = idIva;
        this.idCategoria = idCategoria;
        this.escludiFiscale = escludiFiscale == 1;
        this.abilitato = abilitato == 1;
        this.aPeso = aPeso;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.ordinamento = ordinamento;
        this.escludiPreconto = escludiPreconto == 1;
        this.menu = menu;
        this.prezzo = 0;
        this.checkChiusura = checkChiusura == 1;
        this.turnoImmediato = turnoImmediato == 1;
        this.idListinoFrazionamento = idListinoFrazionamento;
        this.confPrezzoFrazionamento = confPrezzoFrazionamento;
        this.tipoCodiciBilancia = tipoCodiciBilancia;
    }

    public int getOrdinamento() {
        return ordinamento;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        if(isSimilar(foregroundColor, backgroundColor)) {
            // Weighs red, green and blue by 0.299, 0.587 and 0.114, the common luma weights, and
            // scales the sum to 0..1. White gives a res of 1, so 1 - res is 0 and the text is
            // black. Pure blue (0, 0, 255) gives about 0.114, so 1 - res is 0.886 and the text is
            // white.
            double res = (Color.red(backgroundColor) * 0.299 + Color.green(backgroundColor) * 0.587 + Color.blue(backgroundColor) * 0.114) / 255;
            return (1 - res < 0.5) ? Color.BLACK : Color.WHITE;
        }
        else return foregroundColor;
    }

    /**
     * Adds up the absolute red, green and blue differences and calls the colours similar when the
     * sum is under 50; alpha is ignored. For (100, 100, 100) against (110, 120, 100), the sum is
     * 10 + 20 + 0 = 30, so they count as similar.
     */
    private static boolean isSimilar(int firstColor, int secondColor) {
        int lower = 50;
        int red0 = Color.red(firstColor);
        int red1 = Color.red(secondColor);
        int blue0 = Color.blue(firstColor);
        int blue1 = Color.blue(secondColor);
        int green0 = Color.green(firstColor);
        int green1 = Color.green(secondColor);

        return Math.abs(red0 - red1) + Math.abs(green0 - green1) + Math.abs(blue0 - blue1) < lower;
    }

    public int getaPeso() {
        return aPeso;
    }

    public int getId() {
        return id;
    }

    public String getCodice() {
        return codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public int getIdIva() {
        return idIva;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public boolean getEscludiFiscale() {
        return escludiFiscale;
    }

    public boolean getAbilitato() {
        return abilitato;
    }

    public boolean getEscludiPreconto() {
        return escludiPreconto;
    }

    public double getPrezzo() {
        return prezzo;
    }

    public void setPrezzo(double prezzo) {
        this.prezzo = prezzo;
    }

    public String getDescrizionePulsante() {
        return descrizionePulsante;
    }

    public int getMenu() {
        return menu;
    }

    public boolean getCheckChiusura() {
        return checkChiusura;
    }

    public boolean getTurnoImmediato() {
        return turnoImmediato;
    }

    public int getIdListinoFrazionamento() {
        return idListinoFrazionamento;
    }

    public int getConfPrezzoFrazionamento() {
        return confPrezzoFrazionamento;
    }

    public Scorta getScorta() {
        return scorta;
    }

    public void setScorta(Scorta scorta) {
        this.scorta = scorta;
    }

    public int getTipoCodiciBilancia() {
        return tipoCodiciBilancia;
    }
}
