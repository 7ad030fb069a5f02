/*
 * Defines only the table name, column names and CREATE TABLE statement for
 * tb_commenti_personalizzati; AUTOINCREMENT makes SQLite assign a never-reused _id when an insert
 * leaves it out.
 */
package it.obvedor.wynote.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface CommentiPersonalizzatiTable extends BaseColumns {
    static final String TABLE_NAME = "tb_commenti_personalizzati";
    static final String CL_DESCRIZIONE = "descrizione";
    static final String COLUMNS[] = {_ID, CL_DESCRIZIONE};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL);", TABLE_NAME,
                _ID, CL_DESCRIZIONE);
    }
}
