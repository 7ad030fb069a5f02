/*
 * Holds the schema and import path of the variants table: CREATE and index scripts plus an INSERT
 * OR REPLACE whose four placeholders follow COLUMNS. compileStatement fills them from one JSON
 * object, binding Importo as a double to match the DOUBLE column.
 */
package it.obvedor.wynote.database;

import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

interface VariantiTable extends BaseColumns {

    String TABLE_NAME = "tb_varianti";

    String CL_DESCRIZIONE = "descrizione";
    String CL_NEGATIVO = "negativo";
    String CL_IMPORTO = "importo";

    String [] COLUMNS = {_ID,CL_DESCRIZIONE,CL_NEGATIVO,CL_IMPORTO};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} " +
                "INTEGER PRIMARY KEY AUTOINCREMENT," +
                "{2} TEXT NOT NULL," +
                "{3} INTEGER NOT NULL," +
                "{4} DOUBLE NOT NULL)",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_NEGATIVO,
                CL_IMPORTO
                );
    }

    static String insertScript(){
        return "INSERT OR REPLACE INTO "+TABLE_NAME+" ("+TextUtils.join(",",COLUMNS)+") VALUES (?,?,?,?)";
    }

    static void compileStatement(SQLiteStatement stm, JSONObject jsonObject)throws JSONException{
        // Clearing first keeps values from the previous JSON object out of this row.
        stm.clearBindings();
        stm.bindLong(1,jsonObject.getLong("Id"));
        stm.bindString(2,jsonObject.getString("Descrizione"));
        // Negativo is read as a long into the INTEGER column, kept apart from the amount bound at
        // position 4.
        stm.bindLong(3,jsonObject.getLong("Negativo"));
        stm.bindDouble(4,jsonObject.getDouble("Importo"));
    }

    static String[] createIndex() {
        ArrayList<String> idx = new ArrayList<>();
        // Index names INDVR01 and INDVR02 start the INDVR series that the other variant tables
        // continue.
        idx.add("CREATE INDEX INDVR01 ON " + TABLE_NAME + "(" + _ID + ");");
        idx.add("CREATE INDEX INDVR02 ON " + TABLE_NAME + "(" + CL_DESCRIZIONE + ");");
        return idx.toArray(new String[0]);
    }

}
