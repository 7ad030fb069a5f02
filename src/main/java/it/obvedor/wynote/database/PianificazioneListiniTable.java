/*
 * Defines tb_pianificazione_listini, whose rows pair an id_listino with a description, period
 * bounds, start and end times, id_sale, giorni and an active flag. It also moves these rows
 * between JSON, the database and PianificazioneListini objects. Rows are loaded through
 * insertScript plus compileStatement and read back with select plus cursor. createIndex adds
 * indexes on the list, room, period, time and active columns.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import it.obvedor.wynote.models.PianificazioneListini;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface PianificazioneListiniTable extends BaseColumns
{
     String TABLE_NAME    = "tb_pianificazione_listini";
     String CL_DESCRIZIONE = "descrizione";
     String CL_ID_LISTINO = "id_listino";
     String CL_DAL_PERIODO ="dal_periodo";
     String CL_AL_PERIODO= "al_periodo";
     /**
      * The constant names differ from the stored names: CL_DALLE_ORE is ore_inizio and CL_ALLE_ORE
      * is ore_fine. The JSON keys and insertScript use the stored names.
      */
     String CL_DALLE_ORE = "ore_inizio";
     String CL_ALLE_ORE = "ore_fine";
     /**
      * id_sale and giorni are each one TEXT value; cursor and compileStatement pass them through
      * as strings without parsing them.
      */
     String CL_ID_SALE = "id_sale";
     String CL_GIORNI = "giorni";
     String CL_ACTIVE = "attivo";
     String[] COLUMNS = {
            PianificazioneListiniTable._ID, //0
         PianificazioneListiniTable.CL_DESCRIZIONE,  //1
         PianificazioneListiniTable.CL_ID_LISTINO,  //2
         PianificazioneListiniTable.CL_DAL_PERIODO, //3
         PianificazioneListiniTable.CL_AL_PERIODO, //4
         PianificazioneListiniTable.CL_DALLE_ORE, //5
         PianificazioneListiniTable.CL_ALLE_ORE, //6
         PianificazioneListiniTable.CL_ID_SALE,  //7
         PianificazioneListiniTable.CL_GIORNI, //8
         PianificazioneListiniTable.CL_ACTIVE};

     /**
      * Builds the CREATE TABLE text, where {0} is the table name and {1} to {10} follow COLUMNS.
      * dal_periodo and al_periodo ({4} and {5}) are declared DATETIME without NOT NULL, and
      * compileStatement binds them with bindString.
      */
     static String createTableScript(){
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} INTEGER NOT NULL,{4} DATETIME,{5} DATETIME,{6} TEXT NOT NULL,{7} TEXT NOT NULL,{8} TEXT NOT NULL,{9} TEXT NOT NULL,{10} INTEGER NO NULL);",
                PianificazioneListiniTable.TABLE_NAME,
                 PianificazioneListiniTable._ID,
                 PianificazioneListiniTable.CL_DESCRIZIONE,
                 PianificazioneListiniTable.CL_ID_LISTINO,
                 PianificazioneListiniTable.CL_DAL_PERIODO,
                 PianificazioneListiniTable.CL_AL_PERIODO,
                 PianificazioneListiniTable.CL_DALLE_ORE,
                 PianificazioneListiniTable.CL_ALLE_ORE,
                 PianificazioneListiniTable.CL_ID_SALE,
                 PianificazioneListiniTable.CL_GIORNI,
                 PianificazioneListiniTable.CL_ACTIVE
        ) ;
    }

     /**
      * Uses INSERT OR REPLACE with an explicit _id: the incoming _id is stored instead of an
      * AUTOINCREMENT value, and a row with the same _id is replaced rather than duplicated.
      */
     public static String insertScript() {
        return "INSERT OR REPLACE INTO tb_pianificazione_listini (_id,descrizione,id_listino,dal_periodo,al_periodo,ore_inizio,ore_fine,id_sale,giorni,attivo) VALUES (?,?,?,?,?,?,?,?,?,?);";
    }

     static  StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(PianificazioneListiniTable.TABLE_NAME);
    }

     /**
      * Looks up each column by name; the constructor takes _id and id_listino first, as longs, and
      * then descrizione, unlike the column order. attivo is read as an int.
      */
     static PianificazioneListini cursor(Cursor c){
        return new PianificazioneListini(
        c.getLong(c.getColumnIndexOrThrow(PianificazioneListiniTable._ID)),
        c.getLong(c.getColumnIndexOrThrow(PianificazioneListiniTable.CL_ID_LISTINO)),
        c.getString(c.getColumnIndexOrThrow(PianificazioneListiniTable.CL_DESCRIZIONE)),
        c.getString(c.getColumnIndexOrThrow(PianificazioneListiniTable.CL_DAL_PERIODO)),
        c.getString(c.getColumnIndexOrThrow(PianificazioneListiniTable.CL_AL_PERIODO)),
        c.getString(c.getColumnIndexOrThrow(PianificazioneListiniTable.CL_DALLE_ORE)),
        c.getString(c.getColumnIndexOrThrow(PianificazioneListiniTable.CL_ALLE_ORE)),
        c.getString(c.getColumnIndexOrThrow(PianificazioneListiniTable.CL_ID_SALE)),
        c.getString(c.getColumnIndexOrThrow(PianificazioneListiniTable.CL_GIORNI)),
        c.getInt(c.getColumnIndexOrThrow(PianificazioneListiniTable.CL_ACTIVE))
                );
    }

    /**
     * Clears old bindings, then binds the ten values in insertScript's order from JSON keys equal
     * to the column names. A missing key throws JSONException partway through.
     */
    public static void compileStatement(SQLiteStatement stmt ,JSONObject jsonObject)throws JSONException
    {
        stmt.clearBindings();
        stmt.bindLong(1,jsonObject.getLong("_id"));
        stmt.bindString(2, jsonObject.getString("descrizione"));
        stmt.bindLong(3,jsonObject.getLong("id_listino"));
        stmt.bindString(4,jsonObject.getString("dal_periodo"));
        stmt.bindString(5,jsonObject.getString("al_periodo"));
        stmt.bindString(6,jsonObject.getString("ore_inizio"));
        stmt.bindString(7,jsonObject.getString("ore_fine"));
        stmt.bindString(8,jsonObject.getString("id_sale"));
        stmt.bindString(9,jsonObject.getString("giorni"));
        stmt.bindLong(10,jsonObject.getLong("attivo"));
    }

    /**
     * Returns seven CREATE INDEX statements without IF NOT EXISTS, so running them a second time
     * fails. descrizione, giorni and _id get no index here.
     */
    static String[] createIndex(){
        return new String[] {
                "CREATE INDEX INDLI007 ON "+ PianificazioneListiniTable.TABLE_NAME
                        +"("+ PianificazioneListiniTable.CL_ID_LISTINO+");",

                "CREATE INDEX INDLI008 ON "+ PianificazioneListiniTable.TABLE_NAME
                        +"("+ PianificazioneListiniTable.CL_ID_SALE+");",

                "CREATE INDEX INDLI009 ON "+ PianificazioneListiniTable.TABLE_NAME
                        +"("+ PianificazioneListiniTable.CL_DAL_PERIODO+");",

                "CREATE INDEX INDLI010 ON "+ PianificazioneListiniTable.TABLE_NAME
                        +"("+ PianificazioneListiniTable.CL_AL_PERIODO+");",

                "CREATE INDEX INDLI011 ON "+ PianificazioneListiniTable.TABLE_NAME
                        +"("+ PianificazioneListiniTable.CL_ALLE_ORE+");",

                "CREATE INDEX INDLI012 ON "+ PianificazioneListiniTable.TABLE_NAME
                        +"("+ PianificazioneListiniTable.CL_DALLE_ORE+");",

                "CREATE INDEX INDLI013 ON "+ PianificazioneListiniTable.TABLE_NAME
                        +"("+ PianificazioneListiniTable.CL_ACTIVE+");"
        };

    }
}
