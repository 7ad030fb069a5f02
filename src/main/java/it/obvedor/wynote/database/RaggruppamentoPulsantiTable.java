/*
 * Describes the SQLite table that stores button groupings: its column names, the statement that
 * creates it, a SELECT of every column, and a mapper from one result row to a
 * RaggruppamentoPulsante. The mapper reads columns by position, so it depends on rows arriving in
 * the column order that COLUMNS and selectQuery both use.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wynote.models.RaggruppamentoPulsante;

import java.text.MessageFormat;

interface RaggruppamentoPulsantiTable extends BaseColumns {
    String TABLE_NAME = "tb_categorie";
    String CL_DESCRIZIONE = "descrizione";
    String CL_BUTTON_TEMPLATE = "button_template";
    String CL_ORDINAMENTO = "ordinamento";
    String CL_BACKGROUND_COLOR = "background_color";
    String CL_FOREGROUND_COLOR = "foreground_color";
    String CL_ORDINAMENTO_PRODOTTI = "ordinamento_prodotti";

    /**
     * The order here matches selectQuery and the indexes read in cursor(), so a new column has to
     * be added in the same place in all three.
     */
    String[] COLUMNS = {_ID, CL_DESCRIZIONE, CL_BUTTON_TEMPLATE, CL_ORDINAMENTO, CL_BACKGROUND_COLOR, CL_FOREGROUND_COLOR,
            CL_ORDINAMENTO_PRODOTTI};

    static String createTableScript() {
        // MessageFormat fills the placeholders in argument order: {0} is the table name, {1} is
        // _ID, and so on up to {7}. The ordering column defaults to 99999, and the two colours and
        // the product ordering default to 0. MessageFormat treats a single quote as quoting, so
        // any literal quote added to this template would change the output.
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY," +
                        "{2} TEXT NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} INTEGER NOT NULL DEFAULT 99999," +
                        "{5} INTEGER NOT NULL DEFAULT 0," +
                        "{6} INTEGER NOT NULL DEFAULT 0," +
                        "{7} INTEGER NOT NULL DEFAULT 0);"
                ,
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_BUTTON_TEMPLATE,
                CL_ORDINAMENTO,
                CL_BACKGROUND_COLOR,
                CL_FOREGROUND_COLOR,
                CL_ORDINAMENTO_PRODOTTI
        );
    }

    static RaggruppamentoPulsante cursor(Cursor cursor) {

        // Reads by position: index 0 is _ID and index 6 is ordinamento_prodotti. A query with
        // another column order would pass the wrong values to the constructor.
        return new RaggruppamentoPulsante(cursor.getInt(0),
                cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6));
    }

    static String selectQuery() {
        return "SELECT " + _ID + "," + CL_DESCRIZIONE + "," + CL_BUTTON_TEMPLATE + "," + CL_ORDINAMENTO + "," + CL_BACKGROUND_COLOR + "," + CL_FOREGROUND_COLOR + "," + CL_ORDINAMENTO_PRODOTTI + " FROM " + TABLE_NAME;
    }
}
