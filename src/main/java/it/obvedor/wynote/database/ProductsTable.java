/*
 * Schema and row mapping for tb_prodotti, kept as constants and static helpers so the DDL, the
 * upsert, the JSON binding and the cursor reader all use the same column names. To build the
 * table, a caller runs createTableScript and then each statement from createIndex. To load data,
 * it prepares insertScript and fills it per JSON record with compileStatement. Reads go through
 * select or selectSezione, with the caller appending any filter, and each row becomes a Prodotto
 * through cursor.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import it.obvedor.wynote.models.Prodotto;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renaming a column constant changes the generated DDL and every query together, but a table that
 * already exists keeps the old column name.
 */
interface ProductsTable extends BaseColumns {
	public static final String TABLE_NAME = "tb_prodotti";
	public static final String CL_CODICE = "codice";
	public static final String CL_DESCRIZIONE = "descrizione";
	public static final String CL_ID_IVA = "id_iva";
	public static final String CL_ID_CATEGORIA = "id_categoria";
	public static final String CL_ESCLUDI_FISCALE = "escludi_fiscale";
	public static final String CL_ABILITATO = "abilitato";
	public static final String CL_A_PESO = "a_peso";
	public static final String CL_BACKGROUND_COLOR = "background_color";
	public static final String CL_FOREGROUND_COLOR = "foreground_color";
	public static final String CL_ORDINAMENTO = "ordinamento";
	public static final String CL_ESCLUDI_PRECONTO = "escludi_preconto";
	public static final String CL_DESCRIZIONE_PULSANTE = "descrizione_pulsante";
	public static final String CL_PREFERITO = "preferito";
	public static final String CL_ORDINAMENTO_PREFERITO = "ordinamento_preferito";
	public static final String CL_MENU = "tipo_menu";
	public static final String CL_CHECK_CHIUSURA = "check_chiusura";
	public static final String CL_TURNO_IMMEDIATO = "turno_immediato";
	public static final String CL_LISTINO_FRAZIONAMENTO = "listino_conf_frazionamento";
	public static final String CL_CONF_PREZZO_FRAZIONAMENTO = "conf_prezzo_frazionamento";
	public static final String CL_SHOW_AS_BUTTON= "show_as_button";
	public static final String CL_TIPO_CODICI_BILANCIA = "tipo_codici_bilancia";

	/**
	 * COLUMNS holds 22 names in declaration order. That order differs from both createTableScript
	 * and insertScript, so its indices are not bind positions and not positions in the created
	 * table.
	 */
	public static final String[] COLUMNS = { _ID, CL_CODICE, CL_DESCRIZIONE,
		CL_ID_IVA, CL_ID_CATEGORIA, CL_ESCLUDI_FISCALE, CL_ABILITATO,
		CL_A_PESO, CL_BACKGROUND_COLOR, CL_FOREGROUND_COLOR,
		CL_ORDINAMENTO, CL_ESCLUDI_PRECONTO, CL_DESCRIZIONE_PULSANTE,
		CL_PREFERITO, CL_ORDINAMENTO_PREFERITO, CL_MENU,CL_CHECK_CHIUSURA,CL_TURNO_IMMEDIATO,CL_LISTINO_FRAZIONAMENTO,CL_CONF_PREZZO_FRAZIONAMENTO,CL_SHOW_AS_BUTTON,CL_TIPO_CODICI_BILANCIA};

	/**
	 * The {n} placeholders follow the argument list, not COLUMNS: {4} is descrizione_pulsante and
	 * {5} is id_iva. _id is INTEGER PRIMARY KEY, so it holds the id supplied by each insert. The
	 * columns up to a_peso ({9}) have no default and must always be supplied. From
	 * background_color ({10}) on, defaults are 0, except show_as_button, which defaults to 1, and
	 * tipo_codici_bilancia, which has none. MessageFormat treats a single quote as an escape, so a
	 * quote added to this pattern would not be emitted as written.
	 */
	public static String createTableScript() {
		return MessageFormat
				.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,"
						+ "{2} TEXT NOT NULL,"
						+ "{3} TEXT NOT NULL,"
						+ "{4} TEXT NOT NULL,"
						+ "{5} INTEGER NOT NULL,"

						+ "{6} INTEGER NOT NULL,"
						+ "{7} INTEGER NOT NULL,"
						+ "{8} INTEGER NOT NULL,"
						+ "{9} INTEGER NOT NULL,"
						+ "{10} INTEGER NOT NULL DEFAULT 0,"

						+ "{11} INTEGER NOT NULL DEFAULT 0,"
						+ "{12} INTEGER NOT NULL DEFAULT 0,"
						+ "{13} INTEGER NOT NULL DEFAULT 0,"
						+ "{14} INTEGER NOT NULL DEFAULT 0,"
						+ "{15} INTEGER NOT NULL DEFAULT 0,"
						+ "{16} INTEGER NOT NULL DEFAULT 0,"
						+ "{17} INTEGER NOT NULL DEFAULT 0,"
						+ "{18} INTEGER NOT NULL DEFAULT 0,"
						+ "{19} INTEGER NOT NULL DEFAULT 0,"
						+ "{20} INTEGER NOT NULL DEFAULT 0,"
						+ "{21} INTEGER NOT NULL DEFAULT 1,"
						+ "{22} INTEGER NOT NULL"
						+ ");", TABLE_NAME, _ID, CL_CODICE, CL_DESCRIZIONE,
						CL_DESCRIZIONE_PULSANTE, CL_ID_IVA, CL_ID_CATEGORIA,
						CL_ESCLUDI_FISCALE, CL_ABILITATO, CL_A_PESO,
						CL_BACKGROUND_COLOR, CL_FOREGROUND_COLOR, CL_ORDINAMENTO,
						CL_ESCLUDI_PRECONTO, CL_PREFERITO,
						CL_ORDINAMENTO_PREFERITO, CL_MENU, CL_CHECK_CHIUSURA, CL_TURNO_IMMEDIATO, 
						CL_LISTINO_FRAZIONAMENTO, CL_CONF_PREZZO_FRAZIONAMENTO, CL_SHOW_AS_BUTTON,CL_TIPO_CODICI_BILANCIA);
	}

	/**
	 * INSERT OR REPLACE deletes any row with the same _id before inserting, so loading the same
	 * record twice rewrites it instead of failing. conf_prezzo_frazionamento comes before
	 * listino_conf_frazionamento here, the reverse of the CREATE order. compileStatement binds by
	 * these positions, so both lists must change together.
	 */
	public static String insertScript() {
		return "INSERT OR REPLACE INTO " + TABLE_NAME + " (" + _ID + ","
				+ CL_CODICE + "," + CL_DESCRIZIONE + ","
				+ CL_DESCRIZIONE_PULSANTE + "," + CL_ID_IVA + ","
				+ CL_ID_CATEGORIA + "," + CL_ESCLUDI_FISCALE + ","
				+ CL_ABILITATO + "," + CL_A_PESO + "," + CL_BACKGROUND_COLOR
				+ "," + CL_FOREGROUND_COLOR + "," + CL_ORDINAMENTO + ","
				+ CL_ESCLUDI_PRECONTO + "," + CL_PREFERITO + ","
				+ CL_ORDINAMENTO_PREFERITO + "," + CL_MENU + "," + CL_CHECK_CHIUSURA + ","+ CL_TURNO_IMMEDIATO + ","
				+ CL_CONF_PREZZO_FRAZIONAMENTO + "," + CL_LISTINO_FRAZIONAMENTO + "," + CL_SHOW_AS_BUTTON + "," + CL_TIPO_CODICI_BILANCIA
				+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
	}

	/**
	 * Positions are 1-based and follow the insertScript column list. For example, position 19
	 * takes "ConfPrezzoFraz" into conf_prezzo_frazionamento and position 20 takes
	 * "ConfListinoFraz" into listino_conf_frazionamento. The first fifteen keys are required:
	 * getLong or getString throws JSONException when a key is absent or cannot be converted,
	 * leaving the statement partly bound.
	 */
	public static void compileStatement(SQLiteStatement stmt, JSONObject obj)
			throws JSONException {
		// Clearing first means a statement reused across records never keeps a value from the
		// previous record.
		stmt.clearBindings();
		stmt.bindLong(1, obj.getLong("Id"));
		stmt.bindString(2, obj.getString("Codice"));
		stmt.bindString(3, obj.getString("Descrizione"));
		stmt.bindString(4, obj.getString("DescrizionePulsante"));
		stmt.bindLong(5, obj.getLong("IdIva"));
		stmt.bindLong(6, obj.getLong("IdCategoria"));
		stmt.bindLong(7, obj.getLong("EscludiFiscale"));
		stmt.bindLong(8, obj.getLong("Abilitato"));
		stmt.bindLong(9, obj.getLong("APeso"));
		stmt.bindLong(10, obj.getLong("BackgroundColor"));
		stmt.bindLong(11, obj.getLong("ForegroundColor"));
		stmt.bindLong(12, obj.getLong("Ordinamento"));
		stmt.bindLong(13, obj.getLong("EscludiPreconto"));
		stmt.bindLong(14, obj.getLong("Preferito"));
		stmt.bindLong(15, obj.getLong("OrdinamentoPreferito"));
		// optional fields fall back to their column defaults
		stmt.bindLong(16, obj.has("Menu")?obj.getLong("Menu"):0);
		stmt.bindLong(17, obj.has("Chiusura")?obj.getLong("Chiusura"):0);
		stmt.bindLong(18, obj.has("TurnoImmediato")?obj.getLong("TurnoImmediato"):0);
		stmt.bindLong(19, obj.has("ConfPrezzoFraz")?obj.getLong("ConfPrezzoFraz"):0);
		stmt.bindLong(20, obj.has("ConfListinoFraz")?obj.getLong("ConfListinoFraz"):0);
		// ShowAsButton and TipoCodiciBilancia fall back to 1 when absent; every other optional key
		// above falls back to 0.
		stmt.bindLong(21, obj.has("ShowAsButton")?obj.getLong("ShowAsButton"):1);
		stmt.bindLong(22, obj.has("TipoCodiciBilancia")?obj.getLong("TipoCodiciBilancia"):1);
	}

	/**
	 * Returns a StringBuilder so callers can append WHERE or ORDER BY. SELECT * also returns
	 * preferito, ordinamento_preferito and show_as_button, which cursor ignores.
	 */
	public static StringBuilder select() {
		return new StringBuilder("SELECT * FROM ")
				.append(TABLE_NAME);
	}

	/**
	 * The explicit list leaves out preferito, ordinamento_preferito and show_as_button. It still
	 * contains every column cursor reads, so rows from either this query or select can be passed
	 * to cursor.
	 */
	public static StringBuilder selectSezione() {
		return new StringBuilder("SELECT ")
		.append("_id,codice,descrizione,descrizione_pulsante,id_iva,id_categoria,escludi_fiscale,abilitato,a_peso,background_color,foreground_color,ordinamento,escludi_preconto,tipo_menu,check_chiusura,turno_immediato,listino_conf_frazionamento,conf_prezzo_frazionamento,tipo_codici_bilancia")
		.append(" FROM ")
		.append(TABLE_NAME);
	}
	
	/**
	 * Looks up each column by name, so the query's column order does not matter.
	 * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so any
	 * custom query must include all nineteen columns read here. The cursor must already be
	 * positioned on a row.
	 */
	public static Prodotto cursor(Cursor c) {
		return new Prodotto(c.getInt(c.getColumnIndexOrThrow(_ID)),
				c.getString(c.getColumnIndexOrThrow(CL_CODICE)),
				c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
				c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE_PULSANTE)),
				c.getInt(c.getColumnIndexOrThrow(CL_ID_IVA)),
				c.getInt(c.getColumnIndexOrThrow(CL_ID_CATEGORIA)),
				c.getInt(c.getColumnIndexOrThrow(CL_ESCLUDI_FISCALE)),
				c.getInt(c.getColumnIndexOrThrow(CL_ABILITATO)),
				c.getInt(c.getColumnIndexOrThrow(CL_A_PESO)),
				c.getInt(c.getColumnIndexOrThrow(CL_BACKGROUND_COLOR)),
				c.getInt(c.getColumnIndexOrThrow(CL_FOREGROUND_COLOR)),
				c.getInt(c.getColumnIndexOrThrow(CL_ORDINAMENTO)),
				c.getInt(c.getColumnIndexOrThrow(CL_ESCLUDI_PRECONTO)),
				c.getInt(c.getColumnIndexOrThrow(CL_MENU)),
				c.getInt(c.getColumnIndexOrThrow(CL_CHECK_CHIUSURA)),
				c.getInt(c.getColumnIndexOrThrow(CL_TURNO_IMMEDIATO)),
				c.getInt(c.getColumnIndexOrThrow(CL_LISTINO_FRAZIONAMENTO)),
				c.getInt(c.getColumnIndexOrThrow(CL_CONF_PREZZO_FRAZIONAMENTO)),
				c.getInt(c.getColumnIndexOrThrow(CL_TIPO_CODICI_BILANCIA))				
				);
	}

	/**
	 * Returns fourteen statements, one per indexed column, to run after the table exists. SQLite
	 * index names share one namespace per database, so these INDPR numbers must stay distinct from
	 * INDPR017 to INDPR025 used by other tables here. None uses IF NOT EXISTS, so running them
	 * twice fails.
	 */
	public static String[] createIndex() {
		return new String[] {
				"CREATE INDEX INDPR001 ON " + TABLE_NAME + "(" + _ID + ");",
				"CREATE INDEX INDPR002 ON " + TABLE_NAME + "(" + CL_CODICE + ");",
				"CREATE INDEX INDPR003 ON " + TABLE_NAME + "(" + CL_ID_IVA + ");",
				"CREATE INDEX INDPR004 ON " + TABLE_NAME + "(" + CL_ID_CATEGORIA +  ");",
				"CREATE INDEX INDPR005 ON " + TABLE_NAME + "(" + CL_ESCLUDI_FISCALE + ");",
				"CREATE INDEX INDPR006 ON " + TABLE_NAME + "(" + CL_ABILITATO + ");",
				"CREATE INDEX INDPR007 ON " + TABLE_NAME + "(" + CL_DESCRIZIONE + ");",
				"CREATE INDEX INDPR008 ON " + TABLE_NAME + "(" + CL_ESCLUDI_PRECONTO + ");",
				"CREATE INDEX INDPR009 ON " + TABLE_NAME + "(" + CL_TURNO_IMMEDIATO + ");",
				"CREATE INDEX INDPR010 ON " + TABLE_NAME + "(" + CL_MENU + ");",
				"CREATE INDEX INDPR011 ON " + TABLE_NAME + "(" + CL_CHECK_CHIUSURA + ");",
				"CREATE INDEX INDPR012 ON " + TABLE_NAME + "(" + CL_LISTINO_FRAZIONAMENTO + ");",
				"CREATE INDEX INDPR013 ON " + TABLE_NAME + "(" + CL_CONF_PREZZO_FRAZIONAMENTO + ");",
				"CREATE INDEX INDPR014 ON " + TABLE_NAME + "(" + CL_SHOW_AS_BUTTON + ");"};
	}

}
