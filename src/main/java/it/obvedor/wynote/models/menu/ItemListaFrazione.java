/*
 * Tracks the rows chosen for one fractionable menu entry in a TreeNode, together with the menu's
 * base price, and computes the entry's total and whether it is complete. Every change made through
 * addLista, delete, setLista or emptyAll recomputes the cached highest sale price and the count of
 * fractions added. Changes made directly on the tree returned by getMovimenti skip that refresh.
 * confValore selects the pricing rule. isComplete compares the fractions added with the target set
 * through setFrazione.
 */
package it.obvedor.wynote.models.menu;

import it.brasabex.utilslibrary.Precision;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.utils.TreeNode;

import java.math.BigDecimal;
import java.util.Comparator;

public class ItemListaFrazione {
    private final double prezzoMenu;
    private TreeNode<MovimentoRisto> movimenti;
    private final long idMenu;
    private final long rifMov;
    /**
     * Sum of getFrazionato over the direct child rows of type MR.
     */
    private int frazioniAggiunte;
    /**
     * 0 prices the fraction as the sum of all rows; any other value prices it as the highest sale
     * price plus the non-sale rows.
     */
    private final int confValore;
    private int frazione;
    /**
     * Id of the sale row that supplied maxPrezzo.
     */
    private long idPrezzoMax;
    private double maxPrezzo;

    public ItemListaFrazione(long idMenu, long rifMov, int confValore, double prezzoMenu) {
        this.prezzoMenu = prezzoMenu;
        this.idMenu = idMenu;
        this.confValore = confValore;
        this.frazione = 0;
        this.rifMov = rifMov;
        this.idPrezzoMax = 0;
        this.maxPrezzo = 0;
        this.frazioniAggiunte = 0;
        this.movimenti = new TreeNode<>();
    }

    public double getTotaleMenu() {
        // Rounded half up to two decimals: a menu price of 8.5 plus a fraction total of 3.125
        // gives 11.625, which becomes 11.63.
        return Precision.round(getPrezzoMenu() + getTotaleFrazione(), 2, BigDecimal.ROUND_HALF_UP);
    }

    public double getMaxPrezzo() {
        return maxPrezzo;
    }

    public double getTotaleFrazione() {
        double totale = 0;
        if (confValore == 0) { // sum of all rows
            for (MovimentoRisto movimentoRisto : movimenti.toValueList()) {
                totale += movimentoRisto.getTotale();
            }
        } else { // highest sale price plus the non-sale rows
            // Uses the discounted unit price, not the row total: sale rows priced 4 and 6 plus a
            // non-sale row totalling 1.5 give 7.5.
            totale = maxPrezzo;
            for (MovimentoRisto movimentoRisto : movimenti.toValueList()) {
                if (!movimentoRisto.isRowVendita()) {
                    totale += movimentoRisto.getTotale();
                }
            }
        }
        return totale;
    }

    public void emptyAll() {
        this.movimenti.resetTree(new TreeNode<>());
        this.maxPrezzo = 0;
        updateFrazione();
    }

    public void setFrazione(int frazione) {
        this.frazione = frazione;
    }

    public void calculateMax() {
        // Reset first so that removing the most expensive row lowers the maximum. The strict
        // comparison keeps the first row on ties. idPrezzoMax changes only when a sale row is
        // found.
        maxPrezzo = 0;
        for (MovimentoRisto movimentoRisto : movimenti.toValueList()) {
            if (movimentoRisto.isRowVendita() && this.maxPrezzo < movimentoRisto.getPrezzoScontato()) {
                this.maxPrezzo = movimentoRisto.getPrezzoScontato();
                this.idPrezzoMax = movimentoRisto.getId();
            }
        }
    }

    public int getFrazioniAggiunte() {
        return frazioniAggiunte;
    }

    private long getIdMax() {
        long id = 0;
        for (MovimentoRisto movimentoRisto : movimenti.toValueList()) {
            if (id < movimentoRisto.getId()) {
                id = movimentoRisto.getId();
            }
        }
        // Next free id: ids 101 and 103 give 104, and an empty list with rifMov 100 gives 101.
        return (id == 0) ? (this.rifMov + 1) : (id + 1);
    }

    public void orderLista() {
        // MR rows are keyed by their own id and other rows by their riferimento, so each MR row
        // groups with the rows that refer to it.
        Comparator<MovimentoRisto> comparator = (o1, o2) -> {
            long riferimento1 = (o1.getTipo().equalsIgnoreCase("MR")) ? o1.getId() : o1.getRiferimento();
            long riferimento2 = (o2.getTipo().equalsIgnoreCase("MR")) ? o2.getId() : o2.getRiferimento();
            int compareRiferimento = Long.compare(riferimento1, riferimento2);
            if (compareRiferimento != 0) {
                return compareRiferimento;
            }
            // Within a group, the MR row sorts before its dependent rows.
            int compareTipo = Integer.compare(o1.getTipo().equalsIgnoreCase("MR") ? 0 : 1, o2.getTipo().equalsIgnoreCase("MR") ? 0 : 1);
            if (compareTipo != 0) {
                return compareTipo;
            }
            return 0;
        };
    }

    public void addLista(MovimentoRisto item) {
        this.movimenti.addChild(item);
        calculateMax();
        updateFrazione();
    }

    public TreeNode<MovimentoRisto> getMovimenti() {
        return movimenti;
    }

    /**
     * Only direct children are counted, and only rows of type MR. An empty list also resets the
     * target to 0, so an emptied entry is never complete.
     */
    private void updateFrazione() {
        this.frazioniAggiunte = 0;
        if (movimenti.isEmpty()) {
            this.frazione = 0;
        }
        for (TreeNode<MovimentoRisto> movimentoRisto : movimenti.getChildren()) {
            if (!movimentoRisto.getValue().getTipo().equalsIgnoreCase("MR")) {
                continue;
            }
            this.frazioniAggiunte += movimentoRisto.getValue().getFrazionato();
        }
    }

    public void delete(int index) {
        // After the removal the cached maximum and fraction count are refreshed, just as in
        // addLista.
        this.movimenti.removeNodeByPosition(index);
        calculateMax();
        updateFrazione();
    }

    public void delete(MovimentoRisto riga) {
        // Locates the row by equals and removes it by position.
        delete(this.movimenti.findPositionByFilter(movimento -> movimento.equals(riga)));
    }

    public void setLista(TreeNode<MovimentoRisto> lista) {
        // Stores the given tree without copying it, so later changes made by the caller bypass the
        // refresh.
        this.movimenti = lista;
        calculateMax();
        updateFrazione();
    }

    public double getPrezzoMenu() {
        return prezzoMenu;
    }

    public long getIdMenu() {
        return idMenu;
    }

    public int getFrazione() {
        return frazione;
    }

    public boolean isComplete() {
        // Needs a positive target that is met exactly: a target of 4 with MR rows of 2 and 2 is
        // complete, while 3 or 5 are not.
        return frazione > 0 && frazione == frazioniAggiunte;
    }
}
