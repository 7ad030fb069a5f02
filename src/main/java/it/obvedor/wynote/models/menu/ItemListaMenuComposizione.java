/*
 * Holds one ordered menu with its chosen section products, and works out turn numbers, piece
 * counts and price totals from them. A price total adds the base menu price to each product's
 * extra, surcharge and linked movements, and multiplies each of those by the product quantity only
 * for ALLYCANEAT menus. The turn methods read the nTurno of each SezioneProdotto: getMinTurni and
 * getCurrentTurno give the lowest and highest, checkTurno aligns them to the menu's own turn, and
 * moveTurnoApdater shifts them. getAdapterMenu sorts the shared product list in place by section
 * order, so every caller sees and changes that same list. Most queries have a stream branch for
 * API level N and above and a loop branch below it.
 */
package it.obvedor.wynote.models.menu;

import android.os.Build;

import it.obvedor.wynote.evalue.MenuType;
import it.obvedor.wynote.models.MovimentoRisto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Collectors;

public class ItemListaMenuComposizione {

    private double prezzoMenu;
    private final MenuType menuType;
    /**
     * Number of copies of this menu; decrementaQty keeps it at 1 or more, and emptyAll resets it
     * to 1.
     */
    private int qty;
    private long idMenu;
    /**
     * Turn the menu was created with; checkTurno copies it onto the products when they all share
     * one turn.
     */
    private final int nTurno;

    /**
     * Products picked for this menu; getAdapterMenu reorders this list in place.
     */
    private ArrayList<SezioneProdotto> prodotti;


    public ItemListaMenuComposizione(int qty, Long idMenu, double prezzo, MenuType menuType, int turno){
        this.qty = qty;
        this.menuType = menuType;
        this.prezzoMenu = prezzo;
        this.idMenu = idMenu;
        this.prodotti = new ArrayList<>();
        this.nTurno = turno;
    }

    /**
     * True when at least one product sits in a turn other than the lowest. Turns 1,1,2 give true;
     * turns 2,2 or an empty list give false.
     */
    public boolean isTurniDifferent(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return !prodotti.isEmpty() && prodotti.stream().mapToInt(SezioneProdotto::getnTurno).anyMatch(value -> value != getMinTurni());
        }else{
            if(prodotti.isEmpty())
                return false;

            int min = getMinTurni();
            for (SezioneProdotto p : prodotti) {
                if (p.getnTurno() != min) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Lowest product turn, or 1 when there are no products.
     */
    public int getMinTurni(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return prodotti.stream().mapToInt(SezioneProdotto::getnTurno).min().orElse(1);
        }else{
            if(prodotti.isEmpty())
                return 1;

            int min = Integer.MAX_VALUE;

            for (SezioneProdotto p : prodotti) {
                if (p.getnTurno() < min) {
                    min = p.getnTurno();
                }
            }

            if(min == Integer.MAX_VALUE)
                min = 1;
            return min;

        }
    }

    /**
     * Highest product turn, or getMinTurni (which is 1) for an empty list; turns 1,3,2 give 3.
     */
    public int getCurrentTurno() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(!prodotti.isEmpty())
            return prodotti.stream().mapToInt(SezioneProdotto::getnTurno)
                    .max().getAsInt();
            else
                return getMinTurni();
        }else{
            if(prodotti.isEmpty())
                return getMinTurni();

            int max = Integer.MIN_VALUE;

            for (SezioneProdotto p : prodotti) {
                if (p.getnTurno() > max) {
                    max = p.getnTurno();
                }
            }

            if(max == Integer.MIN_VALUE)
                max = getMinTurni();
            return max;

        }
    }

    public int getnTurno() {
        return nTurno;
    }

    /**
     * When the products span several turns, it returns the lowest and changes nothing; otherwise
     * it moves every product onto the menu's nTurno and returns that. Example: products at 2,2
     * with nTurno 1 end at 1,1 and 1 is returned, while products at 1,3 return 1 untouched.
     */
    public int checkTurno(){
        if(isTurniDifferent())
            return getMinTurni();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            prodotti.forEach(p -> p.setnTurno(getnTurno()));
        }else{
            for(SezioneProdotto p : prodotti){
                p.setnTurno(getnTurno());
            }
        }

        return getnTurno();
    }

    // Shifts every product from the given turn onwards one turn later
    public void moveTurnoApdater(int turno) {
        // Goes through getAdapterMenu, so the list is also re-sorted by section order. Example:
        // turno 2 with products at turns 1,2,3 leaves them at 1,3,4.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The matching products are collected into a separate list first and only then
            // changed.
            for(SezioneProdotto p : getAdapterMenu().stream().filter(sp -> sp.getnTurno() >= turno).collect(Collectors.toList())){
                p.setnTurno(p.getnTurno() + 1);
            }
        }else{
            for(SezioneProdotto p : getAdapterMenu()){
                if(p.getnTurno() >= turno)
                    p.setnTurno(p.getnTurno() + 1);
            }
        }
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    /**
     * Counts the menu itself plus one piece per product, for each copy: qty 2 with 3 products
     * gives 2 + 6 = 8.
     */
    public int getTotalePezziMenu(){
        int t = qty;
        t += prodotti.size()*qty;

        return t;
    }

    public int getTotaleProdotti(){
        return prodotti.size();
    }

    public int getPezziMenu() {
        return prodotti.size();
    }

    /**
     * Price of a single copy, since qty is not applied here. Example: base 20, one extra of 3, one
     * surcharge of 1.5 and no movements give 24.5.
     */
    public double getTotaleMenu(){
         return getPrezzoMenu() + getSumExtra() + getSumSovraprezzo() + getTotaleMovimentiAggiuntivi();
    }

    public int getQty() {
        return qty;
    }

    public int incrementaQty() {
        qty++;
        return qty;
    }

    /**
     * Adds up the totals of the movements linked to each product. For ALLYCANEAT, each total is
     * multiplied by that product's quantity, so a 2.0 movement on a product with qty 3 adds 6.0.
     */
    public double getTotaleMovimentiAggiuntivi(){

        double tot = 0.0d;

        for(SezioneProdotto sp : prodotti){
            for(MovimentoRisto m : sp.getMovimentiAssociati()){
                tot += (m.getTotale()*(menuType.equals(MenuType.ALLYCANEAT)?sp.getQty():1));
            }
        }

        return tot;
    }

    /**
     * Never goes below 1: at qty 1 the value is returned unchanged.
     */
    public int decrementaQty() {
        if(qty>1)
            qty--;
        return qty;
    }

    public double getPrezzoMenu() {
        return prezzoMenu;
    }

    public void setPrezzoMenu(double prezzoMenu) {
        this.prezzoMenu = prezzoMenu;
    }

    /**
     * Adds the positive prices of products flagged hasExtra, for which getPrezzo gives the extra
     * amount. getSumSovraprezzo takes the unflagged ones, so each product counts in at most one of
     * the two sums.
     */
    public double getSumExtra(){

        double tot = 0.0d;

        for(SezioneProdotto sp : prodotti){
            if(sp.getPrezzo()>0 && sp.hasExtra())
                tot += (sp.getPrezzo()*(menuType.equals(MenuType.ALLYCANEAT)?sp.getQty():1));
        }

        return tot;
    }

    public void addItem(SezioneProdotto sp) {
        prodotti.add(sp);
    }

    public double getSumSovraprezzo(){

        double tot = 0.0d;

        for(SezioneProdotto sp : prodotti){
            if(sp.getPrezzo()>0 && !sp.hasExtra())
                tot += (sp.getPrezzo()*(menuType.equals(MenuType.ALLYCANEAT)?sp.getQty():1));
        }

        return tot;
    }

    /**
     * Sorts by the section's ordinamento and returns the live list, not a copy. Both sorts are
     * stable, so products of the same section keep their insertion order.
     */
    public ArrayList<SezioneProdotto> getAdapterMenu() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            prodotti.sort(Comparator.comparing(s -> s.getSezione().getOrdinamento()));
        }else{
            Collections.sort(prodotti, (o1, o2) -> Integer.compare(o1.getSezione().getOrdinamento(),o2.getSezione().getOrdinamento()));
        }

        return prodotti;
    }

    public void setProdotti(ArrayList<SezioneProdotto> prodotti) {
        this.prodotti = prodotti;
    }

    public long getIdMenu() {
        return idMenu;
    }

    /**
     * Removes only the products not yet printed, keeps the printed ones, and resets qty to 1.
     */
    public void emptyAll() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            prodotti.removeIf(p -> !p.isStampato());
        }else{
            ArrayList<SezioneProdotto> toRemove = new ArrayList<>();

            if(prodotti!=null) {
                for (SezioneProdotto p : prodotti) {
                    if (!p.isStampato())
                        toRemove.add(p);
                }
                prodotti.removeAll(toRemove);
            }
        }
        qty=1;
    }

    /**
     * Same as emptyAll, but limited to products whose idSezione equals the section's id; qty is
     * left alone.
     */
    public void deleteOnlySezione(SezioneMenu sezioneMenu) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            prodotti.removeIf(p -> p.getIdSezione() == sezioneMenu.getId() && !p.isStampato());
        }else{
            ArrayList<SezioneProdotto> toRemove = new ArrayList<>();

            if(prodotti!=null) {
                for (SezioneProdotto p : prodotti) {
                    if (p.getIdSezione() == sezioneMenu.getId() && !p.isStampato())
                        toRemove.add(p);
                }
                prodotti.removeAll(toRemove);
            }
        }
    }

    public void setIdMenu(long idMenu) {
        this.idMenu = idMenu;
    }

    /**
     * Removes every non-extra entry with the same product id and section id, printed or not; extra
     * entries for that product stay.
     */
    public void deleteSezioneProdotto(SezioneProdotto sezioneProdotto) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            prodotti.removeIf(p -> p.getProdotto().getId()==sezioneProdotto.getProdotto().getId() && p.getIdSezione() == sezioneProdotto.getIdSezione() && !p.hasExtra());
        }else{
            ArrayList<SezioneProdotto> toRemove = new ArrayList<>();

            if(prodotti!=null) {
                for (SezioneProdotto p : prodotti) {
                    if (p.getProdotto().getId() == sezioneProdotto.getProdotto().getId() && p.getIdSezione() == sezioneProdotto.getIdSezione() && !p.hasExtra())
                        toRemove.add(p);
                }
                prodotti.removeAll(toRemove);
            }
        }
    }

    /**
     * Counts the entries with the same product id and section id that are not extras, which are
     * the same entries deleteSezioneProdotto would remove.
     */
    public long howManyForSezioneProdotto(SezioneProdotto sezioneProdotto) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return prodotti.stream().filter(p -> p.getProdotto().getId() == sezioneProdotto.getProdotto().getId() && p.getIdSezione() == sezioneProdotto.getIdSezione() && !p.hasExtra()).count();
        }else{
            long num = 0;

            if(prodotti!=null) {
                for (SezioneProdotto p : prodotti) {
                    if (p.getProdotto().getId() == sezioneProdotto.getProdotto().getId() && p.getIdSezione() == sezioneProdotto.getIdSezione() && !p.hasExtra())
                        num++;
                }
            }

            return num;
        }
    }

    /**
     * Counts the non-extra products of the section; with soloDaStampare true only unprinted ones
     * count, so two printed and one unprinted give 3 or 1.
     */
    public long howManyForSezione(SezioneMenu sezioneMenu, boolean soloDaStampare) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return prodotti.stream().filter(p -> p.getIdSezione() == sezioneMenu.getId() && !p.hasExtra() && (!soloDaStampare || !p.isStampato())).count();
        }else{
            long num = 0;

            if(prodotti!=null) {
                for (SezioneProdotto p : prodotti) {
                    if (p.getIdSezione() == sezioneMenu.getId() && !p.hasExtra() && (!soloDaStampare || !p.isStampato()))
                        num++;
                }
            }

            return num;
        }
    }
}
