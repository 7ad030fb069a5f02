/*
 * Schema, upsert binding and row mapping for tb_scorte, whose rows become Scorta objects. Tables
 * are built with createTableScript and then createIndex. Records are loaded through insertScript
 * filled by compileStatement, and rows from select are read back through cursor.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import it.obvedor.wynote.models.Scorta;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface ScorteTable extends BaseColumns {
	public static final String TABLE_NAME = "tb_scorte";
	public static final String CL_ID_PRODOTTO = "id_prodotto";
	public static final String CL_QTA_SCORTA = "qta_scorta";
	public static final String CL_QTA_MIN = "qta_min";
	public static final String CL_AVVISA = "avvisa";

	public static final String[] COLUMNS = { _ID, CL_ID_PRODOTTO,
			CL_QTA_SCORTA, CL_QTA_MIN, CL_AVVISA };

	/**
	 * The two quantity columns are DOUBLE, so fractional amounts such as 2.5 are kept; they
	 * default to 0 when an insert omits them.
	 */
	public static String createTableScript() {
		return MessageFormat
				.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "{2} INTEGER NOT NULL,"
						+ "{3} DOUBLE NOT NULL DEFAULT 0,"
						+ "{4} DOUBLE NOT NULL DEFAULT 0,"
						+ "{5} INTEGER NOT NULL DEFAULT 0"
						+ ");", TABLE_NAME, _ID, CL_ID_PRODOTTO,
						CL_QTA_SCORTA, CL_QTA_MIN, CL_AVVISA);
	}

	public static String insertScript() {
		return "INSERT OR REPLACE INTO "
				+ TABLE_NAME
				+ " ("+ _ID + "," + CL_ID_PRODOTTO + "," + CL_QTA_SCORTA + ","
				+ CL_QTA_MIN + "," + CL_AVVISA + ") VALUES (?,?,?,?,?);";
	}

	/**
	 * All five keys are required. Quantities go through getDouble and bindDouble, so "Scorta": 2.5
	 * is stored as 2.5 rather than truncated.
	 */
	public static void compileStatement(SQLiteStatement stmt, JSONObject obj)
			throws JSONException {
		stmt.clearBindings();
		stmt.bindLong(1, obj.getLong("Id"));
		stmt.bindLong(2, obj.getLong("IdProdotto"));
		stmt.bindDouble(3, obj.getDouble("Scorta"));
		stmt.bindDouble(4, obj.getDouble("ScortaMin"));
		stmt.bindLong(5, obj.getLong("Avvisa"));
	}

	public static StringBuilder select() {
		return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
	}

	/**
	 * Passes _id, qta_scorta, qta_min and avvisa to Scorta. id_prodotto is not read, so the
	 * product id is not carried into the object by this mapping.
	 */
	public static Scorta cursor(Cursor c) {
		return new Scorta(c.getInt(c.getColumnIndexOrThrow(_ID)),
				c.getDouble(c.getColumnIndexOrThrow(CL_QTA_SCORTA)), 
				c.getDouble(c.getColumnIndexOrThrow(CL_QTA_MIN)),
				c.getInt(c.getColumnIndexOrThrow(CL_AVVISA)));
	}

	/**
	 * These names continue the INDPR series used by the product and menu tables and must remain
	 * unique in the database.
	 */
	public static String[] createIndex() {
		return new String[] {
				"CREATE INDEX INDPR023 ON " + TABLE_NAME + "(" + _ID + ");",
				"CREATE INDEX INDPR024 ON " + TABLE_NAME + "("
						+ CL_ID_PRODOTTO + ");",
				"CREATE INDEX INDPR025 ON " + TABLE_NAME + "(" + CL_QTA_SCORTA + ");"};
	}

}
