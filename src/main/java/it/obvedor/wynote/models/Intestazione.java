/*
 * Holds seven text rows with an id and a TipoIntestazione. The two convenience constructors
 * delegate to the full one: one defaults id to 0, and the other maps an int to the enum by
 * position.
 */
package it.obvedor.wynote.models;

public class Intestazione {
    private final int id;
    private final String row1;
    private final String row2;
    private final String row3;
    private final String row4;
    private final String row5;
    private final String row6;
    private final String row7;
    private final TipoIntestazione tipo;

    public Intestazione(int id, String row1, String row2, String row3, String row4, String row5, String row6, String row7, TipoIntestazione tipo) {
        this.id = id;
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.row4 = row4;
        this.row5 = row5;
        this.row6 = row6;
        this.row7 = row7;
        this.tipo = tipo;
    }

    public Intestazione(String row1, String row2, String row3, String row4, String row5, String row6, String row7, TipoIntestazione tipo) {
        this(0,row1,row2,row3,row4,row5,row6,row7,tipo);
    }

    /**
     * Maps tipo by its position in values(): 0 gives PIEFISCALE, 1 gives PIEPRECONTO and 2 gives
     * INTESTAZIONE, while any other value throws ArrayIndexOutOfBoundsException. Reordering or
     * inserting enum constants therefore changes how stored ints are read.
     */
    public Intestazione(int id, String row1, String row2, String row3, String row4, String row5, String row6, String row7, int tipo) {
        this(id,row1,row2,row3,row4,row5,row6,row7,TipoIntestazione.values()[tipo]);
    }

    public int getId() {
        return id;
    }

    public String getRow1() {
        return row1;
    }

    public String getRow2() {
        return row2;
    }

    public String getRow3() {
        return row3;
    }

    public String getRow4() {
        return row4;
    }

    public String getRow5() {
        return row5;
    }

    public String getRow6() {
        return row6;
    }

    public String getRow7() {
        return row7;
    }

    public TipoIntestazione getTipoIntestazione() {
        return tipo;
    }

    /**
     * Declaration order matters here, because the int constructor indexes values().
     */
    public enum TipoIntestazione {
        PIEFISCALE, PIEPRECONTO, INTESTAZIONE
    }

}
