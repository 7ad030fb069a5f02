/*
 * Stores the app-wide settings received as JSON in tb_configurations and reads them back as a
 * Configuration. insertScript and compileStatement always write id 1 with INSERT OR REPLACE, so
 * each load overwrites the previous settings instead of adding a row. The JSON keys differ from
 * the column names, and compileStatement does that mapping. cursor then reads the columns in the
 * order the Configuration constructor takes them.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import it.obvedor.wynote.models.Configuration;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface ConfigurationTable extends BaseColumns {
    String TABLE_NAME = "tb_configurations";
    String CL_TYPE_OF_UPDATE = "typeofupdate";
    String CL_CONTO_ROMANA  = "conto_romana";
    String CL_DESCRIZIONE_COPERTO  = "descrizione_coperto";
    String CL_DESCRIZIONE_PULSANTE  = "descrizione_pulsante";
    String CL_VIS_PREFERITI  = "visualizza_preferiti";
    String CL_IMPORTO_A_ZERO  = "stampa_importo_zero";
    String CL_RAGGRUPPA_MOVIMENTI  = "raggruppa_movimenti";
    String CL_DESCRIZIONE_USCITA_IMMEDIATA  = "desc_uscita_immediata";
    String CL_STAMPA_COMANDA_A_TURNI  = "stampa_comanda_turni";
    String CL_GESTIONE_VARIANTI_FRAZIONAMENTO  = "gest_frazionamento_varianti";
    String CL_ARROTONDAMENTO_FRAZIONAMENTO  = "gest_frazionamento_arrondamento";
    String CL_SHOW_AUTO_VARIANTI  = "show_auto_varianti";
    String CL_PIVA  = "piva";

    /**
     * Same order as the schema, with the id first.
     */
    String [] COLUMNS = new String[]{_ID,CL_TYPE_OF_UPDATE,CL_CONTO_ROMANA,CL_DESCRIZIONE_COPERTO,CL_DESCRIZIONE_PULSANTE,
                                     CL_VIS_PREFERITI,CL_IMPORTO_A_ZERO,CL_RAGGRUPPA_MOVIMENTI,CL_DESCRIZIONE_USCITA_IMMEDIATA,
                                     CL_STAMPA_COMANDA_A_TURNI,CL_GESTIONE_VARIANTI_FRAZIONAMENTO,CL_ARROTONDAMENTO_FRAZIONAMENTO,CL_SHOW_AUTO_VARIANTI,CL_PIVA};

    /**
     * Placeholders {1} to {14} follow the argument array by position. Only the last two columns
     * have defaults, so a row written without them still meets their NOT NULL constraints.
     */
    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL,{5} INTEGER NOT NULL,{6} INTEGER NOT NULL,{7} INTEGER NOT NULL,{8} INTEGER NOT NULL,{9} TEXT NOT NULL,{10} INTEGER NOT NULL,{11} INTEGER NOT NULL,{12} INTEGER NOT NULL,{13} INTEGER NOT NULL DEFAULT 0,{14} TEXT NOT NULL DEFAULT \"-\");",new Object[]{TABLE_NAME,_ID,CL_TYPE_OF_UPDATE,CL_CONTO_ROMANA,CL_DESCRIZIONE_COPERTO,CL_DESCRIZIONE_PULSANTE,
                CL_VIS_PREFERITI,CL_IMPORTO_A_ZERO,CL_RAGGRUPPA_MOVIMENTI,CL_DESCRIZIONE_USCITA_IMMEDIATA,CL_STAMPA_COMANDA_A_TURNI,
                CL_GESTIONE_VARIANTI_FRAZIONAMENTO,CL_ARROTONDAMENTO_FRAZIONAMENTO,CL_SHOW_AUTO_VARIANTI,CL_PIVA});
    }

    static String insertScript(){
        return "INSERT OR REPLACE INTO "+TABLE_NAME+" ("+_ID+","+CL_TYPE_OF_UPDATE+","+CL_CONTO_ROMANA+","+CL_DESCRIZIONE_COPERTO+","+CL_DESCRIZIONE_PULSANTE+","+
                CL_VIS_PREFERITI+","+CL_IMPORTO_A_ZERO+","+CL_RAGGRUPPA_MOVIMENTI+","+ CL_DESCRIZIONE_USCITA_IMMEDIATA+","+ CL_STAMPA_COMANDA_A_TURNI+","+
                CL_GESTIONE_VARIANTI_FRAZIONAMENTO+","+CL_ARROTONDAMENTO_FRAZIONAMENTO+","+CL_SHOW_AUTO_VARIANTI+","+CL_PIVA+") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
    }

    /**
     * TipoUpdate, ContoRomana, DescrizioneCoperto, TipoDescPulsante and Preferiti are required and
     * throw JSONException when absent. The other keys fall back to defaults. For example, a
     * payload without DescrizioneTurnoImmediato stores "USCITA IMMEDIATA", and one without PIva
     * stores an empty string instead of the schema default "-".
     */
    static void compileStatement(SQLiteStatement stm, JSONObject obj) throws JSONException{
        stm.clearBindings();
        // Because the id is always 1, INSERT OR REPLACE hits the same row on every load.
        stm.bindLong(1,1);
        stm.bindLong(2,obj.getLong("TipoUpdate"));
        stm.bindLong(3,obj.getLong("ContoRomana"));
        stm.bindString(4,obj.getString("DescrizioneCoperto"));
        stm.bindLong(5,obj.getLong("TipoDescPulsante"));
        stm.bindLong(6,obj.getLong("Preferiti"));
        stm.bindLong(7,obj.has("ImportoZero")?obj.getLong("ImportoZero"):0);
        stm.bindLong(8,obj.has("RaggruppaPietanze")?obj.getLong("RaggruppaPietanze"):0);
        stm.bindString(9,obj.has("DescrizioneTurnoImmediato")?obj.getString("DescrizioneTurnoImmediato"):"USCITA IMMEDIATA");
        stm.bindLong(10,obj.has("TurnoComanda")?obj.getLong("TurnoComanda"):0);
        stm.bindLong(11,obj.has("GestVariantiFraz")?obj.getLong("GestVariantiFraz"):0);
        stm.bindLong(12,obj.has("GestArrotondamentoFraz")?obj.getLong("GestArrotondamentoFraz"):0);
        stm.bindLong(13,obj.has("ShowAutoVarianti")?obj.getLong("ShowAutoVarianti"):0);
        stm.bindString(14,obj.has("PIva")?obj.getString("PIva"):"");
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * The id is not read, because only one row is kept, and the cursor must already be positioned
     * on that row. Each value lines up with a Configuration constructor parameter by position, so
     * a new column has to be added at the same place here and in the constructor.
     */
    static Configuration cursor(Cursor c){
        return new Configuration(c.getInt(c.getColumnIndexOrThrow(CL_TYPE_OF_UPDATE)),
                c.getInt(c.getColumnIndexOrThrow(CL_CONTO_ROMANA)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE_COPERTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_DESCRIZIONE_PULSANTE)),
                c.getInt(c.getColumnIndexOrThrow(CL_VIS_PREFERITI)),
                c.getInt(c.getColumnIndexOrThrow(CL_IMPORTO_A_ZERO)),
                c.getInt(c.getColumnIndexOrThrow(CL_RAGGRUPPA_MOVIMENTI)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE_USCITA_IMMEDIATA)),
                c.getInt(c.getColumnIndexOrThrow(CL_STAMPA_COMANDA_A_TURNI)),
                c.getInt(c.getColumnIndexOrThrow(CL_GESTIONE_VARIANTI_FRAZIONAMENTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ARROTONDAMENTO_FRAZIONAMENTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_SHOW_AUTO_VARIANTI)),
                c.getString(c.getColumnIndexOrThrow(CL_PIVA)));
    }

}
