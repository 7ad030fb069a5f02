/*
 * Maps rows of tb_camerieri among three shapes: JSON objects, from which compileStatment binds the
 * 39 placeholders of insertScript; the SQLite table that createTableScript and createIndex build;
 * and Cameriere objects, which cursor builds from a row read through select. COLUMNS drives both
 * the insert column order and the bind positions. The table definition lists columns in its own
 * order, and the two need not match because the insert names its columns. A compiled insert is
 * meant to be rebound for each JSON object, and cursor needs a cursor positioned on a row that
 * holds every column.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.TextUtils;

import it.obvedor.wynote.models.Cameriere;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface CamerieriTable extends BaseColumns {
    static final String TABLE_NAME = "tb_camerieri";
    static final String CL_DESCRIZIONE = "descrizione";
    static final String CL_ALTRI_TAVOLI = "altri_tavoli";
    /**
     * Third in COLUMNS and bind position 3 (JSON AnnulloComande), but fourth in the CREATE TABLE
     * column order, where it swaps places with altri_tavoli.
     */
    static final String CL_ANNULLO_COMANDE = "annullo_comande";
    /**
     * This and descrizione are the only TEXT columns; it is bound with bindString, read with
     * getString and indexed by createIndex.
     */
    static final String CL_PASSWORD = "password";
    static final String CL_PRECONTO = "preconto";
    static final String CL_SVUOTA_TAVOLI = "svuota_tavoli";
    static final String CL_DIVIDI_TAVOLI = "dividi_tavoli";
    static final String CL_SPOSTA_TAVOLI = "sposta_tavoli";
    static final String CL_UNISCI_TAVOLI = "unisci_tavoli";
    static final String CL_MESSAGGI = "messaggi";
    static final String CL_RISTAMPA = "ristampa";
    static final String CL_CONFIGURAZIONI = "configurazioni";
    static final String CL_SVUOTA_TABELLE = "svuota_tabelle";
    static final String CL_VARIANTI_PERSONALIZZATE = "varianti_personalizzate";
    static final String CL_COMMENTI_PERSONALIZZATI = "commenti_personalizzati";
    static final String CL_MESSAGGI_PERSONALIZZATI = "messaggi_personalizzati";
    static final String CL_RISTAMPA_TURNI = "ristampa_turni";
    static final String CL_AVANZA_TURNI = "avanza_turni";
    static final String CL_MODIFICA_RIGO = "modifica_rigo";
    static final String CL_SHOW_MESSAGGI = "show_messaggi";
    static final String CL_STAMPA_PRECONTO_BLUETOOTH = "stampa_bluetooth";
    static final String CL_ELIMINA_RIGO = "elimina_rigo";
    static final String CL_CAMBIA_LISTINO = "cambia_listino";
    static final String CL_SALTA_COPERTO = "salta_coperto";
    static final String CL_SHOW_MENU = "visualizza_menu";
    static final String CL_VARIANTI_AZERO = "varianti_imp_zero";
    static final String CL_INVIA_SENZA_STAMPARE = "invia_senza_stampare";
    static final String CL_STAMPA_FISCALE = "stampa_fiscale";
    /**
     * Holds a number read back with getInt; a JSON object without IdCassiereAssociato stores 0
     * here.
     */
    static final String CL_ID_CASSIERE_ASSOCIATO = "id_cassiere_associato";
    static final String CL_VISUALIZZA_SCORTE = "visualizza_scorte";
    /**
     * The only column whose table default is 2; compileStatment also falls back to 2 when
     * AnnulloComandaOp is absent.
     */
    static final String CL_STAMPA_ANNULLO_COMANDA = "stampa_annulla_comanda";
    static final String CL_EDIT_TRASMESSO = "modifica_mov_trasmesso";
    /**
     * From here through show_timer the table default is 0, but compileStatment writes 1 when the
     * JSON key is missing. Because the insert names every column, the bound 1 is what gets stored.
     */
    static final String CL_SHOW_COPERTI = "show_coperti";
    static final String CL_SHOW_TOTALE = "show_totale";
    static final String CL_SHOW_ULT_OP = "show_ult_op";
    static final String CL_SHOW_TURNI = "show_turni";
    static final String CL_SHOW_TIMER = "show_timer";
    static final String CL_USE_POS_CF = "use_pos_cf";

    /**
     * Order matters three ways: insertScript joins it into the column list, compileStatment binds
     * position n to the nth entry, and its length (39) must equal the number of placeholders in
     * insertScript. Adding a column means appending it here, adding a placeholder and a bind at
     * the matching position, and adding it to createTableScript.
     */
    String COLUMNS[] = {_ID, CL_DESCRIZIONE, CL_ANNULLO_COMANDE, CL_ALTRI_TAVOLI, CL_PASSWORD, CL_PRECONTO, CL_SVUOTA_TAVOLI,
            CL_DIVIDI_TAVOLI, CL_SPOSTA_TAVOLI, CL_UNISCI_TAVOLI, CL_MESSAGGI, CL_RISTAMPA, CL_CONFIGURAZIONI, CL_SVUOTA_TABELLE,
            CL_VARIANTI_PERSONALIZZATE, CL_COMMENTI_PERSONALIZZATI, CL_MESSAGGI_PERSONALIZZATI, CL_RISTAMPA_TURNI, CL_AVANZA_TURNI, CL_MODIFICA_RIGO,
            CL_SHOW_MESSAGGI, CL_STAMPA_PRECONTO_BLUETOOTH, CL_ELIMINA_RIGO, CL_CAMBIA_LISTINO, CL_SALTA_COPERTO, CL_SHOW_MENU, CL_VARIANTI_AZERO,
            CL_INVIA_SENZA_STAMPARE, CL_STAMPA_FISCALE, CL_ID_CASSIERE_ASSOCIATO, CL_VISUALIZZA_SCORTE, CL_STAMPA_ANNULLO_COMANDA, CL_EDIT_TRASMESSO,
            CL_SHOW_COPERTI, CL_SHOW_TOTALE, CL_SHOW_ULT_OP, CL_SHOW_TURNI, CL_SHOW_TIMER, CL_USE_POS_CF};

    static String createTableScript(){
        // MessageFormat fills {0} with the table name and {1} to {39} with column names in this
        // argument order, which differs from COLUMNS at positions 3 and 4. All arguments are
        // Strings, so no locale number formatting applies. A single quote added to the pattern is
        // taken as MessageFormat quoting and vanishes, so a text DEFAULT needs doubled quotes.
        // Column defaults only apply when an insert omits the column, which insertScript never
        // does.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} TEXT NOT NULL," +
                        "{6} INTEGER NOT NULL,"+
                        "{7} INTEGER NOT NULL,"+
                        "{8} INTEGER NOT NULL,"+
                        "{9} INTEGER NOT NULL,"+
                        "{10} INTEGER NOT NULL,"+
                        "{11} INTEGER NOT NULL,"+
                        "{12} INTEGER NOT NULL,"+
                        "{13} INTEGER NOT NULL,"+
                        "{14} INTEGER NOT NULL,"+
                        "{15} INTEGER NOT NULL,"+
                        "{16} INTEGER NOT NULL,"+
                        "{17} INTEGER NOT NULL,"+
                        "{18} INTEGER NOT NULL DEFAULT 0,"+
                        "{19} INTEGER NOT NULL DEFAULT 0,"+
                        "{20} INTEGER NOT NULL DEFAULT 0,"+
                        "{21} INTEGER NOT NULL DEFAULT 0,"+
                        "{22} INTEGER NOT NULL DEFAULT 0,"+
                        "{23} INTEGER NOT NULL DEFAULT 0,"+
                        "{24} INTEGER NOT NULL DEFAULT 1,"+
                        "{25} INTEGER NOT NULL DEFAULT 0,"+
                        "{26} INTEGER NOT NULL DEFAULT 1,"+
                        "{27} INTEGER NOT NULL DEFAULT 1,"+
                        "{28} INTEGER NOT NULL DEFAULT 1,"+
                        "{29} INTEGER NOT NULL DEFAULT 0,"+
                        "{30} INTEGER NOT NULL DEFAULT 0,"+
                        "{31} INTEGER NOT NULL DEFAULT 0,"+
                        "{32} INTEGER NOT NULL DEFAULT 2,"+
                        "{33} INTEGER NOT NULL DEFAULT 0,"+
                        "{34} INTEGER NOT NULL DEFAULT 0,"+ //show coperti
                        "{35} INTEGER NOT NULL DEFAULT 0,"+ //show totale
                        "{36} INTEGER NOT NULL DEFAULT 0,"+ //show ult op
                        "{37} INTEGER NOT NULL DEFAULT 0,"+ //show turni
                        "{38} INTEGER NOT NULL DEFAULT 0,"+ //show timer
                        "{39} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME, _ID, CL_DESCRIZIONE, CL_ALTRI_TAVOLI, CL_ANNULLO_COMANDE, CL_PASSWORD,
                CL_PRECONTO, CL_SVUOTA_TAVOLI, CL_DIVIDI_TAVOLI, CL_SPOSTA_TAVOLI, CL_UNISCI_TAVOLI,
                CL_MESSAGGI, CL_RISTAMPA, CL_CONFIGURAZIONI, CL_SVUOTA_TABELLE, CL_VARIANTI_PERSONALIZZATE,
                CL_COMMENTI_PERSONALIZZATI, CL_MESSAGGI_PERSONALIZZATI, CL_RISTAMPA_TURNI,
                CL_AVANZA_TURNI, CL_MODIFICA_RIGO, CL_SHOW_MESSAGGI, CL_STAMPA_PRECONTO_BLUETOOTH,
                CL_ELIMINA_RIGO, CL_CAMBIA_LISTINO, CL_SALTA_COPERTO, CL_SHOW_MENU, CL_VARIANTI_AZERO,
                CL_INVIA_SENZA_STAMPARE, CL_STAMPA_FISCALE, CL_ID_CASSIERE_ASSOCIATO, CL_VISUALIZZA_SCORTE,
                CL_STAMPA_ANNULLO_COMANDA, CL_EDIT_TRASMESSO, CL_SHOW_COPERTI, CL_SHOW_TOTALE, CL_SHOW_ULT_OP,
                CL_SHOW_TURNI, CL_SHOW_TIMER, CL_USE_POS_CF);
    }

    static String insertScript(){
        // Produces 39 placeholders, 16 on the first line and 23 on the second. A row whose _id
        // already exists is replaced as a whole, so a missing optional key resets that column to
        // the fallback in compileStatment rather than keeping the old value.
        return "INSERT OR REPLACE INTO "+TABLE_NAME+" ("+TextUtils.join(",",COLUMNS)+") " +
                "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
    }

    static void compileStatment(SQLiteStatement stm, JSONObject cameriere) throws JSONException {
        // The statement is reused for each JSON object; clearing first drops the previous object's
        // values, even though every position up to 39 is rebound below.
        stm.clearBindings();
        // Positions 1 to 25 read required keys: getLong or getString throws JSONException when a
        // key is missing, so that object's row is never executed.
        stm.bindLong(1, cameriere.getLong("Id"));
        // The JSON key Nominativo fills the descrizione column.
        stm.bindString(2, cameriere.getString("Nominativo"));
        // Positions 3 and 4 follow COLUMNS (annullo_comande, then altri_tavoli), not the CREATE
        // TABLE order.
        stm.bindLong(3, cameriere.getLong("AnnulloComande"));
        stm.bindLong(4, cameriere.getLong("AltriTavoli"));
        stm.bindString(5, cameriere.getString("Password"));
        stm.bindLong(6, cameriere.getLong("Preconto"));
        stm.bindLong(7, cameriere.getLong("SvuotaTavoli"));
        stm.bindLong(8, cameriere.getLong("DividiTavoli"));
        stm.bindLong(9, cameriere.getLong("SpostaTavoli"));
        stm.bindLong(10, cameriere.getLong("UnisciTavoli"));
        stm.bindLong(11, cameriere.getLong("Messaggi"));
        stm.bindLong(12, cameriere.getLong("Ristampa"));
        stm.bindLong(13, cameriere.getLong("Configurazioni"));
        stm.bindLong(14, cameriere.getLong("SvuotaTabelle"));
        stm.bindLong(15, cameriere.getLong("VariantiPersonalizzate"));
        stm.bindLong(16, cameriere.getLong("CommentiPersonalizzati"));
        stm.bindLong(17, cameriere.getLong("MessaggiPersonalizzati"));
        stm.bindLong(18, cameriere.getLong("RistampaTurni"));
        // Key names do not always mirror column names: AvanzaTurno fills avanza_turni here, and
        // CambioListino fills cambia_listino at position 24.
        stm.bindLong(19, cameriere.getLong("AvanzaTurno"));
        stm.bindLong(20, cameriere.getLong("ModificaRigo"));
        stm.bindLong(21, cameriere.getLong("ShowMessaggi"));
        stm.bindLong(22, cameriere.getLong("StampaBluetooth"));
        stm.bindLong(23, cameriere.getLong("EliminaRigo"));
        stm.bindLong(24, cameriere.getLong("CambioListino"));
        stm.bindLong(25, cameriere.getLong("SaltaCoperto"));
        // From position 26 on, keys may be absent and has() picks the stated fallback; for
        // example, an object without ShowMenu binds 1, which matches the table default for
        // visualizza_menu.
        stm.bindLong(26, cameriere.has("ShowMenu") ? cameriere.getLong("ShowMenu"):1 );
        stm.bindLong(27, cameriere.has("VariantiAZero") ? cameriere.getLong("VariantiAZero"):1 );
        stm.bindLong(28, cameriere.has("InviaSenzaStampare") ? cameriere.getLong("InviaSenzaStampare"):1);
        stm.bindLong(29, cameriere.has("StampaFiscale")? cameriere.getLong("StampaFiscale"):0 );
        stm.bindLong(30, cameriere.has("IdCassiereAssociato")? cameriere.getLong("IdCassiereAssociato"):0);
        stm.bindLong(31, cameriere.has("ShowScorteProdotti")? cameriere.getLong("ShowScorteProdotti"):0);
        stm.bindLong(32, cameriere.has("AnnulloComandaOp")? cameriere.getLong("AnnulloComandaOp"):2);
        stm.bindLong(33, cameriere.has("EditTrasmesso")? cameriere.getLong("EditTrasmesso"):0);
        stm.bindLong(34, cameriere.has("ShowCoperti")? cameriere.getLong("ShowCoperti"):1);
        stm.bindLong(35, cameriere.has("ShowTotale")? cameriere.getLong("ShowTotale"):1);
        stm.bindLong(36, cameriere.has("ShowUltOp")? cameriere.getLong("ShowUltOp"):1);
        stm.bindLong(37, cameriere.has("ShowTurni")? cameriere.getLong("ShowTurni"):1);
        stm.bindLong(38, cameriere.has("ShowTimer")? cameriere.getLong("ShowTimer"):1);
        // UsePosCf falls back to 0, the same as its table default; only positions 34 to 38 bind a
        // fallback that differs from the column default.
        stm.bindLong(39, cameriere.has("UsePosCf")? cameriere.getLong("UsePosCf"):0);
    }

    static StringBuilder select(){
        // Returned as a StringBuilder so callers can append WHERE or ORDER BY text; SELECT *
        // yields every column that cursor looks up.
        return new StringBuilder("SELECT * FROM ").append(CamerieriTable.TABLE_NAME);
    }

    static Cameriere cursor(Cursor cursor) {
        // Reads the row the cursor currently points at. getColumnIndexOrThrow throws
        // IllegalArgumentException when a column is absent from the result, so a projection
        // narrower than COLUMNS fails here. Values are passed in this exact order, altri_tavoli
        // before annullo_comande unlike COLUMNS, and it must stay in step with the Cameriere
        // constructor.
        return new Cameriere(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CamerieriTable.CL_DESCRIZIONE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_ALTRI_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_ANNULLO_COMANDE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CamerieriTable.CL_PASSWORD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_PRECONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_SVUOTA_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_DIVIDI_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_SPOSTA_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_UNISCI_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_MESSAGGI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_RISTAMPA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_CONFIGURAZIONI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_SVUOTA_TABELLE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_VARIANTI_PERSONALIZZATE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_COMMENTI_PERSONALIZZATI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_MESSAGGI_PERSONALIZZATI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_RISTAMPA_TURNI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_AVANZA_TURNI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_MODIFICA_RIGO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_SHOW_MESSAGGI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_STAMPA_PRECONTO_BLUETOOTH)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_ELIMINA_RIGO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_CAMBIA_LISTINO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_SALTA_COPERTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_SHOW_MENU)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_VARIANTI_AZERO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_INVIA_SENZA_STAMPARE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_STAMPA_FISCALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_ID_CASSIERE_ASSOCIATO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_VISUALIZZA_SCORTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_STAMPA_ANNULLO_COMANDA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_EDIT_TRASMESSO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_SHOW_COPERTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_SHOW_TOTALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_SHOW_ULT_OP)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_SHOW_TURNI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_SHOW_TIMER)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CamerieriTable.CL_USE_POS_CF))
        );
    }

    static String[] createIndex(){
        // Each string is one CREATE INDEX statement, so they can be executed one at a time after
        // the table exists. Without IF NOT EXISTS, running them a second time fails because the
        // index names already exist.
        return new String[]{
                "CREATE INDEX INDC01 ON "+TABLE_NAME+"("+_ID+");",
                "CREATE INDEX INDC02 ON "+TABLE_NAME+"("+CL_PASSWORD+");"
        };
    }
}
