/*
 * Defines cl_prezzi, where each row, keyed by an externally assigned _id, holds an importo for an
 * id_prodotto and id_listino. Rows are loaded from JSON records with keys Id, IdProdotto,
 * IdListino and Importo. The INSERT OR REPLACE in insertScript means that reloading a record with
 * an Id already stored overwrites that row.
 */
package it.obvedor.wynote.database;

import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface PriceTable extends BaseColumns
{
     String TABLE_NAME    = "cl_prezzi";
     String CL_ID_PRODOTTO = "id_prodotto";
     String CL_ID_LISTINO = "id_listino";
     String CL_IMPORTO = "importo";

     /**
      * Written as literals instead of the constants, so a renamed column must also be changed
      * here.
      */
     String[] COLUMNS = {"_id","id_prodotto","id_listino","importo"};

     static String createTableScript(){
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} DOUBLE NOT NULL);",
                PriceTable.TABLE_NAME,
                PriceTable._ID,
                PriceTable.CL_ID_PRODOTTO,
                PriceTable.CL_ID_LISTINO,
                PriceTable.CL_IMPORTO
        ) ;
    }

     static String insertScript(){
        return "INSERT OR REPLACE INTO " + PriceTable.TABLE_NAME +" (_id,id_prodotto,id_listino,importo) values(?,?,?,?);";
    }

    static void compileStatement(SQLiteStatement stm , JSONObject priceJson)throws JSONException{
        stm.clearBindings();
        stm.bindLong(1,priceJson.getLong("Id"));
        stm.bindLong(2,priceJson.getLong("IdProdotto"));
        stm.bindLong(3,priceJson.getLong("IdListino"));
        stm.bindDouble(4,priceJson.getDouble("Importo"));
    }

    /**
     * Has no IF NOT EXISTS, so these statements must run only once, after the table is created.
     */
    static String[] createIndex(){
        return new String[] {
                "CREATE INDEX INDLI03 ON cl_prezzi(_id);",
                "CREATE INDEX INDLI04 ON cl_prezzi(id_listino);",
                "CREATE INDEX INDLI05 ON cl_prezzi(id_prodotto);",
                "CREATE INDEX INDLI06 ON cl_prezzi(importo);"
        };

    }
}
