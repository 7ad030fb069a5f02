/*
 * Describes one section of a composed menu: its position, entry limits, label and the
 * SezioneProdotto entries it offers. ItemListaMenuComposizione sorts the chosen products by this
 * section's ordinamento value, and the extra queries pick out the products whose extra amount is
 * above zero. The product list is held by reference, so changes made through getProdotti or
 * setProdotti act on the caller's own list.
 */
package it.obvedor.wynote.models.menu;

import android.os.Build;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class SezioneMenu {

    private long id;
    private long idProd;
    private int ordinamento;
    private int minEntry;
    private int maxEntry;
    private String descrizione;
    private ArrayList<SezioneProdotto> prodotti;
    private OrdinamentoProd ordinamentoProd;
    private int qtaMenu;

    /**
     * Product ordering mode; the constructor rebuilds it from an int by ordinal.
     */
    public enum OrdinamentoProd{
        ALFABETICO,CODICE,INSERIMENTO
    }

    /**
     * Delegates with both id and idProd set to 0.
     */
    public SezioneMenu(int ordinamento, int minEntry, int maxEntry, String descrizione, ArrayList<SezioneProdotto> prodotti, int ordinamentoProd) {
        this(0, 0, ordinamento, minEntry, maxEntry, descrizione, prodotti, ordinamentoProd);
    }

    public SezioneMenu(long sezId, long idProd, int ordinamento, int minEntry, int maxEntry, String descrizione, ArrayList<SezioneProdotto> prodotti, int ordinamentoProd) {
        this.id = sezId;
        this.idProd = idProd;
        this.ordinamento = ordinamento;
        this.minEntry = minEntry;
        this.maxEntry = maxEntry;
        this.descrizione = descrizione;
        this.prodotti = prodotti;
        // ordinamentoProd is an ordinal: 0 gives ALFABETICO, 1 gives CODICE, 2 gives INSERIMENTO,
        // and any other value throws ArrayIndexOutOfBoundsException.
        this.ordinamentoProd = OrdinamentoProd.values()[ordinamentoProd];
        // qtaMenu starts at 1 whatever the arguments; setQtaMenu changes it later.
        this.qtaMenu = 1;
    }

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }

    public long getIdProd() {
        return idProd;
    }
    public void setIdProd(long idProd) {
        this.idProd = idProd;
    }

    public int getOrdinamento() {
        return ordinamento;
    }
    public void setOrdinamento(int ordinamento) {
        this.ordinamento = ordinamento;
    }

    public int getMinEntry() {
        return minEntry;
    }
    public void setMinEntry(int minEntry) {
        this.minEntry = minEntry;
    }

    public int getMaxEntry() {
        return maxEntry;
    }
    public void setMaxEntry(int maxEntry) {
        this.maxEntry = maxEntry;
    }

    public String getDescrizione() {
        return descrizione;
    }
    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    /**
     * Returns true as soon as one product has an extra amount above zero; an empty list gives
     * false.
     */
    public boolean hasExtra(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return prodotti.stream()
                    .anyMatch(p -> p.getExtra() > 0);
        }else {
            for (SezioneProdotto ps : prodotti) {
                if (ps.getExtra() > 0)
                    return true;
            }
            return false;
        }

    }

    /**
     * Returns a new list of the products whose extra amount is above zero, in their stored order.
     */
    public ArrayList<SezioneProdotto> getSezioneExtra(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (ArrayList<SezioneProdotto>) prodotti.stream()
                    .filter(p -> p.getExtra() > 0).collect(Collectors.toList());
        }else {
            ArrayList<SezioneProdotto> extra = new ArrayList<>();

            if(prodotti != null) {
                for (SezioneProdotto ps : prodotti) {
                    if (ps.getExtra() > 0)
                        extra.add(ps);
                }
            }
            return extra;
        }

    }

    public OrdinamentoProd getOrdinamentoProd() {
        return ordinamentoProd;
    }
    public void setOrdinamentoProd(OrdinamentoProd ordinamentoProd) {
        this.ordinamentoProd = ordinamentoProd;
    }

    public ArrayList<SezioneProdotto> getProdotti() {
        return prodotti;
    }
    public void setProdotti(ArrayList<SezioneProdotto> prodotti) {
        this.prodotti = prodotti;
    }
    public int getQtaMenu() {
        return qtaMenu;
    }
    public void setQtaMenu(int qtaMenu) {
        this.qtaMenu = qtaMenu;
    }
}
