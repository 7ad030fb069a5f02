/*
 * Describes the link table between products and variants, where each row pairs one product id with
 * one variant id. It provides the CREATE script, an index on each id, and an INSERT OR REPLACE
 * statement filled from JSON objects carrying Id, IdProdotto and IdVariante. The three
 * placeholders follow the order of COLUMNS.
 */
package it.obvedor.wynote.database;

import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

interface VariantiProdottiTable extends BaseColumns {

    String TABLE_NAME = "tb_varianti_prodotti";

    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_ID_VARIANTE = "id_variante";

    String[]COLUMNS={_ID,CL_ID_PRODOTTO,CL_ID_VARIANTE};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} " +
                "INTEGER PRIMARY KEY AUTOINCREMENT," +
                "{2} INTEGER NOT NULL," +
                "{3} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_PRODOTTO,
                CL_ID_VARIANTE);
    }

    static String[] createIndex(){
        ArrayList<String> idx=new ArrayList<>();
        // One index per side serves lookups by either id: the variants of a product, or the
        // products that use a variant.
        idx.add("CREATE INDEX INDVR03 ON " + TABLE_NAME + "(" + CL_ID_VARIANTE + ");");
        idx.add("CREATE INDEX INDVR04 ON " + TABLE_NAME + "(" + CL_ID_PRODOTTO + ");");
        return idx.toArray(new String[0]);
    }

    static String insertScript(){
        // The JSON Id is bound to _ID, so a row that arrives again with a known id replaces the
        // stored one.
        return "INSERT OR REPLACE INTO "+TABLE_NAME+" ("+TextUtils.join(",",COLUMNS)+") VALUES (?,?,?)";
    }
    static void compileStatement(SQLiteStatement stm, JSONObject jsonObject)throws JSONException{
        // Clearing first lets the same compiled statement be reused for each JSON object.
        stm.clearBindings();
        stm.bindLong(1,jsonObject.getLong("Id"));
        stm.bindLong(2,jsonObject.getLong("IdProdotto"));
        stm.bindLong(3,jsonObject.getLong("IdVariante"));
    }

}
