/*
 * Schema and upsert binding for tb_sezioni_menu. Each row holds a parent id in id_prod, a
 * description, an ordering value and min and max product counts. The table is built with
 * createTableScript and createIndex, records are loaded through insertScript filled by
 * compileStatement, and select returns a fixed column list with no cursor mapper here.
 */
package it.obvedor.wynote.database;

import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface SezioniMenuTable extends BaseColumns {
	public static final String TABLE_NAME = "tb_sezioni_menu";
	/**
	 * The constant is CL_ID_MENU but the column is id_prod; it is fed from the JSON key "IdMenu".
	 */
	public static final String CL_ID_MENU = "id_prod";
	public static final String CL_DESCRIZIONE = "descrizione";
	public static final String CL_ORDINAMENTO = "ordinamento";
	public static final String CL_MIN_PRODOTTI = "min_prodotti";
	public static final String CL_MAX_PRODOTTI = "max_prodotti";
	public static final String CL_TIPO_ORDIMANETO_PRODOTTI = "ordiamento_prodotti";

	public static final String[] COLUMNS = { _ID, CL_ID_MENU,
		CL_DESCRIZIONE, CL_ORDINAMENTO, CL_MIN_PRODOTTI, CL_MAX_PRODOTTI, CL_TIPO_ORDIMANETO_PRODOTTI};

	/**
	 * Every column is NOT NULL with no default, so every insert must supply all seven values.
	 */
	public static String createTableScript() {
		return MessageFormat
				.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "{2} INTEGER NOT NULL,"
						+ "{3} TEXT NOT NULL,"
						+ "{4} INTEGER NOT NULL,"
						+ "{5} INTEGER NOT NULL,"
						+ "{6} INTEGER NOT NULL,"
						+ "{7} INTEGER NOT NULL"
						+ ");", TABLE_NAME, _ID, CL_ID_MENU,
						CL_DESCRIZIONE, CL_ORDINAMENTO, CL_MIN_PRODOTTI, CL_MAX_PRODOTTI, CL_TIPO_ORDIMANETO_PRODOTTI);
	}

	/**
	 * The column order here differs from CREATE: max_prodotti comes before min_prodotti, and
	 * ordinamento comes after both. Bind positions follow this list.
	 */
	public static String insertScript() {
		return "INSERT OR REPLACE INTO "
				+ TABLE_NAME
				+ " ("+ _ID + "," + CL_ID_MENU + ","
				+ CL_DESCRIZIONE + "," + CL_MAX_PRODOTTI + ","
				+ CL_MIN_PRODOTTI + "," + CL_ORDINAMENTO + ","
				+ CL_TIPO_ORDIMANETO_PRODOTTI + ") VALUES (?,?,?,?,?,?,?);";
	}

	/**
	 * Position 4 takes MaxProdotti and position 5 takes MinProdotti, matching insertScript. All
	 * seven keys are required, so a missing one throws JSONException after earlier positions are
	 * bound.
	 */
	public static void compileStatement(SQLiteStatement stmt, JSONObject obj)
			throws JSONException {
		stmt.clearBindings();
		stmt.bindLong(1, obj.getLong("Id"));
		stmt.bindLong(2, obj.getLong("IdMenu"));
		stmt.bindString(3, obj.getString("Descrizione"));
		stmt.bindLong(4, obj.getLong("MaxProdotti"));
		stmt.bindLong(5, obj.getLong("MinProdotti"));
		stmt.bindLong(6, obj.getLong("Ordinamento"));
        stmt.bindLong(7, obj.getLong("TipoOrdimaneto"));
	}

	/**
	 * Lists all seven columns explicitly and returns a StringBuilder so callers can append a
	 * filter, for example on id_prod, or an ORDER BY.
	 */
	public static StringBuilder select() {
		return new StringBuilder("SELECT ")
		.append(_ID)
		.append(",")
		.append(CL_ORDINAMENTO)
		.append(",")
		.append(CL_MIN_PRODOTTI)
		.append(",")
		.append(CL_MAX_PRODOTTI)
		.append(",")
		.append(CL_DESCRIZIONE)
		.append(",")
		.append(CL_ID_MENU)
		.append(",")
		.append(CL_TIPO_ORDIMANETO_PRODOTTI)
		.append(" FROM ")
		.append(TABLE_NAME);
	}

	/**
	 * INDPR017 to INDPR019 index the parent id, ordering and ordering-type columns, and must stay
	 * unique in the database.
	 */
	public static String[] createIndex() {
		return new String[] {
				"CREATE INDEX INDPR017 ON " + TABLE_NAME + "(" + CL_ID_MENU
						+ ");",
				"CREATE INDEX INDPR018 ON " + TABLE_NAME + "("
						+ CL_ORDINAMENTO + ");",
				"CREATE INDEX INDPR019 ON " + TABLE_NAME + "(" + CL_TIPO_ORDIMANETO_PRODOTTI
						+ ");" };
	}

}
