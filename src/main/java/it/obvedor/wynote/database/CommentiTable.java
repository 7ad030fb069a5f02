/*
 * Builds tb_commenti, a two-column table, and loads it from JSON: insertScript is compiled once,
 * and compileStatement rebinds it for each object.
 */
package it.obvedor.wynote.database;

import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface CommentiTable extends BaseColumns {
    static final String TABLE_NAME = "tb_commenti";
    static final String CL_DESCRIZIONE = "descrizione";
    static final String COLUMNS[] = {_ID, CL_DESCRIZIONE};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL);",
                TABLE_NAME, _ID, CL_DESCRIZIONE);
    }

    static String insertScript(){
        // The column names are written out rather than joined from COLUMNS, so they must be
        // changed by hand alongside CL_DESCRIZIONE; an existing _id is replaced.
        return "INSERT OR REPLACE INTO "+TABLE_NAME+" (_id,descrizione) VALUES (?,?);";
    }

    static void compileStatement(SQLiteStatement stm, JSONObject obj) throws JSONException {
        stm.clearBindings();
        stm.bindLong(1, obj.getLong("Id"));
        stm.bindString(2, obj.getString("Descrizione"));
    }
}
