/*
 * Defines the tb_licence table, which holds an activation code and an auth token, and builds a
 * LicenceObject from a query row.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wynote.models.LicenceObject;

import java.text.MessageFormat;

interface LicenceTable extends BaseColumns {
    String TABLE_NAME = "tb_licence";
    String CL_ACTIVATION_CODE="activation_code";
    String CL_WYCASH_AUTHTOKEN="wycash_authtoken";

    String [] COLUMNS = new String[]{_ID,CL_ACTIVATION_CODE,CL_WYCASH_AUTHTOKEN};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} TEXT NOT NULL);",new Object[]{TABLE_NAME,_ID,CL_ACTIVATION_CODE,CL_WYCASH_AUTHTOKEN});
    }

    /**
     * Returns a plain String, unlike the StringBuilder returned by the other tables, so callers
     * cannot append a clause to it.
     */
    static String select(){
        return "SELECT * FROM "+TABLE_NAME;
    }

    /**
     * Reads only the two text columns; the id is not used.
     */
    static LicenceObject cursor(Cursor c){
        return new LicenceObject(c.getString(c.getColumnIndexOrThrow(CL_ACTIVATION_CODE)),c.getString(c.getColumnIndexOrThrow(CL_WYCASH_AUTHTOKEN)));
    }
}
