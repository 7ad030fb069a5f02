/*
 * Maps POS terminal configurations between JSON rows from a data load, the tb_conf_pos SQLite
 * table and AbstractPosCF model objects. createTableScript builds the schema, and insertScript
 * with compileStatement bulk-loads JSON rows through one reused prepared statement. cursor
 * rebuilds the right subclass from a query row, picked by the stored model id, and cv turns a
 * model back into ContentValues for a single write. Per-model extra settings are kept as JSON
 * text, which cursor parses back into a JSONObject.
 */
package it.obvedor.wynote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import it.obvedor.wynote.models.modelli.ModelloPos;
import it.obvedor.wynote.models.pos.AbstractPosCF;
import it.obvedor.wynote.models.pos.BfFBPayCf;
import it.obvedor.wynote.models.pos.DojoCF;
import it.obvedor.wynote.models.pos.EPay17;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface ConfPosTable extends BaseColumns {
    String TABLE_NAME = "tb_conf_pos";
    String CL_DESCRIZIONE = "descrizione";
    String CL_MODELLO = "modello";
    String CL_IP = "ip";
    String CL_PORTA = "porta";
    String CL_COPIE = "copie";
    String CL_CONFIGURAZIONI_AGGIUNTIVE = "configurazione_aggiuntive";
    String CL_IS_LOCAL_CONF = "local_conf";

    /**
     * Holds only the id, description and model columns, not the full set the schema defines.
     */
    String [] COLUMNS = new String[]{_ID,CL_DESCRIZIONE,CL_MODELLO};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL,{5} INTEGER NOT NULL, {6} INTEGER NOT NULL, {7} TEXT, {8} INTEGER NOT NULL);",new Object[]{TABLE_NAME,_ID,CL_DESCRIZIONE,CL_MODELLO,CL_IP,CL_PORTA,CL_COPIE,CL_CONFIGURAZIONI_AGGIUNTIVE,CL_IS_LOCAL_CONF});
    }

    static String insertScript(){
        return "INSERT INTO "+TABLE_NAME+" ("+_ID+","+CL_DESCRIZIONE+","+CL_MODELLO+","+CL_IP+","+CL_PORTA+","+CL_COPIE+","+CL_CONFIGURAZIONI_AGGIUNTIVE+","+CL_IS_LOCAL_CONF+") values(?,?,?,?,?,?,?,?);";
    }

    /**
     * Bindings follow insertScript's column order. Id, description and model are required and
     * throw JSONException when missing. IP, port, copies and extra settings fall back to "", 0, 0
     * and "{}", so cursor can still parse the settings as a JSON object. Bindings are cleared
     * first so that no value from the previous row stays on the reused statement.
     */
    static void compileStatement(SQLiteStatement stm, JSONObject obj) throws JSONException{
        stm.clearBindings();
        stm.bindLong(1,obj.getLong(_ID));
        stm.bindString(2,obj.getString(CL_DESCRIZIONE));
        stm.bindLong(3,obj.getLong(CL_MODELLO));
        stm.bindString(4,obj.has(CL_IP)?obj.getString(CL_IP):"");
        stm.bindLong(5,obj.has(CL_PORTA)?obj.getLong(CL_PORTA):0);
        stm.bindLong(6,obj.has(CL_COPIE)?obj.getLong(CL_COPIE):0);
        stm.bindString(7,obj.has(CL_CONFIGURAZIONI_AGGIUNTIVE)?obj.getString(CL_CONFIGURAZIONI_AGGIUNTIVE):"{}");
        // Rows loaded here always get a local flag of 0, while cv writes true.
        stm.bindLong(8,0);
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * The model column is read first to choose the subclass, and each branch reads only what its
     * constructor takes. BF_PAY skips the port, and DOJO skips the IP and port and passes the
     * settings before the local flag.
     */
    static AbstractPosCF cursor(Context context,Cursor c) throws JSONException{
        ModelloPos posModel = ModelloPos.fromId(c.getInt(c.getColumnIndexOrThrow(CL_MODELLO))) ;
        switch (posModel){
            case PROTOCOLLO_17:
                return new EPay17(c.getInt(c.getColumnIndexOrThrow(_ID)),posModel,
                                  c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                                  c.getString(c.getColumnIndexOrThrow(CL_IP)),
                                  c.getInt(c.getColumnIndexOrThrow(CL_PORTA)),
                                  c.getInt(c.getColumnIndexOrThrow(CL_COPIE)),
                                  c.getInt(c.getColumnIndexOrThrow(CL_IS_LOCAL_CONF)),
                                  new JSONObject(c.getString(c.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)))
                );
            case BF_PAY:
                BfFBPayCf c1 =  new BfFBPayCf(context,c.getInt(c.getColumnIndexOrThrow(_ID)),posModel,
                        c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                        c.getString(c.getColumnIndexOrThrow(CL_IP)),
                        c.getInt(c.getColumnIndexOrThrow(CL_COPIE)),
                        c.getInt(c.getColumnIndexOrThrow(CL_IS_LOCAL_CONF)),
                        new JSONObject(c.getString(c.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)))
                );
                return c1;
            case DOJO:
                DojoCF dojoCf = new DojoCF(c.getInt(c.getColumnIndexOrThrow(_ID)),posModel,
                        c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                        c.getInt(c.getColumnIndexOrThrow(CL_COPIE)),
                        new JSONObject(c.getString(c.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE))),
                        c.getInt(c.getColumnIndexOrThrow(CL_IS_LOCAL_CONF)));
                return dojoCf;

        }
        // Reached for any model the switch does not handle, so callers must allow a null result.
        return null;
    }

    /**
     * _id is put only when positive, so a new configuration with id 0 gets its key from
     * AUTOINCREMENT, while an existing one keeps its own. The settings object is stored as its
     * JSON text.
     */
    static ContentValues cv(AbstractPosCF cf) throws JSONException {
        ContentValues values = new ContentValues();
        if(cf.getId() > 0) {
            values.put(_ID, cf.getId());
        }
        values.put(CL_DESCRIZIONE,cf.getDescrizione());
        values.put(CL_IP,cf.getIp());
        values.put(CL_MODELLO,cf.getModelloPos().getId());
        values.put(CL_PORTA,cf.getPorta());
        values.put(CL_COPIE,cf.getCopie());
        values.put(CL_CONFIGURAZIONI_AGGIUNTIVE,cf.getParam().toString());
        // Marks the row as local; ContentValues stores true as integer 1.
        values.put(CL_IS_LOCAL_CONF,true);
        return values;
    }


}
