/*
 * Schema, upsert binding and row mapping for tb_stp_comande, whose rows become StpComanda objects
 * holding a description, an IP address and four integer settings. The table is built with
 * createTableScript, records are loaded through insertScript filled by compileStatement, and rows
 * from select are read by cursor.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import it.obvedor.wynote.models.StpComanda;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface StpComandeTable extends BaseColumns {
	public static final String TABLE_NAME = "tb_stp_comande";
	public static final String CL_DESCRIZIONE = "descrizione";
	public static final String CL_IP_ADDRESS = "ip_address";
	public static final String CL_REPORT_TYPE = "report_type";
	public static final String CL_TEXT_SIZE = "text_size";
	public static final String CL_BEEP = "beep";
	public static final String CL_TYPE = "type";

	public static final String[] COLUMNS = { _ID, CL_DESCRIZIONE,
			CL_IP_ADDRESS, CL_REPORT_TYPE, CL_TEXT_SIZE, CL_BEEP, CL_TYPE };

	/**
	 * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so ids come from the JSON. All seven
	 * columns are NOT NULL with no default.
	 */
	public static String createTableScript() {
		return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,"
				+ "{2} TEXT NOT NULL," + "{3} TEXT NOT NULL,"
				+ "{4} INTEGER NOT NULL," + "{5} INTEGER NOT NULL,"
				+ "{6} INTEGER NOT NULL," + "{7} INTEGER NOT NULL" + ");",
				TABLE_NAME, _ID, CL_DESCRIZIONE, CL_IP_ADDRESS,
				CL_REPORT_TYPE, CL_TEXT_SIZE, CL_BEEP, CL_TYPE);
	}

	/**
	 * With OR REPLACE, a record whose _id already exists replaces the stored row.
	 */
	public static String insertScript() {
		return "INSERT OR REPLACE INTO " + TABLE_NAME + " (" + _ID + ","
				+ CL_DESCRIZIONE + "," + CL_IP_ADDRESS + "," + CL_REPORT_TYPE
				+ "," + CL_TEXT_SIZE + "," + CL_BEEP + "," + CL_TYPE
				+ ") VALUES (?,?,?,?,?,?,?);";
	}

	/**
	 * The keys are read as spelled, so "IpAdress" feeds ip_address and "Report" feeds report_type.
	 * All seven are required; a missing one throws JSONException after earlier bindings.
	 */
	public static void compileStatement(SQLiteStatement stmt, JSONObject obj)
			throws JSONException {
		stmt.clearBindings();
		stmt.bindLong(1, obj.getLong("Id"));
		stmt.bindString(2, obj.getString("Descrizione"));
		stmt.bindString(3, obj.getString("IpAdress"));
		stmt.bindLong(4, obj.getLong("Report"));
		stmt.bindLong(5, obj.getLong("TextSize"));
		stmt.bindLong(6, obj.getLong("Beep"));
		stmt.bindLong(7, obj.getLong("Type"));
	}

	public static StringBuilder select() {
		return new StringBuilder("SELECT * FROM ")
				.append(TABLE_NAME);
	}

	/**
	 * Reads all seven columns by name from the current row, so it works with select's SELECT *. A
	 * query missing any of them makes getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public static StpComanda cursor(Cursor c) {
		return new StpComanda(c.getInt(c.getColumnIndexOrThrow(_ID)), c
				.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),c
				.getString(c.getColumnIndexOrThrow(CL_IP_ADDRESS)),c
				.getInt(c.getColumnIndexOrThrow(CL_REPORT_TYPE)),c
				.getInt(c.getColumnIndexOrThrow(CL_TEXT_SIZE)),c
				.getInt(c.getColumnIndexOrThrow(CL_BEEP)),c
				.getInt(c.getColumnIndexOrThrow(CL_TYPE)));
	}

}
