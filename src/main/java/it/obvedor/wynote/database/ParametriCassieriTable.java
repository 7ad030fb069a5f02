/*
 * Defines tb_parametri_cassiere, a row of integer flags for each cashier id, and loads it from
 * JSON. _id is a plain INTEGER PRIMARY KEY taken from the JSON _id, so the INSERT OR REPLACE in
 * insertScript overwrites an id that is already stored instead of adding a second row.
 */
package it.obvedor.wynote.database;

import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface ParametriCassieriTable extends BaseColumns
{
    String TABLE_NAME    = "tb_parametri_cassiere";
    String CL_FLAG_CONTANTI = "flag_contanti";
    String CL_FLAG_CARTE = "flag_carte";
    String CL_FLAG_ASSEGNI = "flag_assegni";
    String CL_FLAG_ALTRO = "flag_altro";
    String CL_FLAG_CREDITO = "flag_credito";

    String CL_FLAG_SEGUE_FATTURA = "flag_segue_fattura";

    String[] COLUMNS = {
            ParametriCassieriTable._ID,
            ParametriCassieriTable.CL_FLAG_CONTANTI,
            ParametriCassieriTable.CL_FLAG_CARTE,
            ParametriCassieriTable.CL_FLAG_ASSEGNI,
            ParametriCassieriTable.CL_FLAG_ALTRO,
            ParametriCassieriTable.CL_FLAG_CREDITO,
            ParametriCassieriTable.CL_FLAG_SEGUE_FATTURA
    } ;

    static  String createTableScript(){
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY, {2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} INTEGER NOT NULL,{5} INTEGER NOT NULL, {6} INTEGER NOT NULL, {7} INTEGER NOT NULL);",
                ParametriCassieriTable.TABLE_NAME,
                ParametriCassieriTable._ID,
                ParametriCassieriTable.CL_FLAG_CONTANTI,
                ParametriCassieriTable.CL_FLAG_CARTE,
                ParametriCassieriTable.CL_FLAG_ASSEGNI,
                ParametriCassieriTable.CL_FLAG_ALTRO,
                ParametriCassieriTable.CL_FLAG_CREDITO,
                ParametriCassieriTable.CL_FLAG_SEGUE_FATTURA
        ) ;
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(ParametriCassieriTable.TABLE_NAME);
    }

    /**
     * The column list puts flag_credito and flag_segue_fattura before flag_altro, unlike COLUMNS
     * and the CREATE TABLE; compileStatement binds in this script's order.
     */
    public static String insertScript() {
        return "INSERT OR REPLACE INTO tb_parametri_cassiere (_id,flag_contanti,flag_carte,flag_assegni,flag_credito,flag_segue_fattura,flag_altro) VALUES (?,?,?,?,?,?,?);";
    }

    /**
     * Clears the previous bindings, then binds all seven positions from JSON keys named like the
     * columns. A missing key throws JSONException.
     */
    public static void compileStatement(SQLiteStatement stmt ,JSONObject cassJson)throws JSONException {
        stmt.clearBindings();
        stmt.bindLong(1,cassJson.getLong("_id"));
        stmt.bindLong(2,cassJson.getLong("flag_contanti"));
        stmt.bindLong(3,cassJson.getLong("flag_carte"));
        stmt.bindLong(4,cassJson.getLong("flag_assegni"));
        stmt.bindLong(5,cassJson.getLong("flag_credito"));
        stmt.bindLong(6,cassJson.getLong("flag_segue_fattura"));
        stmt.bindLong(7,cassJson.getLong("flag_altro"));
    }
}
