/*
 * Payment record with an id, a descrizione, codiceEcr, codiceInterno, a tipo, taglioMinimo and a
 * qty counter. Static constants number the tipo values, getTipoPagamentoFromEnumIndex turns one
 * into a label, and getJsonObject serializes a subset of the fields.
 */
package it.obvedor.wynote.models;

import org.json.JSONException;
import org.json.JSONObject;

public class FormaPagamento {

    /**
     * The five tipo codes run from 0 to 4; tipo itself is a plain int, so setTipo accepts values
     * outside this range.
     */
    public static final int TipoPagamentoContanti = 0;
    public static final int TipoPagamentoElettronico = 1;
    public static final int TipoPagamentoNonRiscosso = 2;
    public static final int TipoPagamentoTicket = 3;
    public static final int TipoPagamentoScontoAPagare = 4;

    /**
     * Switches on the constants: index 3 returns "Ticket", index 4 returns "Sconto a Pagare", and
     * any value outside 0 to 4 returns an empty string instead of throwing.
     */
    public static  String getTipoPagamentoFromEnumIndex(int index) {
        switch (index) {
            case FormaPagamento.TipoPagamentoContanti: return "Contanti";
            case FormaPagamento.TipoPagamentoElettronico: return "Elettronico";
            case FormaPagamento.TipoPagamentoNonRiscosso: return "Non Riscosso";
            case FormaPagamento.TipoPagamentoScontoAPagare: return "Sconto a Pagare";
            case FormaPagamento.TipoPagamentoTicket: return "Ticket";
            default: return "";

        }
    }

    private int id;
    private String descrizione;
    private int codiceEcr;
    private int codiceInterno;
    private int tipo;
    private double taglioMinimo;
    private int qty;

    public FormaPagamento(int id, String descrizione, int codiceEcr, int codiceInterno, int tipo, double taglioMinimo) {
        this.id = id;
        this.descrizione = descrizione;
        this.codiceEcr = codiceEcr;
        this.codiceInterno = codiceInterno;
        this.tipo = tipo;
        this.taglioMinimo = taglioMinimo;
        // qty starts at 0 for every instance and changes only through setQty.
        this.qty = 0;

    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public int getCodiceEcr() {
        return codiceEcr;
    }

    public void setCodiceEcr(int codiceEcr) {
        this.codiceEcr = codiceEcr;
    }

    public int getCodiceInterno() {
        return codiceInterno;
    }

    public void setCodiceInterno(int codiceInterno) {
        this.codiceInterno = codiceInterno;
    }

    public double getTaglioMinimo() {
        return taglioMinimo;
    }

    public void setTaglioMinimo(double taglioMinimo) {
        this.taglioMinimo = taglioMinimo;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    /**
     * Writes only id under the key "idPagamento", plus codiceEcr, descrizione and tipo under their
     * own names. codiceInterno, taglioMinimo and qty are left out, so a receiver of this object
     * gets none of them, and a JSONException from put propagates to the caller.
     */
    public JSONObject getJsonObject() throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("idPagamento",this.id);
        jsonObject.put("codiceEcr",this.codiceEcr);
        jsonObject.put("descrizione",this.descrizione);
        jsonObject.put("tipo",this.tipo);
        return jsonObject;
    }

}
