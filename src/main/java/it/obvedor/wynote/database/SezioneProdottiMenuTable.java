/*
 * Schema and upsert binding for tb_sezioni_prodotti_menu, whose rows link a section id to a
 * product id with two DOUBLE amounts and an ordering value. The table is built by
 * createTableScript and createIndex, and records are loaded through insertScript filled by
 * compileStatement. select returns aliased columns for callers to read, since no cursor mapper is
 * defined here.
 */
package it.obvedor.wynote.database;

import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface SezioneProdottiMenuTable extends BaseColumns {
	public static final String TABLE_NAME = "tb_sezioni_prodotti_menu";
	public static final String CL_ID_SEZIONE = "id_sezione";
	public static final String CL_ID_PRODOTTO = "id_prodotto";
	public static final String CL_SOVRAPREZZO = "sovraprezzo";
	public static final String CL_EXTRA = "extra";
	public static final String CL_ORDIMANETO = "ordimaneto";
	
	/**
	 * COLUMNS has five names and omits ordimaneto, although both the table and the insert include
	 * it.
	 */
	public static final String[] COLUMNS = { _ID, CL_ID_SEZIONE,
			CL_ID_PRODOTTO, CL_SOVRAPREZZO, CL_EXTRA};

	/**
	 * sovraprezzo and extra are DOUBLE and required. ordimaneto ({6}) is INTEGER and defaults to
	 * 0, but the insert always supplies it.
	 */
	public static String createTableScript() {
		return MessageFormat
				.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "{2} INTEGER NOT NULL,"
						+ "{3} INTEGER NOT NULL,"
						+ "{4} DOUBLE NOT NULL,"
						+ "{5} DOUBLE NOT NULL,"
						+ "{6} INTEGER NOT NULL DEFAULT 0"
						+ ");", TABLE_NAME, _ID, CL_ID_SEZIONE,
						CL_ID_PRODOTTO, CL_SOVRAPREZZO, CL_EXTRA, CL_ORDIMANETO);
	}

	public static String insertScript() {
		return "INSERT OR REPLACE INTO "
				+ TABLE_NAME
				+ " ("+ _ID + "," + CL_ID_SEZIONE + ","
				+ CL_ID_PRODOTTO + "," + CL_SOVRAPREZZO + "," + CL_EXTRA + "," 
				+ CL_ORDIMANETO+     ") VALUES (?,?,?,?,?,?);";
	}

	/**
	 * "IdProd" feeds id_prodotto. Ordinamento is bound with bindDouble into an INTEGER column:
	 * SQLite integer affinity stores 3.0 as the integer 3, while a value like 2.5 stays a real.
	 */
	public static void compileStatement(SQLiteStatement stmt, JSONObject obj)
			throws JSONException {
		stmt.clearBindings();
		stmt.bindLong(1, obj.getLong("Id"));
		stmt.bindLong(2, obj.getLong("IdSezione"));
		stmt.bindLong(3, obj.getLong("IdProd"));
		stmt.bindDouble(4, obj.getDouble("Sovraprezzo"));
		stmt.bindDouble(5, obj.getDouble("Extra"));
		stmt.bindDouble(6, obj.getDouble("Ordinamento"));
	}

	/**
	 * Callers must read the aliases idProduct, ordSez and idProdSez, not the column names.
	 * id_sezione is not selected, but a caller can still append a WHERE on it.
	 */
	public static StringBuilder select() {
		return new StringBuilder("SELECT DISTINCT ")
		.append(CL_ID_PRODOTTO)
		.append(" as idProduct,")
		.append(CL_SOVRAPREZZO)
		.append(",")
		.append(CL_EXTRA)
		.append(",")
		.append(CL_ORDIMANETO)
		.append(" AS ordSez,")
		.append(_ID)
		.append(" idProdSez FROM ")
		.append(TABLE_NAME);
	}

	/**
	 * Indexes cover the section, product and ordering columns; INDPR020 to INDPR022 must stay
	 * unique in the database.
	 */
	public static String[] createIndex() {
		return new String[] {
				"CREATE INDEX INDPR020 ON " + TABLE_NAME + "(" + CL_ID_SEZIONE
						+ ");",
				"CREATE INDEX INDPR021 ON " + TABLE_NAME + "("
						+ CL_ID_PRODOTTO + ");",
				"CREATE INDEX INDPR022 ON " + TABLE_NAME + "(" + CL_ORDIMANETO + ");" };
	}

}
