/*
 * Defines the table name, column names and CREATE TABLE statement for tb_aliquote; only schema
 * creation is provided here, with no insert, bind or read helpers.
 */
package it.obvedor.wynote.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface AliquoteTable extends BaseColumns {
    static final String TABLE_NAME = "tb_aliquote";
    static final String CL_DESCRIZIONE = "descrizione";
    static final String CL_ALIQUOTA = "aliquota";
    static final String CL_REPARTO = "reparto";

    static final String COLUMNS[] = {_ID, CL_DESCRIZIONE, CL_ALIQUOTA, CL_REPARTO};

    static String createTableScript(){
        // Descrizione, aliquota and reparto are NOT NULL without defaults, so every insert must
        // supply all three.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} TEXT NOT NULL,{3} INTEGER NOT NULL,{4} INTEGER NOT NULL);",
                TABLE_NAME, _ID, CL_DESCRIZIONE, CL_ALIQUOTA, CL_REPARTO);
    }
}
