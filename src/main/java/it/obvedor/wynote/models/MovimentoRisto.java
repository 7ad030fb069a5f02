/*
 * Holds one order row for a table, adding table, room, bill and turno numbers, a fidelity code and
 * a transmitted flag to the shared sale-row fields it inherits. The two constructors differ only
 * in whether a row id is given. Both pass the description as both the product and the ECR text,
 * and leave the base row's refund fields empty. toJsonObject flattens the base fields and this
 * class's own fields into one object. The row-type, quantity and background helpers serve display
 * and filtering of these rows.
 */
package it.obvedor.wynote.models;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MovimentoRisto extends RigaVenditaAbstract implements Serializable {

    private static final long serialVersionUID = 4872568584093900189L;
    private final String fidelity;
    private final long idSala;
    private final int inConto;
    private final long idTavolo, remoteId;
    private int nTurno, nConto;
    /**
     * isChecked is in-memory selection state only: no constructor sets it and toJsonObject leaves
     * it out, so it starts false.
     */
    private boolean isChecked, trasmesso;

    /**
     * Builds a row that has no id yet, so the base id is passed as 0. The integer flags trasmesso
     * and isExtraMenu become true only when exactly 1, so 2 or -1 read as false. The refund fields
     * get "" and 0.
     */
    public MovimentoRisto(long idProdotto, int idIva, long idListino, int idCassiere, int Stampato, long riferimento, int inConto, long idTavolo, long idSala, String tipo, String descrizione, String barcode, double sconto, double qty, double prezzo, double prezzoScontato, double totale, String dataIns, String dataVar, String fidelity, int nConto, int nTurno, int trasmesso, long idSezioneMenu, int isExtraMenu, long remoteId) {
        super(descrizione, descrizione, sconto, qty, prezzo, prezzoScontato, totale, idProdotto, 0, idIva, idListino, idCassiere, tipo, barcode, dataIns, dataVar, riferimento, "", 0, "", 0, 0, idSezioneMenu, isExtraMenu == 1 , Stampato);
        this.inConto = inConto;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.fidelity = fidelity;
        this.nConto = nConto;
        this.nTurno = nTurno;
        this.trasmesso = trasmesso == 1;
        this.remoteId = remoteId;
    }

    /**
     * Same as the other constructor, but it keeps the given row id, for a row that already has its
     * key.
     */
    public MovimentoRisto(long id, long idProdotto, int idIva, long idListino, int idCassiere, int Stampato, long riferimento, int inConto, long idTavolo, long idSala, String tipo, String descrizione, String barcode, double sconto, double qty, double prezzo, double prezzoScontato, double totale, String dataIns, String dataVar, String fidelity, int nConto, int nTurno, int trasmesso, long idSezioneMenu, int isExtraMenu, long remoteId) {
        super(descrizione, descrizione, sconto, qty, prezzo, prezzoScontato, totale, idProdotto, id, idIva, idListino, idCassiere, tipo, barcode, dataIns, dataVar, riferimento, "", 0, "", 0, 0, idSezioneMenu, isExtraMenu == 1 , Stampato);
        this.inConto = inConto;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.fidelity = fidelity;
        this.nConto = nConto;
        this.nTurno = nTurno;
        this.trasmesso = trasmesso == 1;
        this.remoteId = remoteId;
    }

    public boolean getTrasmesso() {
        return trasmesso;
    }

    public int getnTurno() {
        return nTurno;
    }

    public void setnTurno(int nTurno) {
        this.nTurno = nTurno;
    }

    public int getnConto() {
        return nConto;
    }

    public String getFidelity() {
        return fidelity;
    }

    public int getInConto() {
        return inConto;
    }

    public long getIdTavolo() {
        return idTavolo;
    }

    public long getIdSala() {
        return idSala;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public long getRemoteId() { return remoteId; }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Trasmesso is always written as 1, whatever the field holds, and IdCameriere repeats the
     * cashier id. Stampato and ExtraMenu are written as 1 or 0, and isChecked is not included.
     * Renaming a key such as "ZClouse" changes the output format.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Tipo", getTipo());
        jsonObject.put("IdProdotto", getIdProdotto());
        jsonObject.put("Descrizione", getDescrizioneProdotto());
        jsonObject.put("IdIva", getIdIva());
        jsonObject.put("Riferimento", getRiferimento());
        jsonObject.put("Barcode", getBarcode());
        jsonObject.put("Sconto", getSconto());
        jsonObject.put("Qty", getQty());
        jsonObject.put("Prezzo", getPrezzo());
        jsonObject.put("PrezzoScontato", getPrezzoScontato());
        jsonObject.put("Totale", getTotale());
        jsonObject.put("IdListino", getIdListino());
        jsonObject.put("DataIns", getDataIns());
        jsonObject.put("DataVar", getDataVar());
        jsonObject.put("IdCassiere", getIdCassiere());
        jsonObject.put("Stampato", getStampato() ? 1 : 0);
        jsonObject.put("InConto", getInConto());
        jsonObject.put("Fidelity", getFidelity());
        jsonObject.put("NConto", getnConto());
        jsonObject.put("IdTavolo", getIdTavolo());
        jsonObject.put("IdSala", getIdSala());
        jsonObject.put("Refund", getRefundedVid());
        jsonObject.put("MatricolaReso", getMatricolaReso());
        jsonObject.put("ZClouse", getzClosureReso());
        jsonObject.put("NumeroReso", getNumeroReso());
        jsonObject.put("DataRes", getDateReso());
        jsonObject.put("NTurno", getnTurno());
        jsonObject.put("Trasmesso", 1);
        jsonObject.put("ExtraMenu", isExtraMenu() ? 1 : 0);
        jsonObject.put("IdSezione", getIdSezioneMenu());
        jsonObject.put("IdCameriere", getIdCassiere());
        return jsonObject;
    }

    /**
     * True for P, VE, MR, ME and PR rows, compared ignoring case. tipo must not be null, because
     * equalsIgnoreCase is called on it. Unlike isRowUpdateRif, it leaves out the discount, cover,
     * service and gift types.
     */
    public boolean isRowVendita() {
        return getTipo().equalsIgnoreCase(TIPO_PIETANZA)
                || getTipo().equalsIgnoreCase(TIPO_VENDITA)
                || getTipo().equalsIgnoreCase(TIPO_MENU_RIGA)
                || getTipo().equalsIgnoreCase(TIPO_MENU)
                || getTipo().equalsIgnoreCase(TIPO_PROMO);
    }

    /**
     * Whole quantities print without decimals: 3.0 gives "3". -2.0 % 1 is -0.0, which equals 0, so
     * -2.0 gives "-2". Anything with a fraction, such as 1.5, goes to Utils.threeDecimalFormat.
     */
    public String getQtyToPrint() {
        double decimal = getQty() % 1;
        double qty  = getQty();
        return (decimal == 0) ? String.valueOf((int) qty) : Utils.threeDecimalFormat(qty);
    }

    /**
     * Row background in the order summary: turni alternate between two shades (even "fi", odd
     * "se"), and a row with no parent row is a "top" row, which shows the turno bar.
     */
    public int getBackgroundTurnoComanda() {
        boolean top = getRiferimento() == 0;
        // A negative turno such as -1 gives -1 % 2 == -1, so it takes the odd shade.
        if (nTurno % 2 == 0)
            return top ? R.drawable.bg_turnofi_top_selector : R.drawable.bg_turnofi_selector;
        return top ? R.drawable.bg_turnose_top_selector : R.drawable.bg_turnose_selector;
    }

}
