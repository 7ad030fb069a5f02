/*
 * Declares the tb_messaggi table of text messages with autoincrement ids, and supplies only its
 * create script.
 */
package it.obvedor.wynote.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface MessaggiTable extends BaseColumns {
    String TABLE_NAME = "tb_messaggi";
    String CL_DESCRIZIONE = "descrizione";
    String [] COLUMNS = new String[]{_ID,CL_DESCRIZIONE};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL);" ,new Object[]{TABLE_NAME,_ID,CL_DESCRIZIONE});
    }
}
