/*
 * Serializable holder of three ints, idTavolo, nConto and turno, set together by the constructor
 * and each readable and replaceable through its own getter and setter.
 */
package it.obvedor.wynote.models;

import java.io.Serializable;

public class AvanzaTurnoTavolo implements Serializable{

    /**
     * Pinned stream identifier, so a recompile alone does not stop previously written instances
     * from deserializing.
     */
    private static final long serialVersionUID = 4288434279987875962L;
    private int idTavolo;
    private int nConto;
    private int turno;

    public AvanzaTurnoTavolo(int idTavolo, int nConto, int turno) {
        this.idTavolo = idTavolo;
        this.nConto = nConto;
        this.turno = turno;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public void setIdTavolo(int idTavolo) {
        this.idTavolo = idTavolo;
    }

    public int getnConto() {
        return nConto;
    }

    public void setnConto(int nConto) {
        this.nConto = nConto;
    }

    public int getTurno() {
        return turno;
    }

    public void setTurno(int turno) {
        this.turno = turno;
    }
}
