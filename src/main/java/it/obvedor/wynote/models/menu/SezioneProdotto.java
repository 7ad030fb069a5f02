/*
 * Links one product to a menu section and carries the state of that choice: surcharge and extra
 * amounts, quantity, printed flag, turn and linked movements. The hasExtra flag decides which
 * amount getPrezzo returns, and ItemListaMenuComposizione builds its totals from that price, qty
 * and the movements.
 */
package it.obvedor.wynote.models.menu;

import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.models.Prodotto;

import java.util.ArrayList;

public class SezioneProdotto {

    public final static int TIPO_SOVRAPREZZO = 0;
    public final static int TIPO_EXTRA = 1;

    private Prodotto prodotto;
    private SezioneMenu sezione;
    private long idSezione;
    private long idVenbanRow;
    private double extra;
    private double sovraprezzo;
    /**
     * Neither constructor sets this flag, so it starts false and getPrezzo returns the surcharge
     * until setHasExtra(true) is called.
     */
    private boolean hasExtra;
    private boolean checked;
    /**
     * Multiplier for price and movements in ALLYCANEAT menus; starts at 1.
     */
    private double qty;
    private boolean stampato;
    private final ArrayList<MovimentoRisto> movimentiAssociati;
    private int nTurno;

    public SezioneProdotto(Prodotto prodotto, SezioneMenu sezione, double sovraprezzo, double extra, int nTurno) {
        this.prodotto = prodotto;
        this.sovraprezzo = sovraprezzo;
        this.sezione = sezione;
        // idSezione is copied here once, and is 0 when there is no section; a later setSezione
        // call does not update it.
        this.idSezione = sezione!=null?sezione.getId():0;
        this.extra = extra;
        this.qty = 1;
        this.stampato = false;
        this.movimentiAssociati = new ArrayList<>();
        this.nTurno = nTurno;
    }

    /**
     * Copies only the product, the section and both amounts. The copy starts with qty 1,
     * unprinted, unchecked, without the hasExtra flag, with no movements and in the given turn.
     */
    public SezioneProdotto(SezioneProdotto sp, int nTurno) {
        this(sp.prodotto, sp.sezione, sp.sovraprezzo, sp.extra, nTurno);
    }

    public double getExtra() {
        return extra;
    }

    public Prodotto getProdotto() {
        return prodotto;
    }

    public boolean hasExtra() {
        return hasExtra;
    }

    public void setHasExtra(boolean hasExtra) {
        this.hasExtra = hasExtra;
    }

    public long getIdSezione() {
        return idSezione;
    }

    public void setIdSezione(long idSezione) {
        this.idSezione = idSezione;
    }

    public long getIdVenbanRow() {
        return idVenbanRow;
    }

    public void setIdVenbanRow(long idVenbanRow) {
        this.idVenbanRow = idVenbanRow;
    }

    public SezioneMenu getSezione() {
        return sezione;
    }

    public void setSezione(SezioneMenu sezione) {
        this.sezione = sezione;
    }

    /**
     * Example: extra 2.0 and sovraprezzo 0.5 give 2.0 when hasExtra is set and 0.5 otherwise.
     */
    public double getPrezzo() {
        return hasExtra?extra:sovraprezzo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getQty() {
        return qty;
    }


    public boolean isStampato() {
        return stampato;
    }

    public void setStampato(boolean stampato) {
        this.stampato = stampato;
    }

    /**
     * Returns the live list, so movements added through it count in the menu totals.
     */
    public ArrayList<MovimentoRisto> getMovimentiAssociati() {
        return movimentiAssociati;
    }

    public void addAllMovimenti(ArrayList<MovimentoRisto> movimenti){
        movimentiAssociati.addAll(movimenti);
    }

    public void addMovimento(MovimentoRisto movimento){
        movimentiAssociati.add(movimento);
    }

    public int getnTurno() {
        return nTurno;
    }

    public void setnTurno(int nTurno) {
        this.nTurno = nTurno;
    }
}
