/*
 * Stores price lists, each an id and a description, from JSON in tb_listini and reads them back as
 * Listino objects.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import it.obvedor.wynote.models.Listino;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface ListiniTable extends BaseColumns {
    String TABLE_NAME = "tb_listini";
    String CL_DESCRIZIONE = "descrizione";

    String [] COLUMNS = new String[]{_ID,CL_DESCRIZIONE};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL);",new Object[]{TABLE_NAME,_ID,CL_DESCRIZIONE});
    }

    static String insertScript(){
        return "INSERT OR REPLACE INTO "+TABLE_NAME+" ("+_ID+","+CL_DESCRIZIONE+") VALUES (?,?);";
    }

    /**
     * Reads the capitalised keys Id and Descrizione rather than the column names, and both are
     * required. Because the id is bound explicitly, INSERT OR REPLACE overwrites a list that has
     * the same id.
     */
    static void compileStatement( SQLiteStatement stm, JSONObject obj) throws JSONException{
        stm.clearBindings();
        stm.bindLong(1,obj.getLong("Id"));
        stm.bindString(2,obj.getString("Descrizione"));
    }
    static String select(){
        return "SELECT * FROM "+TABLE_NAME;
    }
    static Listino cursor(Cursor c){
        return new Listino(c.getInt(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)));
    }

    /**
     * Returns each CREATE INDEX as its own string, since Android's execSQL runs only one statement
     * per call. They can run only after the table exists.
     */
    static String[] createIndex(){
        return new String[]{"CREATE INDEX INDLI01 ON "+TABLE_NAME+"(_id);","CREATE INDEX INDLI02 ON "+TABLE_NAME+"(descrizione);"};
    }
}
