/*
 * Holds the schema of the custom variants table: a description, a negativo flag stored as an
 * integer and an amount stored as DOUBLE. Only the CREATE and index scripts are defined here.
 * There is no insert statement or row mapper.
 */
package it.obvedor.wynote.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;
import java.util.ArrayList;

interface VariantiPersonalizzateTable extends BaseColumns {

    String TABLE_NAME = "tb_varianti_personalizzate";

    String CL_DESCRIZIONE = "descrizione";
    String CL_NEGATIVO = "negativo";
    String CL_IMPORTO = "importo";

    String [] COLUMNS = {_ID,CL_DESCRIZIONE,CL_NEGATIVO,CL_IMPORTO};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} " +
                "INTEGER PRIMARY KEY AUTOINCREMENT," +
                "{2} TEXT NOT NULL," +
                "{3} INTEGER NOT NULL," +
                "{4} DOUBLE NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_NEGATIVO,
                CL_IMPORTO
                );
    }

    /**
     * INDVR05 and INDVR06 follow INDVR01 to INDVR04 used by the variants and product-variant
     * tables, since index names must not repeat in one database.
     */
    static String[] createIndex() {
        ArrayList<String> idx = new ArrayList<>();
        idx.add("CREATE INDEX INDVR05 ON " + TABLE_NAME + "(" + _ID + ");");
        idx.add("CREATE INDEX INDVR06 ON " + TABLE_NAME + "(" + CL_DESCRIZIONE + ");");
        return idx.toArray(new String[0]);
    }

}
