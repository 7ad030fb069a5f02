/*
 * Links menus to products in tb_menu_prodotti, loading each pair from one element of a JSON array.
 */
package it.obvedor.wynote.database;

import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface MenuProdottiTable extends BaseColumns {
    String TABLE_NAME = "tb_menu_prodotti";
    String CL_ID_MENU = "id_menu";
    String CL_ID_PRODOTTO = "id_prodotto";

    String [] COLUMNS = new String[]{_ID,CL_ID_MENU,CL_ID_PRODOTTO};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTEGER NOT NULL, {3} INTEGER NOT NULL);",new Object[]{TABLE_NAME,_ID,CL_ID_MENU,CL_ID_PRODOTTO});
    }

    /**
     * The column list puts the product before the menu, unlike the schema, and compileStatement
     * binds in this insert order.
     */
    static String insertScript(){
        return "INSERT OR REPLACE INTO "+TABLE_NAME+" ("+_ID+","+CL_ID_PRODOTTO+","+CL_ID_MENU+") VALUES (?,?,?);";
    }

    /**
     * The row id comes from the element's index, not from the JSON: element 0 gets _id 1 and
     * element 4 gets 5. Reloading an array therefore replaces rows position by position.
     */
    static void compileStatement(SQLiteStatement stm, JSONObject obj,int i) throws JSONException{
        stm.clearBindings();
        stm.bindLong(1,i+1);
        stm.bindLong(2,obj.getLong("IdProd"));
        stm.bindLong(3,obj.getLong("IdMenu"));
    }

    static String[] createIndex(){
        return new String[]{"CREATE INDEX INDPR015 ON "+TABLE_NAME+"(id_menu);","CREATE INDEX INDPR016 ON "+TABLE_NAME+"(id_prodotto);"};
    }

}
