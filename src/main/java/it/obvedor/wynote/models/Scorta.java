/*
 * Mutable stock record for a product: current quantity, minimum threshold, a warning flag and a
 * second quantity, scortaTmp. scortaTmp starts equal to the stock but afterwards changes only
 * through setScortaTmp. incrementScorta and decrementScorta adjust the stock alone, and the getStr
 * methods render each quantity as text.
 */
package it.obvedor.wynote.models;

import java.math.BigDecimal;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

public class Scorta {

    private int idScorta;
    private Prodotto prodotto;
    private double scorta;
    private double scortaTmp;
    private double scortaMinima;
    private int avvisa;

    /**
     * Leaves prodotto null until setProdotto is called.
     */
    public Scorta(int idScorta, double scorta, double scortaMinima, int avvisa) {
        this(idScorta,null,scorta,scortaMinima,avvisa);

    }

    public Scorta(int idScorta, Prodotto prodotto, double scorta, double scortaMinima, int avvisa) {
        this.idScorta = idScorta;
        this.prodotto = prodotto;
        this.scorta = scorta;
        this.scortaTmp = scorta;
        this.scortaMinima = scortaMinima;
        this.avvisa = avvisa;
    }

    public int getIdScorta() {
        return idScorta;
    }

    public void setIdScorta(int idScorta) {
        this.idScorta = idScorta;
    }

    public Prodotto getProdotto() {
        return prodotto;
    }

    public void setProdotto(Prodotto prodotto) {
        this.prodotto = prodotto;
    }

    public double getScorta() {
        return scorta;
    }

    public void setScorta(double scorta) {
        this.scorta = scorta;
    }

    /**
     * Stores the stock minus the given quantity, rounded half-up to three decimals, and leaves
     * scorta unchanged. With scorta 10, quantita 2.5 gives 7.5, and a later call with 1 gives 9,
     * not 6.5, because each call starts again from scorta.
     */
    public void setScortaTmp(double quantita) {
        this.scortaTmp = Precision.round(this.scorta - quantita, 3, BigDecimal.ROUND_HALF_UP);
    }

    public double getScortaTmp() {
        return scortaTmp;
    }

    public double getScortaMinima() {
        return scortaMinima;
    }

    public void setScortaMinima(double scortaMinima) {
        this.scortaMinima = scortaMinima;
    }

    public int getAvvisa() {
        return avvisa;
    }

    public void setAvvisa(int avvisa) {
        this.avvisa = avvisa;
    }

    public void incrementScorta(double quantita) {
        this.scorta += quantita;
    }

    public void decrementScorta(double quantita) {
        this.scorta -= quantita;
    }

    /**
     * A whole value such as 4.0 prints as "4"; any other value goes to Utils.threeDecimalFormat.
     * The two getStr methods below apply the same rule to their own field.
     */
    public String getStrScorta() {
        if (getScorta()%1 == 0) {
            return String.valueOf((int) getScorta());
        }
        return Utils.threeDecimalFormat(getScorta());
    }

    public String getStrScortaMinima() {
        if (getScortaMinima()%1 == 0) {
            return String.valueOf((int) getScortaMinima());
        }
        return Utils.threeDecimalFormat(getScortaMinima());
    }

    public String getStrScortaTmp() {
        if (scortaTmp%1 == 0) {
            return String.valueOf((int) scortaTmp);
        }
        return Utils.threeDecimalFormat(scortaTmp);
    }

}
