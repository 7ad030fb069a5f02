/*
 * Describes the table that links a restaurant table to its numbered bills (conti): CREATE and
 * index scripts, a four-column insert filled from JSON, and a mapper from a cursor row to a Conto.
 * Unlike TavoliTable, the insert leaves _ID out, so SQLite assigns it. The insert does not write
 * id_cliente either, so inserted rows keep its default of 0.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import it.obvedor.wynote.models.Conto;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

interface TavoloContoAssociatoTable extends BaseColumns {


    String TABLE_NAME = "tb_tavolo_conto_associato";

    String CL_ID_TAVOLO = "id_tavolo";
    String CL_N_CONTO = "nconto";
    String CL_DESCRIZIONE = "descrizione";
    String CL_ID_CLIENTE = "id_cliente";
    String CL_STATO = "stato";

    /**
     * Lists all six columns, but insertScript builds its own shorter column list and does not use
     * this array.
     */
    String[] COLUMNS = {_ID, CL_ID_TAVOLO, CL_N_CONTO, CL_DESCRIZIONE, CL_ID_CLIENTE, CL_STATO};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0}({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL, {3} INTEGER NOT NULL, {4} TEXT NO NULL,{5} INTEGER NOT NULL DEFAULT 0,{6} INTEGER NOT NULL DEFAULT 0);", TABLE_NAME, _ID, CL_ID_TAVOLO, CL_N_CONTO, CL_DESCRIZIONE, CL_ID_CLIENTE, CL_STATO);
    }

    static String insertScript() {
        // Positions 1 to 4 are id_tavolo, nconto, descrizione and stato, in the order
        // compileStatement binds them.
        return "INSERT OR REPLACE INTO " + TABLE_NAME + " (" + CL_ID_TAVOLO + "," + CL_N_CONTO + "," + CL_DESCRIZIONE + "," + CL_STATO + ") VALUES (?,?,?,?);";
    }

    static void compileStatement(final SQLiteStatement stm, final JSONObject jsonObject) throws JSONException {
        // Clearing first keeps one compiled statement reusable across JSON objects.
        stm.clearBindings();
        stm.bindLong(1, jsonObject.getLong("IdTavolo"));
        stm.bindLong(2, jsonObject.getLong("NConto"));
        stm.bindString(3, jsonObject.getString("Descrizione"));
        stm.bindLong(4, jsonObject.getLong("Stato"));
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Reads nconto, id_tavolo, descrizione and stato from the current row, in the order the Conto
     * constructor takes them; _ID and id_cliente are not read.
     */
    static Conto cursor(Cursor c) {
        Conto ca = new Conto(
                c.getInt(c.getColumnIndexOrThrow(CL_N_CONTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_TAVOLO)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                c.getInt(c.getColumnIndexOrThrow(CL_STATO)));
        return ca;
    }

    static String[] createIndex() {
        ArrayList<String> idx = new ArrayList<>();
        // Names continue from INDT001 to INDT006 used by TavoliTable, because SQLite index names
        // share one namespace per database.
        idx.add("CREATE INDEX INDT007 ON " + TABLE_NAME + "(" + _ID + ");");
        idx.add("CREATE INDEX INDT008 ON " + TABLE_NAME + "(" + CL_ID_TAVOLO + ");");
        idx.add("CREATE INDEX INDT009 ON " + TABLE_NAME + "(" + CL_STATO + ");");
        idx.add("CREATE INDEX INDT010 ON " + TABLE_NAME + "(" + CL_N_CONTO + ");");
        idx.add("CREATE INDEX INDT011 ON " + TABLE_NAME + "(" + CL_ID_CLIENTE + ");");
        return idx.toArray(new String[0]);
    }

}
