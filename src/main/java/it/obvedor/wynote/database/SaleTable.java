/*
 * Schema, upsert binding and row mapping for tb_sale, whose rows become Sala objects. Creation
 * runs createTableScript and then createIndex. Loading prepares insertScript and fills it per JSON
 * record with compileStatement, and rows from select are turned into Sala by cursor.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import it.obvedor.wynote.models.Sala;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface SaleTable extends BaseColumns {
	public static final String TABLE_NAME = "tb_sale";
	public static final String CL_DESCRIZIONE = "descrizione";
	public static final String CL_COPERTO = "coperto";
	public static final String CL_ID_LISTINO = "id_listino";
	public static final String CL_COPERTO_OBBLIGATORIO = "coperto_obbligatorio";
	public static final String CL_ACTIVE = "active";

	public static final String[] COLUMNS = { _ID, CL_DESCRIZIONE, CL_COPERTO,
			CL_ID_LISTINO, CL_COPERTO_OBBLIGATORIO, CL_ACTIVE };

	/**
	 * _id is AUTOINCREMENT, yet insertScript always binds an explicit id, so stored ids are those
	 * of the JSON records. coperto is DOUBLE and holds ImportoCoperto. The defaults 0 and 1 on the
	 * last two columns only apply to inserts that omit them, because compileStatement binds both.
	 */
	public static String createTableScript() {
		return MessageFormat
				.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "{2} TEXT NOT NULL,"
						+ "{3} DOUBLE NOT NULL,"
						+ "{4} INTEGER NOT NULL,"
						+ "{5} INTEGER NOT NULL DEFAULT 0,"
						+ "{6} INTEGER NOT NULL DEFAULT 1"
						+ ");", TABLE_NAME, _ID, CL_DESCRIZIONE, CL_COPERTO,
						CL_ID_LISTINO, CL_COPERTO_OBBLIGATORIO, CL_ACTIVE);
	}

	/**
	 * If a record's _id already exists, the old row is replaced, so repeated loads update rather
	 * than fail.
	 */
	public static String insertScript() {
		return "INSERT OR REPLACE INTO " + TABLE_NAME + " (" + _ID + ","
				+ CL_DESCRIZIONE + "," + CL_COPERTO + "," + CL_ID_LISTINO + ","
				+ CL_COPERTO_OBBLIGATORIO + "," + CL_ACTIVE
				+ ") VALUES(?,?,?,?,?,?);";
	}

	/**
	 * All six keys are required; a missing or non-numeric one makes the getter throw JSONException
	 * after earlier positions are already bound. "Attiva" feeds the active column.
	 */
	public static void compileStatement(SQLiteStatement stmt, JSONObject obj)
			throws JSONException {
		stmt.clearBindings();
		stmt.bindLong(1, obj.getLong("Id"));
		stmt.bindString(2, obj.getString("Descrizione"));
		stmt.bindDouble(3, obj.getDouble("ImportoCoperto"));
		stmt.bindLong(4, obj.getLong("IdListino"));
		stmt.bindLong(5, obj.getLong("CopertoObbligatorio"));
		stmt.bindLong(6, obj.getLong("Attiva"));
	}

	public static StringBuilder select() {
		return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
	}

	/**
	 * Reads all six columns by name from the current row. This works with select's SELECT *, but
	 * throws IllegalArgumentException for a query that omits any of them.
	 */
	public static Sala cursor(Cursor c) {
		return new Sala(c.getInt(c.getColumnIndexOrThrow(_ID)),
				c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
				c.getDouble(c.getColumnIndexOrThrow(CL_COPERTO)),
				c.getInt(c.getColumnIndexOrThrow(CL_ID_LISTINO)),
				c.getInt(c.getColumnIndexOrThrow(CL_COPERTO_OBBLIGATORIO)),
				c.getInt(c.getColumnIndexOrThrow(CL_ACTIVE)));
	}

	/**
	 * INDSA001 to INDSA004 must stay unique among index names in the database.
	 */
	public static String[] createIndex() {
		return new String[] {
				"CREATE INDEX INDSA001 ON " + TABLE_NAME + "(" + _ID + ");",
				"CREATE INDEX INDSA002 ON " + TABLE_NAME + "(" + CL_ID_LISTINO
						+ ");",
				"CREATE INDEX INDSA003 ON " + TABLE_NAME + "(" + CL_DESCRIZIONE
						+ ");",
				"CREATE INDEX INDSA004 ON " + TABLE_NAME + "(" + CL_ACTIVE
						+ ");" };
	}

}
