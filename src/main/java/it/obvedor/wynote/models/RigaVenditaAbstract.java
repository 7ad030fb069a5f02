/*
 * Base for a sale row: descriptions, quantities and prices, ids, refund data and menu placement,
 * with tipo holding one of the short codes below. Subclasses build rows through the single
 * constructor. The predicates read tipo and idSezioneMenu to sort rows into kinds. updateQty keeps
 * totale in step with the quantity. TipoTreeComparator orders tree nodes that wrap rows so that
 * modifier rows come first.
 */
package it.obvedor.wynote.models;

import it.brasabex.utilslibrary.Precision;
import it.obvedor.wynote.utils.TreeNode;

import java.math.BigDecimal;
import java.util.Comparator;

public abstract class RigaVenditaAbstract {

    /**
     * tipo is compared with these codes ignoring case throughout, so "ve" and "VE" count as the
     * same type.
     */
    public static final String TIPO_SCONTO = "SC",
                                TIPO_COPERTO = "O",
                                TIPO_SCONTO_GIFT = "SGF",
                                TIPO_GIFT = "GF",
                                TIPO_SCONTO_PREPAGATA = "SPP",
                                TIPO_PREPAGATA = "PP",
                                TIPO_RESO = "RE",
                                TIPO_MAG = "MG",
                                TIPO_PIETANZA = "P",
                                TIPO_VENDITA = "VE",
                                TIPO_COMMENTO = "C",
                                TIPO_SERVIZIO = "SRV",
                                TIPO_MENU_RIGA = "MR",
                                TIPO_MENU = "ME",
                                TIPO_PROMO = "PR",
                                TIPO_VARIANTE = "V",
                                TIPO_VEN_PREPAGATA = "PVF",
                                TIPO_VEN_GIFT = "GVF";

    public static String[] TIPO_STP_NOT_PRINTABLE = {TIPO_SERVIZIO, TIPO_COPERTO, TIPO_GIFT, TIPO_PREPAGATA, TIPO_VEN_GIFT, TIPO_MENU, TIPO_SCONTO_GIFT, TIPO_SCONTO_PREPAGATA, TIPO_VEN_GIFT, TIPO_VEN_PREPAGATA};

    private String descrizioneProdotto;
    private String descrizioneProdottoEcr;
    private double sconto;
    private double qty;
    private double prezzo;
    private double prezzoScontato;
    private double totale;
    private long idProdotto;
    private long id;
    private int idIva;
    private long idListino;
    private int idCassiere;
    private String tipo;
    private String barcode;
    private String dataIns;
    private String dataVar;
    /**
     * Id of the parent row; MovimentoRisto treats 0 as a top row with no parent.
     */
    private long riferimento;
    private String matricolaReso;
    private String dateReso;
    private int zClosureReso;
    private int numeroReso;
    private long refundedVid;
    /**
     * On MR rows a negative value is read by getFrazionato, which negates it to get a count.
     */
    private long idSezioneMenu;
    private boolean isExtraMenu;
    private boolean Stampato;

    /**
     * Counts the characters after the '.' in Double.toString(|qta|) and returns true when there
     * are more than 3. 1.25 gives "1.25", which has 2, so the result is false; 0.1234 has 4, so it
     * is true. The scientific form counts its exponent too: 1.0E-4 is "1.0E-4", with 4 characters
     * after the dot, so it is true.
     */
    public static boolean isPrintUnitQta(double qta) {
        String qty = Double.toString(Math.abs(qta));
        int nDecimal = qty.indexOf('.');
        return (qty.length() - nDecimal - 1) > 3;
    }

    public RigaVenditaAbstract(String descrizioneProdotto, String descrizioneProdottoEcr, double sconto, double qty, double prezzo, double prezzoScontato, double totale, long idProdotto, long id, int idIva, long idListino, int idCassiere, String tipo, String barcode, String dataIns, String dataVar, long riferimento, String matricolaReso, int zClosureReso, String dateReso, int numeroReso, long refundedVid, long idSezioneMenu, boolean isExtraMenu, int Stampato) {
        this.descrizioneProdotto = descrizioneProdotto;
        this.descrizioneProdottoEcr = descrizioneProdottoEcr;
        this.sconto = sconto;
        this.qty = qty;
        this.prezzo = prezzo;
        this.prezzoScontato = prezzoScontato;
        this.totale = totale;
        this.idProdotto = idProdotto;
        this.id = id;
        this.idIva = idIva;
        this.idListino = idListino;
        this.idCassiere = idCassiere;
        this.tipo = tipo;
        this.barcode = barcode;
        this.dataIns = dataIns;
        this.dataVar = dataVar;
        this.riferimento = riferimento;
        this.matricolaReso = matricolaReso;
        this.zClosureReso = zClosureReso;
        this.dateReso = dateReso;
        this.numeroReso = numeroReso;
        this.refundedVid = refundedVid;
        this.idSezioneMenu = idSezioneMenu;
        this.isExtraMenu = isExtraMenu;
        // Only 1 marks the row as printed.
        this.Stampato = Stampato == 1;
    }

    public boolean getStampato() {
        return Stampato;
    }

    public long getIdSezioneMenu() {
        return idSezioneMenu;
    }

    public boolean isExtraMenu() {
        return isExtraMenu;
    }

    public String getDescrizioneProdotto() {
        return descrizioneProdotto;
    }

    public void setDescrizioneProdotto(String descrizioneProdotto) {
        this.descrizioneProdotto = descrizioneProdotto;
    }

    public String getDescrizioneProdottoEcr() {
        // MR rows get a "* " prefix; every other type returns the text as stored.
        String bullet = TIPO_MENU_RIGA.equalsIgnoreCase(tipo) ? "* " : "";
        return bullet + descrizioneProdottoEcr;
    }

    public double getSconto() {
        return sconto;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getPrezzo() {
        return prezzo;
    }

    public void setPrezzo(double prezzo) {
        this.prezzo = prezzo;
    }

    public double getPrezzoScontato() {
        return prezzoScontato;
    }

    public void setPrezzoScontato(double prezzoScontato) {
        this.prezzoScontato = prezzoScontato;
    }

    public double getTotale() {
        return totale;
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIdIva() {
        return idIva;
    }

    public long getIdListino() {
        return idListino;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public String getTipo() {
        return tipo;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getDataIns() {
        return dataIns;
    }

    public String getDataVar() {
        return dataVar;
    }

    public long getRiferimento() {
        return riferimento;
    }

    public void setRiferimento(long riferimento) {
        this.riferimento = riferimento;
    }

    public String getMatricolaReso() {
        return matricolaReso;
    }

    public int getzClosureReso() {
        return zClosureReso;
    }

    public String getDateReso() {
        return dateReso;
    }

    public int getNumeroReso() {
        return numeroReso;
    }

    public long getRefundedVid() {
        return refundedVid;
    }

    public void setIdSezioneMenu(long idSezioneMenu) {
        this.idSezioneMenu = idSezioneMenu;
    }

    public boolean isRowFrazione() {
        long frazionato = getFrazionato();
        // True only for MR rows whose idSezioneMenu lies between -9 and -1, so that getFrazionato
        // gives 1 to 9. A positive section id gives a negative count and fails. A row with
        // idSezioneMenu -1 also passes isRowEsplosione.
        return getTipo().equalsIgnoreCase(TIPO_MENU_RIGA) && frazionato > 0 && frazionato < 10;
    }

    public int getFrazionato() {
        // Negates the section id and narrows it to int: -3 gives 3, and any positive id gives a
        // negative result.
        return (int)(getIdSezioneMenu() * -1);
    }

    /**
     * Recomputes only totale, as prezzoScontato times the new quantity, rounded to 2 places with
     * ROUND_HALF_UP; prezzo and sconto stay unchanged. With prezzoScontato 1.99 and qty 3, the
     * total is 5.97. Always returns true.
     */
    public boolean updateQty(double qty) {
        double total;
        setQty(qty);
        total = getPrezzoScontato() * qty;
        total = Precision.round(total, 2, BigDecimal.ROUND_HALF_UP);
        setTotale(total);
        return true;
    }

    public boolean isModifierType() {
        // TIPO_VARIANTE (V) and TIPO_COMMENTO (C) rows are the modifier types, and
        // TipoTreeComparator uses this test to place them first.
        return getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_VARIANTE) || getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_COMMENTO);
    }

    public boolean isRowUpdateRif() {
       // Accepts every tipo constant except C, V and MR, so modifier rows and MR rows are the only
       // listed codes it rejects.
       return getTipo().equalsIgnoreCase(TIPO_PIETANZA) || getTipo().equalsIgnoreCase(TIPO_VENDITA) || getTipo().equalsIgnoreCase(TIPO_MENU) || getTipo().equalsIgnoreCase(TIPO_PROMO) || getTipo().equalsIgnoreCase(TIPO_COPERTO) || getTipo().equalsIgnoreCase(TIPO_SERVIZIO) || getTipo().equalsIgnoreCase(TIPO_VEN_GIFT) || getTipo().equalsIgnoreCase(TIPO_VEN_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_RESO) || getTipo().equalsIgnoreCase(TIPO_SCONTO_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_SCONTO_GIFT) || getTipo().equalsIgnoreCase(TIPO_SCONTO) || getTipo().equalsIgnoreCase(TIPO_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_MAG) || getTipo().equalsIgnoreCase(TIPO_GIFT);
    }

    public boolean isRowEsplosione() {
        // Holds exactly when getFrazionato is 1 on an MR row, so every such row also counts as a
        // fraction row.
        return tipo.equalsIgnoreCase(TIPO_MENU_RIGA) && idSezioneMenu == -1;
    }

    /**
     * Ranks V and C rows as 0 and all others as 1, so an ascending sort puts modifiers before the
     * other rows. With a stable sort such as List.sort, rows keep their order within each group.
     * Both nodes need a non-null value.
     */
    public static class TipoTreeComparator implements Comparator<TreeNode<? extends RigaVenditaAbstract>> {

        @Override
        public int compare(TreeNode<? extends RigaVenditaAbstract> r1, TreeNode<? extends RigaVenditaAbstract> r2) {
            int v1 = r1.getValue().isModifierType() ? 0 : 1;
            int v2 = r2.getValue().isModifierType() ? 0 : 1;
            return v1 - v2;
        }
    }
}
