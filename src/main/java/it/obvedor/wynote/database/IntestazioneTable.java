/*
 * Stores receipt headers, each with a type and seven text rows, in tb_intestazione, loading them
 * from JSON and reading them back as Intestazione objects.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import it.obvedor.wynote.models.Intestazione;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface IntestazioneTable extends BaseColumns {
    String TABLE_NAME = "tb_intestazione";
    String CL_TIPO = "tipo";
    String CL_ROW1 = "riga1";
    String CL_ROW2 = "riga2";
    String CL_ROW3 = "riga3";
    String CL_ROW4 = "riga4";
    String CL_ROW5 = "riga5";
    String CL_ROW6 = "riga6";
    String CL_ROW7 = "riga7";

    String [] COLUMNS = new String[]{_ID,CL_TIPO,CL_ROW1,CL_ROW2,CL_ROW3,CL_ROW4,CL_ROW5,CL_ROW6,CL_ROW7};

    /**
     * _ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite uses it as the rowid.
     */
    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} INTEGER NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL,{5} TEXT NOT NULL,{6} TEXT NOT NULL,{7} TEXT NOT NULL,{8} TEXT NOT NULL,{9} TEXT NOT NULL);",new Object[]{TABLE_NAME,_ID,CL_TIPO,CL_ROW1,CL_ROW2,CL_ROW3,CL_ROW4,CL_ROW5,CL_ROW6,CL_ROW7});
    }

    /**
     * The id column is left out of the insert, so SQLite assigns a new rowid each time. With no
     * other unique column, OR REPLACE finds no conflict and each execution adds a row.
     */
    static String insertScript(){
        return "INSERT OR REPLACE INTO "+TABLE_NAME+" ("+CL_TIPO+","+CL_ROW1+","+CL_ROW2+","+CL_ROW3+","+CL_ROW4+","+CL_ROW5+","+CL_ROW6+","+CL_ROW7+") VALUES (?,?,?,?,?,?,?,?);";
    }

    /**
     * Parameter 1 is the type and 2 to 8 are the seven rows. Tipo and Row1 to Row7 are all
     * required, and a missing one throws JSONException.
     */
    static void compileStatement(SQLiteStatement stm, JSONObject obj) throws JSONException{
        stm.clearBindings();
        stm.bindLong(1,obj.getInt("Tipo"));
        stm.bindString(2,obj.getString("Row1"));
        stm.bindString(3,obj.getString("Row2"));
        stm.bindString(4,obj.getString("Row3"));
        stm.bindString(5,obj.getString("Row4"));
        stm.bindString(6,obj.getString("Row5"));
        stm.bindString(7,obj.getString("Row6"));
        stm.bindString(8,obj.getString("Row7"));
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * The stored type column is not read; the caller supplies the type, so it must match the row
     * the cursor is on.
     */
    static Intestazione cursor(Cursor c, Intestazione.TipoIntestazione tipoIntestazione){
        return new Intestazione(c.getInt(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_ROW1)),
                c.getString(c.getColumnIndexOrThrow(CL_ROW2)),
                c.getString(c.getColumnIndexOrThrow(CL_ROW3)),
                c.getString(c.getColumnIndexOrThrow(CL_ROW4)),
                c.getString(c.getColumnIndexOrThrow(CL_ROW5)),
                c.getString(c.getColumnIndexOrThrow(CL_ROW6)),
                c.getString(c.getColumnIndexOrThrow(CL_ROW7)),tipoIntestazione);
    }

}
