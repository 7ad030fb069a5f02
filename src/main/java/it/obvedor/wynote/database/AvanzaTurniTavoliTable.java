/*
 * Describes tb_avanza_turni_tavoli and loads it from JSON. insertScript gives the statement to
 * compile once, compileStatement rebinds it for each JSON object, and createIndex returns one
 * index per column.
 */
package it.obvedor.wynote.database;

import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface AvanzaTurniTavoliTable extends BaseColumns {
    static final String TABLE_NAME = "tb_avanza_turni_tavoli";

    static final String CL_ID_TAVOLO = "id_tavolo";
    static final String CL_NCONTO = "nconto";
    static final String CL_TURNO = "turno";

    static final String COLUMNS[] = {CL_ID_TAVOLO, CL_NCONTO, CL_TURNO};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL);",
                TABLE_NAME, CL_ID_TAVOLO, CL_NCONTO, CL_TURNO);
    }

    static String insertScript(){
        // The table has no primary key or unique constraint, so OR REPLACE never finds a conflict
        // and each execution appends a row, even an identical one.
        return "INSERT OR REPLACE INTO "+ TABLE_NAME+" (" + TextUtils.join(",", COLUMNS) + ") VALUES (?,?,?);";
    }

    static void compileStatement(SQLiteStatement stm, JSONObject obj) throws JSONException {
        // Clearing first lets one compiled statement be reused across objects; a missing key makes
        // getLong throw JSONException before the row is executed.
        stm.clearBindings();
        stm.bindLong(1, obj.getLong("IdTavolo"));
        stm.bindLong(2, obj.getLong("NConto"));
        stm.bindLong(3, obj.getLong("NTurno"));
    }

    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INDAVT001 ON "+TABLE_NAME+"("+CL_NCONTO+");",
                "CREATE INDEX INDAVT002 ON "+TABLE_NAME+"("+CL_ID_TAVOLO+");",
                "CREATE INDEX INDAVT003 ON "+TABLE_NAME+"("+CL_TURNO+");"
        };
    }
}
