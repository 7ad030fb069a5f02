/*
 * Maps tb_categorie among JSON objects, SQLite rows and Categoria objects. insertScript and
 * compileStatment write one JSON object per execution, select and cursor read rows back, and
 * createTableScript and createIndex build the schema. COLUMNS fixes both the insert column order
 * and bind positions 1 to 8, and here it matches the CREATE TABLE order.
 */
package it.obvedor.wynote.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.TextUtils;

import it.obvedor.wynote.models.Categoria;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface CategorieTable extends BaseColumns {
    static final String TABLE_NAME = "tb_categorie";
    static final String CL_DESCRIZIONE = "descrizione";
    static final String CL_BUTTON_TEMPLATE = "button_template";
    static final String CL_ORDINAMENTO = "ordinamento";
    static final String CL_BACKGROUND_COLOR = "background_color";
    static final String CL_FOREGROUND_COLOR = "foreground_color";
    static final String CL_ORDINAMENTO_PRODOTTI = "ordinamento_prodotti";
    /**
     * Integer column that defaults to 0 both in the table and in compileStatment when the JSON
     * lacks IdPadre; it is indexed by createIndex.
     */
    static final String CL_ID_PADRE = "id_padre";
    static final String COLUMNS[] = {_ID, CL_DESCRIZIONE, CL_BUTTON_TEMPLATE, CL_ORDINAMENTO, CL_BACKGROUND_COLOR,
            CL_FOREGROUND_COLOR, CL_ORDINAMENTO_PRODOTTI, CL_ID_PADRE};

    static String createTableScript(){
        // The DEFAULT 99999 on ordinamento and the other defaults only apply to inserts that omit
        // the column; insertScript names all eight, so the bound JSON values are what get stored.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY," +
                        "{2} TEXT NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} INTEGER NOT NULL DEFAULT 99999," +
                        "{5} INTEGER NOT NULL DEFAULT 0,"+
                        "{6} INTEGER NOT NULL DEFAULT 0,"+
                        "{7} INTEGER NOT NULL DEFAULT 0,"+
                        "{8} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME, _ID, CL_DESCRIZIONE, CL_BUTTON_TEMPLATE, CL_ORDINAMENTO, CL_BACKGROUND_COLOR,
                CL_FOREGROUND_COLOR, CL_ORDINAMENTO_PRODOTTI, CL_ID_PADRE);
    }

    static String insertScript(){
        // Eight placeholders, one per COLUMNS entry; when the _id already exists, the whole row is
        // replaced.
        return "INSERT OR REPLACE INTO "+TABLE_NAME+" ("+TextUtils.join(",",COLUMNS)+") " +
                "values(?,?,?,?,?,?,?,?);";
    }

    static void compileStatment(SQLiteStatement stm, JSONObject cat) throws JSONException{
        // Positions 1 to 7 read required keys and throw JSONException when one is missing; IdPadre
        // is the only optional key.
        stm.clearBindings();
        stm.bindLong(1, cat.getLong("Id"));
        stm.bindString(2, cat.getString("Descrizione"));
        stm.bindString(3, cat.getString("ButtonTemplate"));
        stm.bindLong(4, cat.getLong("Ordinamento"));
        // Colours are written with bindLong but read back in cursor with getInt.
        stm.bindLong(5, cat.getLong("BackgroundColor"));
        stm.bindLong(6, cat.getLong("ForegroundColor"));
        stm.bindLong(7, cat.getLong("OrdinamentoProdotti"));
        stm.bindLong(8, cat.has("IdPadre")? cat.getLong("IdPadre") : 0);
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(CategorieTable.TABLE_NAME);
    }

    static Categoria cursor(Cursor cursor){
        // Reads the current row; a column missing from the result makes getColumnIndexOrThrow
        // throw IllegalArgumentException, so pair it with the full row from select.
        return new Categoria(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CategorieTable.CL_DESCRIZIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_BUTTON_TEMPLATE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CategorieTable.CL_ORDINAMENTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CategorieTable.CL_BACKGROUND_COLOR)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CategorieTable.CL_FOREGROUND_COLOR)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ORDINAMENTO_PRODOTTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_PADRE))
        );
    }

    static String[] createIndex(){
        // One CREATE INDEX per element, without IF NOT EXISTS, so running them against a database
        // that already has these indexes fails.
        return new String[]{
                "CREATE INDEX INDCAT001 ON "+TABLE_NAME+"("+_ID+");",
                "CREATE INDEX INDCAT002 ON "+TABLE_NAME+"("+CL_DESCRIZIONE+");",
                "CREATE INDEX INDCAT003 ON "+TABLE_NAME+"("+CL_ID_PADRE+");",
                "CREATE INDEX INDCAT004 ON "+TABLE_NAME+"("+CL_ORDINAMENTO+");"
        };
    }
}
