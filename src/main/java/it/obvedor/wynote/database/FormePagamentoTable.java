/*
 * Stores payment methods from JSON in tb_forme_pagamento and maps query rows back to
 * FormaPagamento objects. The JSON keys are the column names themselves, so compileStatement reads
 * them directly.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import it.obvedor.wynote.models.FormaPagamento;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface FormePagamentoTable extends BaseColumns{
    String TABLE_NAME = "tb_forme_pagamento";
    String CL_DESCRIZIONE = "descrizione";
    String CL_CODICE_ECR = "codice_ecr";
    String CL_CODICE_INTERNO = "codice_interno";
    String CL_TIPO = "tipo";
    String CL_TAGLIO_MINIMO = "taglio_minimo";

    String [] COLUMNS = new String[]{_ID,CL_DESCRIZIONE,CL_CODICE_ECR,CL_CODICE_INTERNO,CL_TIPO,CL_TAGLIO_MINIMO};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, {3} INTEGER NOT NULL, {4} INTEGER NOT NULL, {5} INTEGER NOT NULL DEFAULT 0,{6} DOUBLE NOT NULL DEFAULT 0);",new Object[]{TABLE_NAME,_ID,CL_DESCRIZIONE,CL_CODICE_ECR,CL_CODICE_INTERNO,CL_TIPO,CL_TAGLIO_MINIMO});
    }

    /**
     * Ids come from the source, so reloading a method with an existing id overwrites it instead of
     * duplicating it.
     */
    static String insertScript(){
        return "INSERT OR REPLACE INTO "+TABLE_NAME+" ("+_ID+","+CL_DESCRIZIONE+","+CL_CODICE_ECR+","+CL_CODICE_INTERNO+","+CL_TIPO+","+CL_TAGLIO_MINIMO+") VALUES (?,?,?,?,?,?);";
    }

    /**
     * Every field is required, and any missing key throws JSONException before anything is bound
     * for later columns. The minimum cut is bound as a double to match its DOUBLE column.
     */
    static void compileStatement( SQLiteStatement stm, JSONObject obj) throws JSONException{
        stm.clearBindings();
        stm.bindLong(1,obj.getLong(_ID));
        stm.bindString(2,obj.getString(CL_DESCRIZIONE));
        stm.bindLong(3,obj.getLong(CL_CODICE_ECR));
        stm.bindLong(4,obj.getLong(CL_CODICE_INTERNO));
        stm.bindLong(5,obj.getLong(CL_TIPO));
        stm.bindDouble(6,obj.getDouble(CL_TAGLIO_MINIMO));
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Arguments follow the FormaPagamento constructor's order. A lookup by name throws
     * IllegalArgumentException if the query did not return that column.
     */
    static FormaPagamento cursor(Cursor c){
        return new FormaPagamento(c.getInt(c.getColumnIndexOrThrow(_ID)),
                                  c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                                  c.getInt(c.getColumnIndexOrThrow(CL_CODICE_ECR)),
                                  c.getInt(c.getColumnIndexOrThrow(CL_CODICE_INTERNO)),
                                  c.getInt(c.getColumnIndexOrThrow(CL_TIPO)),
                                  c.getDouble(c.getColumnIndexOrThrow(CL_TAGLIO_MINIMO)));
    }
}
