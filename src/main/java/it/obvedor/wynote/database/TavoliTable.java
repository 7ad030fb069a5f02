/*
 * Describes the SQLite table of restaurant tables (tavoli): column names, the CREATE and index
 * statements, a reusable INSERT OR REPLACE statement and its JSON binder, and a mapper from a
 * cursor row back to a Tavolo. The insert and the binder share the positional order of COLUMNS, so
 * compileStatement binds position 1 to _ID, 2 to descrizione and so on up to active at 7. Each
 * JSON field is read by key, and a missing key raises JSONException before anything is bound to
 * the later positions.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.TextUtils;

import it.obvedor.wynote.models.AvanzaTurnoTavolo;
import it.obvedor.wynote.models.Conto;
import it.obvedor.wynote.models.Tavolo;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

interface TavoliTable extends BaseColumns {

    String TABLE_NAME="tb_tavoli";

    String CL_DESCRIZIONE = "descrizione";
    String CL_ID_SALA = "id_sala";
    /**
     * Neither of these two names is in COLUMNS or in the CREATE statement, so rows of this table
     * never hold them.
     */
    String NOT_CL_STATO = "stato";
    String NOT_CL_NUM_CONTI = "num_conti";
    String CL_ID_UNITO_SORGENTE = "id_unito_sorgente";
    String CL_ID_UNITO_DESTINATARIO = "id_unito_destinatario";
    String CL_ORDINAMENTO = "ordinamento";
    String CL_ACTIVE = "active";

    /**
     * The order matters: insertScript joins these names in this order and compileStatement binds
     * positions 1 to 7 to match.
     */
    String[] COLUMNS = {_ID, CL_DESCRIZIONE, CL_ID_SALA, CL_ID_UNITO_SORGENTE,CL_ID_UNITO_DESTINATARIO,CL_ORDINAMENTO,CL_ACTIVE};

    static String createTableScript() {
        // Placeholders {0} to {7} take the arguments in order; a row that omits ordinamento gets
        // 99999 and one that omits active gets 1.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} INTEGER NOT NULL DEFAULT 0,{4} INTEGER NOT NULL DEFAULT 0,{5} INTEGER NOT NULL DEFAULT 0,{6} INTEGER NOT NULL DEFAULT 99999,{7} INTEGER NOT NULL DEFAULT 1);", TABLE_NAME, _ID, CL_DESCRIZIONE, CL_ID_SALA, CL_ID_UNITO_SORGENTE,CL_ID_UNITO_DESTINATARIO,CL_ORDINAMENTO,CL_ACTIVE);
    }

    static String insertScript() {
        // Because _ID is supplied, a JSON object whose id already exists replaces that row instead
        // of adding a second one, so syncing the same data twice updates in place.
        return "INSERT OR REPLACE INTO " + TABLE_NAME + " (" + TextUtils.join(",", COLUMNS) + ") VALUES(?,?,?,?,?,?,?);";
    }

    static void compileStatement(final SQLiteStatement stm, final JSONObject jsonObject) throws JSONException {
        // Clearing first lets one compiled statement be reused for many JSON objects without
        // values carried over from the previous row.
        stm.clearBindings();
        stm.bindLong(1, jsonObject.getLong("Id"));
        stm.bindString(2,jsonObject.getString("Descrizione"));
        stm.bindLong(3,jsonObject.getLong("IdSala"));
        stm.bindLong(4,jsonObject.getLong("IdUnitoSorgente"));
        stm.bindLong(5,jsonObject.getLong("IdUnitoDesinatario"));
        stm.bindLong(6,jsonObject.getLong("Ordinamento"));
        stm.bindLong(7,jsonObject.getLong("Attivo"));
    }

    static StringBuilder select() {
        // Returned as a StringBuilder so callers can append WHERE or ORDER BY clauses before
        // running it.
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Reads only the current row, so the caller must have moved the cursor onto it; every column
     * is found by name with getColumnIndexOrThrow, which throws if the query left one out, and the
     * avc and conti lists are handed to the Tavolo as given.
     */
    public static Tavolo cursor(Cursor c,ArrayList<AvanzaTurnoTavolo> avc,ArrayList<Conto> conti) {
        Tavolo t = new Tavolo(
                c.getInt(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_SALA)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_UNITO_SORGENTE)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_UNITO_DESTINATARIO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ORDINAMENTO)),
                avc,
                c.getInt(c.getColumnIndexOrThrow(CL_ACTIVE)),conti);
        return t;
    }
    static String[] createIndex() {
        ArrayList<String> idx = new ArrayList<>();
        // Index names must be unique in the database, so running these statements a second time on
        // the same database fails.
        idx.add("CREATE INDEX INDT001 ON " + TABLE_NAME + "(" + _ID + ");");
        idx.add("CREATE INDEX INDT002 ON " + TABLE_NAME + "(" + CL_ID_SALA + ");");
        idx.add("CREATE INDEX INDT003 ON " + TABLE_NAME + "(" + CL_ID_UNITO_SORGENTE + ");");
        idx.add("CREATE INDEX INDT004 ON " + TABLE_NAME + "(" + CL_ID_UNITO_DESTINATARIO + ");");
        idx.add("CREATE INDEX INDT005 ON " + TABLE_NAME + "(" + CL_ACTIVE + ");");
        idx.add("CREATE INDEX INDT006 ON " + TABLE_NAME + "(" + CL_ORDINAMENTO + ");");
        return idx.toArray(new String[0]);
    }

}
