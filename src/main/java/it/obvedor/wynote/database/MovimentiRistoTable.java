/*
 * Defines the SQLite table tb_movimenti_risto and moves its rows between the database,
 * MovimentoRisto objects, ContentValues and JSON records. Rows form trees through riferimento, a
 * nullable reference to another row's _id in the same table, and listIdByRif and listIdBySelect
 * walk those trees with recursive queries to collect a row and everything below it. Local objects
 * are written through cv, while JSON records go through insertScript plus compileStatement, whose
 * bind positions follow that script's column order. updateTableScript refills the table from a
 * tmp_ copy, so that copy must exist with the same columns when it runs.
 */
package it.obvedor.wynote.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import it.obvedor.wynote.models.MovimentoRisto;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants and static helpers; the table's columns are the BaseColumns _id plus the 26
 * CL_ names below.
 */
interface MovimentiRistoTable extends BaseColumns
{
    String TABLE_NAME    = "tb_movimenti_risto";
    String CL_TIPO       = "tipo";           //TEXT
    String CL_ID_PRODOTTO = "id_prodotto";      //INT
    String CL_DESCRIZIONE_PRODOTTO = "desc_prodotto";      //TEXT
    String CL_ID_IVA = "id_iva";             //INT
    String CL_BARCODE = "barcode";           //TEXT
    String CL_SCONTO = "sconto";            //DOUBLE
    String CL_QTY = "qty";              //DOUBLE
    String CL_PREZZO = "prezzo";           //DOUBLE
    String CL_PREZZO_SCONTATO = "prezzo_scontato";  //DOUBLE
    String CL_TOTALE = "totale";           //DOUBLE
    String CL_ID_LISTINO = "id_listino";        //INT
    String CL_DATAINS = "datains";          //TEXT
    /**
     * From here on the constants carry no type note: createTableScript declares datavar and
     * fidelity as TEXT and the others as INTEGER.
     */
    String CL_DATAVAR = "datavar";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_STAMPATO = "stampato";
    /**
     * Holds the _id of a parent row in this same table and is the only nullable column; cv and
     * compileStatement both turn 0 into NULL.
     */
    String CL_RIFERIMENTO = "riferimento";
    String CL_INCONTO = "inconto";
    String CL_FIDELITY = "fidelity";
    String CL_NCONTO ="nconto";
    String CL_ID_TAVOLO = "id_tavolo";
    String CL_ID_SALA = "id_sala";
    String CL_NTURNO = "turno";
    String CL_TRASMESSO = "trasmesso";
    /**
     * cv always writes 0 here, while compileStatement fills it from the JSON Id field.
     */
    String CL_REMOTE_ID = "remote_id";
    /**
     * The only column with a DEFAULT (0) in createTableScript; compileStatement binds -1 when the
     * JSON record has no IdSezione.
     */
    String CL_ID_SEZIONE_MENU = "id_sezione_menu";
    String CL_EXTRA_MENU = "extra_menu";
    /**
     * Kept in table definition order: the number beside each entry is its position here, and its
     * placeholder in createTableScript and updateTableScript is that number plus one, so _id is
     * {1} and extra_menu is {27}. cursor looks columns up by name and does not depend on this
     * order.
     */
    String[] COLUMNS = {
            MovimentiRistoTable._ID,                //0
            MovimentiRistoTable.CL_TIPO,             //1
            MovimentiRistoTable.CL_ID_PRODOTTO ,    //2
            MovimentiRistoTable.CL_DESCRIZIONE_PRODOTTO,//3
            MovimentiRistoTable.CL_ID_IVA,          //4
            MovimentiRistoTable.CL_BARCODE,         //5
            MovimentiRistoTable.CL_SCONTO,          //6
            MovimentiRistoTable.CL_QTY,             //7
            MovimentiRistoTable.CL_PREZZO,          //8
            MovimentiRistoTable.CL_PREZZO_SCONTATO, //9
            MovimentiRistoTable.CL_TOTALE,          //10
            MovimentiRistoTable.CL_ID_LISTINO,      //11
            MovimentiRistoTable.CL_DATAINS,         //12
            MovimentiRistoTable.CL_DATAVAR,         //13
            MovimentiRistoTable.CL_ID_CASSIERE,     //14
            MovimentiRistoTable.CL_STAMPATO,        //15
            MovimentiRistoTable.CL_RIFERIMENTO,     //16
            MovimentiRistoTable.CL_INCONTO,         //17
            MovimentiRistoTable.CL_FIDELITY,        //18
            MovimentiRistoTable.CL_NCONTO,          //19
            MovimentiRistoTable.CL_ID_TAVOLO,       //20
            MovimentiRistoTable.CL_ID_SALA,         //21
            MovimentiRistoTable.CL_NTURNO,        //22
            MovimentiRistoTable.CL_TRASMESSO,        //23
            MovimentiRistoTable.CL_REMOTE_ID,         //24
            MovimentiRistoTable.CL_ID_SEZIONE_MENU,   //25
            MovimentiRistoTable.CL_EXTRA_MENU         //26

    } ;

    /**
     * Builds the CREATE TABLE text with MessageFormat, where {0} is the table name. Every column
     * is NOT NULL except riferimento ({17}), which is left nullable because it is the foreign key
     * back to this table's _id. The pattern contains no single quotes, which MessageFormat would
     * treat as quoting.
     */
    static String createTableScript(){
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL,{5} INTEGER NOT NULL,{6} TEXT NOT NULL,{7} DOUBLE NOT NULL,{8} DOUBLE NOT NULL,{9} DOUBLE NOT NULL,{10} DOUBLE NOT NULL,{11} DOUBLE NOT NULL,{12} INTEGER NOT NULL,{13} TEXT NOT NULL,{14} TEXT NOT NULL,{15} INTEGER NOT NULL,{16} INTEGER NOT NULL,{17} INTEGER ,{18} INTEGER NOT NULL,{19} TEXT NOT NULL,{20} INTEGER NOT NULL,{21} INTEGER NOT NULL,{22} INTEGER NOT NULL,{23} INTEGER NOT NULL,{24} INTEGER NOT NULL,{25} INTEGER NOT NULL,{26} INTEGER NOT NULL DEFAULT 0,{27} INTEGER NOT NULL,FOREIGN KEY ({17}) REFERENCES {0}({1}));",
                MovimentiRistoTable.TABLE_NAME,
                MovimentiRistoTable._ID,
                MovimentiRistoTable.CL_TIPO,
                MovimentiRistoTable.CL_ID_PRODOTTO ,
                MovimentiRistoTable.CL_DESCRIZIONE_PRODOTTO,
                MovimentiRistoTable.CL_ID_IVA ,
                MovimentiRistoTable.CL_BARCODE ,
                MovimentiRistoTable.CL_SCONTO ,
                MovimentiRistoTable.CL_QTY ,
                MovimentiRistoTable.CL_PREZZO ,
                MovimentiRistoTable.CL_PREZZO_SCONTATO ,
                MovimentiRistoTable.CL_TOTALE,
                MovimentiRistoTable.CL_ID_LISTINO,
                MovimentiRistoTable.CL_DATAINS,
                MovimentiRistoTable.CL_DATAVAR,
                MovimentiRistoTable.CL_ID_CASSIERE,
                MovimentiRistoTable.CL_STAMPATO,
                MovimentiRistoTable.CL_RIFERIMENTO,
                MovimentiRistoTable.CL_INCONTO,
                MovimentiRistoTable.CL_FIDELITY,
                MovimentiRistoTable.CL_NCONTO,
                MovimentiRistoTable.CL_ID_TAVOLO,
                MovimentiRistoTable.CL_ID_SALA,
                MovimentiRistoTable.CL_NTURNO,
                MovimentiRistoTable.CL_TRASMESSO,
                MovimentiRistoTable.CL_REMOTE_ID,
                MovimentiRistoTable.CL_ID_SEZIONE_MENU,
                MovimentiRistoTable.CL_EXTRA_MENU


        );
    }

    /**
     * Returns an INSERT ... SELECT that copies every row of tmp_tb_movimenti_risto into the table,
     * keeping the old _id values. Placeholders {28} to {30} become the tipo values V, C and MR:
     * riferimento is copied only for rows of those types and becomes NULL for any other tipo. For
     * example, a row with tipo C and riferimento 40 keeps 40, while the same row with a different
     * tipo lands with NULL.
     */
    static String updateTableScript(){
        return MessageFormat.format(
                "INSERT INTO {0} ({1},{2},{3},{4},{5},{6},{7},{8},{9},{10},{11},{12},{13},{14},{15},{16},{17},{18},{19},{20},{21},{22},{23},{24},{25},{26},{27})" +
                        "SELECT {1}, {2},{3} ,{4} ,{5} ,{6},{7},{8} ,{9} ,{10} ,{11},{12} ,{13} ,{14} ,{15},{16}," +
                        "CASE WHEN {2} = \"{28}\" OR {2} = \"{29}\" OR {2} = \"{30}\" THEN {17} else null END as {17}," +
                        "{18},{19},{20},{21},{22},{23},{24},{25},{26},{27} FROM tmp_{0};",
                MovimentiRistoTable.TABLE_NAME,
                MovimentiRistoTable._ID,
                MovimentiRistoTable.CL_TIPO,
                MovimentiRistoTable.CL_ID_PRODOTTO ,
                MovimentiRistoTable.CL_DESCRIZIONE_PRODOTTO,
                MovimentiRistoTable.CL_ID_IVA ,
                MovimentiRistoTable.CL_BARCODE ,
                MovimentiRistoTable.CL_SCONTO ,
                MovimentiRistoTable.CL_QTY ,
                MovimentiRistoTable.CL_PREZZO ,
                MovimentiRistoTable.CL_PREZZO_SCONTATO ,
                MovimentiRistoTable.CL_TOTALE,
                MovimentiRistoTable.CL_ID_LISTINO,
                MovimentiRistoTable.CL_DATAINS,
                MovimentiRistoTable.CL_DATAVAR,
                MovimentiRistoTable.CL_ID_CASSIERE,
                MovimentiRistoTable.CL_STAMPATO,
                MovimentiRistoTable.CL_RIFERIMENTO,
                MovimentiRistoTable.CL_INCONTO,
                MovimentiRistoTable.CL_FIDELITY,
                MovimentiRistoTable.CL_NCONTO,
                MovimentiRistoTable.CL_ID_TAVOLO,
                MovimentiRistoTable.CL_ID_SALA,
                MovimentiRistoTable.CL_NTURNO,
                MovimentiRistoTable.CL_TRASMESSO,
                MovimentiRistoTable.CL_REMOTE_ID,
                MovimentiRistoTable.CL_ID_SEZIONE_MENU,
                MovimentiRistoTable.CL_EXTRA_MENU,
                "V",
                "C",
                "MR"
        );
    }

    /**
     * Produces an INSERT for the 26 columns other than _id, so _id comes from AUTOINCREMENT. Here
     * {1} is tipo and {26} is extra_menu, one less than in createTableScript. The column order
     * matches insertScript, so compileStatement's bind positions fit either string.
     */
    static String createInsertScript(){
        return MessageFormat.format(
                "INSERT INTO {0} ({1},{2},{3},{4},{5},{6},{7},{8},{9},{10},{11},{12},{13},{14},{15},{16},{17},{18},{19},{20},{21},{22},{23},{24},{25},{26}) " +
                        "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                MovimentiRistoTable.TABLE_NAME,
                MovimentiRistoTable.CL_TIPO,
                MovimentiRistoTable.CL_ID_PRODOTTO ,
                MovimentiRistoTable.CL_DESCRIZIONE_PRODOTTO,
                MovimentiRistoTable.CL_ID_IVA ,
                MovimentiRistoTable.CL_BARCODE ,
                MovimentiRistoTable.CL_SCONTO ,
                MovimentiRistoTable.CL_QTY ,
                MovimentiRistoTable.CL_PREZZO ,
                MovimentiRistoTable.CL_PREZZO_SCONTATO ,
                MovimentiRistoTable.CL_TOTALE,
                MovimentiRistoTable.CL_ID_LISTINO,
                MovimentiRistoTable.CL_DATAINS,
                MovimentiRistoTable.CL_DATAVAR,
                MovimentiRistoTable.CL_ID_CASSIERE,
                MovimentiRistoTable.CL_STAMPATO ,
                MovimentiRistoTable.CL_RIFERIMENTO,
                MovimentiRistoTable.CL_INCONTO ,
                MovimentiRistoTable.CL_FIDELITY ,
                MovimentiRistoTable.CL_NCONTO,
                MovimentiRistoTable.CL_ID_TAVOLO ,
                MovimentiRistoTable.CL_ID_SALA ,
                MovimentiRistoTable.CL_NTURNO ,
                MovimentiRistoTable.CL_TRASMESSO ,
                MovimentiRistoTable.CL_REMOTE_ID,
                MovimentiRistoTable.CL_ID_SEZIONE_MENU,
                MovimentiRistoTable.CL_EXTRA_MENU
        );
    }

    /**
     * Returned as a StringBuilder so callers can append a WHERE or ORDER BY clause before running
     * it.
     */
    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(MovimentiRistoTable.TABLE_NAME);
    }

    /**
     * Reads the row the cursor is positioned on into a MovimentoRisto. Each column is found by
     * name with getColumnIndexOrThrow, so a projection missing any of them throws
     * IllegalArgumentException. The constructor's argument order is not the table order (ids
     * first, then text, doubles, dates, and remote_id last as a long), so a new column must be
     * placed by the constructor's signature.
     */
    static MovimentoRisto cursor(Cursor c){
        return new MovimentoRisto(
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable._ID)),
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_ID_PRODOTTO)) ,
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_ID_IVA)) ,
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_ID_LISTINO)) ,
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_ID_CASSIERE)) ,
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_STAMPATO)),
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_RIFERIMENTO)),
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_INCONTO)),
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_ID_TAVOLO)),
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_ID_SALA)),
                c.getString(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_TIPO)),
                c.getString(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_DESCRIZIONE_PRODOTTO)),
                c.getString(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_BARCODE)) ,
                c.getDouble(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_SCONTO)),
                c.getDouble(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_QTY)),
                c.getDouble(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_PREZZO)) ,
                c.getDouble(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_PREZZO_SCONTATO)) ,
                c.getDouble(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_TOTALE)),
                c.getString(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_DATAINS)),
                c.getString(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_DATAVAR)),
                c.getString(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_FIDELITY)),
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_NCONTO)),
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_NTURNO)),
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_TRASMESSO)),
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_ID_SEZIONE_MENU)),
                c.getInt(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_EXTRA_MENU)),
                c.getLong(c.getColumnIndexOrThrow(MovimentiRistoTable.CL_REMOTE_ID))
        );
    }

    /**
     * Builds a recursive query that returns, as column treeMov and in ascending order, rif
     * together with every id reached by following riferimento downward. The seed is a literal
     * VALUES row, so rif is returned even when no row has that id. Example: rows 10 (no parent),
     * 11 (riferimento 10) and 12 (riferimento 11) give 10, 11, 12 for rif 10. rif is passed as a
     * string because MessageFormat would format a number with locale grouping, such as 12,345 in
     * an English locale, breaking the SQL.
     */
    static String listIdByRif(long rif){
        return MessageFormat.format("WITH RECURSIVE " +
                "under_mov(_id,riferimento) AS (" +
                "VALUES({0},0) UNION ALL " +
                "SELECT tmpl._id, under_mov.riferimento FROM " + MovimentiRistoTable.TABLE_NAME + " as tmpl " +
                "JOIN under_mov ON tmpl.riferimento=under_mov._id)" +
                "SELECT _id as treeMov FROM under_mov ORDER BY _id asc",String.valueOf(rif));
    }

    /**
     * Runs the same downward walk as listIdByRif, but seeds it with every row matching select,
     * which is placed verbatim after WHERE. For example, select id_tavolo = 3 yields each row of
     * table 3 plus all rows below them. Because the recursion uses UNION ALL, a seed row that also
     * lies below another seed comes back once per path, and so do its descendants.
     */
    static String listIdBySelect(String select){
        return MessageFormat.format("WITH RECURSIVE " +
                "under_mov(_id,riferimento) AS (" +
                "select _id,riferimento from " + TABLE_NAME + " where {0} UNION ALL " +
                "SELECT tmpl._id, under_mov.riferimento FROM " + MovimentiRistoTable.TABLE_NAME + " as tmpl " +
                "JOIN under_mov ON tmpl.riferimento=under_mov._id)" +
                "SELECT _id as treeMov FROM under_mov ORDER BY _id asc",select);
    }

    /**
     * Maps a MovimentoRisto to ContentValues. _id is put only when positive, so a new object with
     * id 0 gets its key from AUTOINCREMENT instead of a fixed 0.
     */
    static ContentValues cv(MovimentoRisto mov){
        ContentValues values = new ContentValues();
        if(mov.getId()>0){
            values.put(MovimentiRistoTable._ID, mov.getId());
        }
        values.put(MovimentiRistoTable.CL_TIPO, mov.getTipo());
        values.put(MovimentiRistoTable.CL_ID_PRODOTTO, mov.getIdProdotto());
        values.put(MovimentiRistoTable.CL_DESCRIZIONE_PRODOTTO, mov.getDescrizioneProdotto());
        values.put(MovimentiRistoTable.CL_ID_IVA, mov.getIdIva());
        values.put(MovimentiRistoTable.CL_BARCODE, mov.getBarcode());
        values.put(MovimentiRistoTable.CL_SCONTO, mov.getSconto());
        values.put(MovimentiRistoTable.CL_QTY, mov.getQty());
        values.put(MovimentiRistoTable.CL_PREZZO, mov.getPrezzo());
        values.put(MovimentiRistoTable.CL_PREZZO_SCONTATO, mov.getPrezzoScontato());
        values.put(MovimentiRistoTable.CL_TOTALE, mov.getTotale());
        values.put(MovimentiRistoTable.CL_ID_LISTINO, mov.getIdListino());
        values.put(MovimentiRistoTable.CL_DATAINS, mov.getDataIns());
        values.put(MovimentiRistoTable.CL_DATAVAR, mov.getDataVar());
        values.put(MovimentiRistoTable.CL_ID_CASSIERE, mov.getIdCassiere());
        values.put(MovimentiRistoTable.CL_STAMPATO , mov.getStampato());
        // A riferimento of 0 means no parent and is stored as NULL, because the column accepts
        // NULL while 0 would name no row.
        values.put(MovimentiRistoTable.CL_RIFERIMENTO ,mov.getRiferimento()==0?null: mov.getRiferimento());
        values.put(MovimentiRistoTable.CL_INCONTO ,mov.getInConto());
        values.put(MovimentiRistoTable.CL_FIDELITY ,mov.getFidelity());
        values.put(MovimentiRistoTable.CL_NCONTO,mov.getnConto());
        values.put(MovimentiRistoTable.CL_ID_TAVOLO ,mov.getIdTavolo());
        values.put(MovimentiRistoTable.CL_ID_SALA ,mov.getIdSala());
        values.put(MovimentiRistoTable.CL_NTURNO ,mov.getnTurno());
        values.put(MovimentiRistoTable.CL_TRASMESSO ,mov.getTrasmesso());
        values.put(MovimentiRistoTable.CL_ID_SEZIONE_MENU,mov.getIdSezioneMenu());
        values.put(MovimentiRistoTable.CL_EXTRA_MENU,mov.isExtraMenu());
        // remote_id is reset to 0 whatever the object holds, even though cursor loads it into the
        // object.
        values.put(MovimentiRistoTable.CL_REMOTE_ID,0);
        return values;
    }

    /**
     * Spells out the same 26-column INSERT as createInsertScript, in the same order.
     * compileStatement's positions 1 to 26 follow this list, so the two must change together.
     */
    public static String insertScript() {
        return "INSERT INTO tb_movimenti_risto (tipo,id_prodotto,desc_prodotto,id_iva,barcode,sconto,qty,prezzo,prezzo_scontato,totale,id_listino,datains,datavar,id_cassiere,stampato,riferimento,inconto,fidelity,nconto,id_tavolo,id_sala,turno,trasmesso,remote_id,id_sezione_menu,extra_menu) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
    }

    /**
     * Binds one JSON record to a statement built from insertScript. Every position from 1 to 26 is
     * bound on each call, so a reused statement keeps nothing from the previous record. A missing
     * required key makes the JSONObject getter throw JSONException partway through the binding.
     */
    public static void compileStatement(SQLiteStatement stmt ,JSONObject mmvJson,long ref)throws JSONException {

        stmt.bindString(1,mmvJson.getString("Tipo"));
        stmt.bindLong(2,mmvJson.getInt("IdProdotto"));
        stmt.bindString(3,mmvJson.getString("DescrizioneProdotto"));
        stmt.bindLong(4,mmvJson.getInt("IdIva"));
        stmt.bindString(5,mmvJson.getString("Barcode"));
        stmt.bindDouble(6,mmvJson.getDouble("Sconto"));
        stmt.bindDouble(7,mmvJson.getDouble("Qty"));
        stmt.bindDouble(8,mmvJson.getDouble("Prezzo"));
        stmt.bindDouble(9,mmvJson.getDouble("PrezzoScontato"));
        stmt.bindDouble(10,mmvJson.getDouble("Totale"));
        stmt.bindLong(11,mmvJson.getInt("IdListino"));
        stmt.bindString(12,mmvJson.getString("DataIns"));
        stmt.bindString(13,mmvJson.getString("DataVar"));
        stmt.bindLong(14,mmvJson.getInt("IdCassiere"));
        stmt.bindLong(15,mmvJson.getInt("Stampato"));
        // ref is the local parent _id supplied by the caller, not read from JSON; 0 binds NULL for
        // a row with no parent.
        if(ref == 0){
            stmt.bindNull(16);
        }else{
            stmt.bindLong(16,ref);
        }
        stmt.bindLong(17,mmvJson.getInt("InConto"));
        stmt.bindString(18,mmvJson.getString("Fidelity"));
        stmt.bindLong(19,mmvJson.getInt("NConto"));
        stmt.bindLong(20,mmvJson.getInt("IdTavolo"));
        stmt.bindLong(21,mmvJson.getInt("IdSala"));
        stmt.bindLong(22,mmvJson.getInt("NTurno"));
        stmt.bindLong(23,mmvJson.getInt("Trasmesso"));
        // remote_id receives the record's JSON Id, while the local _id comes from AUTOINCREMENT.
        stmt.bindLong(24,mmvJson.getInt("Id"));
        // IdSezione and ExtraMenu are the only optional keys: when absent they bind -1 and 0.
        stmt.bindLong(25,mmvJson.has("IdSezione")? mmvJson.getLong("IdSezione") :-1);
        stmt.bindLong(26,mmvJson.has("ExtraMenu")? mmvJson.getLong("ExtraMenu") :0);
    }

    /**
     * Returns fifteen CREATE INDEX statements without IF NOT EXISTS, so they must run once, after
     * the table exists. Index names share one namespace in the schema, so the INDMV names must not
     * clash with the INDLI names used by other tables.
     */
    static String[] createIndex(){
        return new String[] {
                "CREATE INDEX INDMV001 ON "+ TABLE_NAME +"("+ _ID + ");",
                "CREATE INDEX INDMV002 ON "+ TABLE_NAME +"("+ CL_RIFERIMENTO +");",
                "CREATE INDEX INDMV003 ON "+ TABLE_NAME +"("+ CL_ID_SALA +");",
                "CREATE INDEX INDMV004 ON "+ TABLE_NAME +"("+ CL_ID_TAVOLO +");",
                "CREATE INDEX INDMV005 ON "+ TABLE_NAME +"("+ CL_NCONTO +");",
                "CREATE INDEX INDMV006 ON "+ TABLE_NAME +"("+ CL_INCONTO +");",
                "CREATE INDEX INDMV007 ON "+ TABLE_NAME +"("+ CL_NTURNO +");",
                "CREATE INDEX INDMV008 ON "+ TABLE_NAME +"("+ CL_ID_CASSIERE +");",
                "CREATE INDEX INDMV009 ON "+ TABLE_NAME +"("+ CL_ID_IVA +");",
                "CREATE INDEX INDMV010 ON "+ TABLE_NAME +"("+ CL_ID_LISTINO +");",
                "CREATE INDEX INDMV011 ON "+ TABLE_NAME +"("+ CL_STAMPATO +");",
                "CREATE INDEX INDMV012 ON "+ TABLE_NAME +"("+ CL_ID_PRODOTTO +");",
                "CREATE INDEX INDMV013 ON "+ TABLE_NAME +"("+ CL_ID_SEZIONE_MENU +");",
                "CREATE INDEX INDMV014 ON "+ TABLE_NAME +"("+ CL_FIDELITY +");",
                "CREATE INDEX INDMV015 ON "+ TABLE_NAME +"("+ CL_DESCRIZIONE_PRODOTTO +");"




        };

    }
}
