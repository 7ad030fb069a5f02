/*
 * Wraps the app's SQLite database: it opens the file under a fixed name and schema version, and
 * hands creation and upgrade to DBHelper. It offers reads and writes for tables, bills, products,
 * menus and order rows, plus bulk reloads. Reads all go through the rawQuery overloads, which turn
 * arguments into text and use the readable database; writes call getWritableDatabase directly, and
 * many of them are synchronized on the instance. Order rows in tb_movimenti_risto point to their
 * parent through riferimento and are built recursively into TreeNode trees. Most methods catch
 * their own errors and pass them to DBHelper, so callers get null, false, -1, 0 or partial lists
 * rather than exceptions.
 */
package it.obvedor.wynote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.evalue.MenuType;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.AvanzaTurnoTavolo;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Categoria;
import it.obvedor.wynote.models.Commento;
import it.obvedor.wynote.models.Configuration;
import it.obvedor.wynote.models.Conto;
import it.obvedor.wynote.models.FormaPagamento;
import it.obvedor.wynote.models.Intestazione;
import it.obvedor.wynote.models.LicenceObject;
import it.obvedor.wynote.models.Listino;
import it.obvedor.wynote.models.Messaggio;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.models.PianificazioneListini;
import it.obvedor.wynote.models.Prodotto;
import it.obvedor.wynote.models.RigaVenditaAbstract;
import it.obvedor.wynote.models.Sala;
import it.obvedor.wynote.models.Scorta;
import it.obvedor.wynote.models.StpComanda;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.models.Turno;
import it.obvedor.wynote.models.Variante;
import it.obvedor.wynote.models.menu.SezioneMenu;
import it.obvedor.wynote.models.menu.SezioneProdotto;
import it.obvedor.wynote.models.modelli.ModelloPos;
import it.obvedor.wynote.models.pos.AbstractPosCF;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.utils.TreeNode;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so the database file is opened only on the first getReadableDatabase
 * or getWritableDatabase call, and onCreate or onUpgrade run at that moment when the file is new
 * or older than SCHEMA_VERSION.
 */
public class DBHandler extends SQLiteOpenHelper {

    /**
     * Raising this value makes the next open call onUpgrade with the stored version and this one;
     * a stored version above it makes the open fail through SQLiteOpenHelper's default downgrade
     * handling.
     */
    private static final int SCHEMA_VERSION = 96;
    /**
     * Name of the database file in the app's databases directory; a different name would start an
     * empty database through onCreate.
     */
    private static final String DB_NAME = "wynote.sqlite";
    /**
     * Context handed to DBHelper, the loggers, DateController, ConfPosTable.cursor and the
     * application-level configuration lookups.
     */
    private final Context mContext;

    /**
     * Private, so instances come only from getInstance.
     */
    private DBHandler(Context context) {
        super(context, DB_NAME, null, SCHEMA_VERSION);
        this.mContext = context;
    }

    /**
     * Returns the handler held by the application object; when it holds none, a new handler is
     * built on every call and not stored. The application context must be the app's own
     * Application subclass, or the cast throws.
     */
    public static DBHandler getInstance(Context ctx) {
        return (((WyNoteApp) ctx.getApplicationContext()).getDBHandler() == null) ? new DBHandler(ctx) : ((WyNoteApp) ctx.getApplicationContext()).getDBHandler();
    }

    /**
     * Passing null selects the String[] overload, which is the more specific match, so the query
     * runs with no bound arguments.
     */
    private Cursor rawQuery(String query) {
        return rawQuery(query, null);
    }

    /**
     * Execute a raw query
     *
     * @param select String sql query
     * @param args   query params
     * @return {@link Cursor}
     */
    private Cursor rawQuery(String select, Object... args) {
        // Each argument becomes text through String.valueOf, so a long 42 binds as "42" and a null
        // element binds as the text "null"; columns with numeric affinity still compare such text
        // as a number.
        String[] stringArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            stringArgs[i] = String.valueOf(args[i]);
        }
        return rawQuery(select, stringArgs);
    }

    /**
     * Execute a raw query
     *
     * @param select String sql query
     * @param args   query params
     * @return {@link Cursor}
     */
    private Cursor rawQuery(String select, String[] args) {
        // Every read in this class ends here on the readable database; the returned cursor belongs
        // to the caller, which closes it in a finally block or a try-with-resources.
        return getReadableDatabase().rawQuery(select, args);
    }

    /**
     * Lists a table's bills in ascending bill number. When the table has none, bill 1 is created
     * through getContoTavolo, so a normal call returns at least one bill and a read can insert a
     * row.
     */
    public ArrayList<Conto> getContiTavolo(long idTavolo) {
        ArrayList<Conto> conti = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder containsQuery = TavoloContoAssociatoTable.select();
            containsQuery.append(" WHERE ")
                    .append("id_tavolo")
                    .append(" = ? ")
                    .append(" ORDER BY ")
                    .append("nconto")
                    .append(" ASC");
            cursor = rawQuery(containsQuery.toString(), idTavolo);
            while (cursor.moveToNext()) {
                conti.add(TavoloContoAssociatoTable.cursor(cursor));
            }
            // The fallback stores bill 1 as "CONTO 1" with stato 0 and adds the stored row to the
            // list.
            if (conti.isEmpty()) {
                //empty conti tavolo
                conti.add(getContoTavolo(1, idTavolo));
            }
        } catch (Exception e) {
            // On error the list is returned as far as it was filled, possibly empty.
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conti;
    }

    /**
     * Get-or-create for one bill: returns the stored row for (idTavolo, nConto), creating it first
     * when absent; null only on error.
     */
    public Conto getContoTavolo(int nConto, long idTavolo) {
        Cursor cursor = null;
        Conto conto = null;
        try {
            StringBuilder containsQuery = TavoloContoAssociatoTable.select();
            containsQuery.append(" WHERE ")
                    .append("id_tavolo")
                    .append(" = ? ")
                    .append(" AND ")
                    .append("nconto")
                    .append(" = ? ");
            cursor = rawQuery(containsQuery.toString(), idTavolo, nConto);
            if (cursor.moveToFirst()) {
                conto = TavoloContoAssociatoTable.cursor(cursor);
            } else {
                // The bill is inserted with the description "CONTO " plus its number and stato 0,
                // then read back through this same method so the returned Conto comes from the
                // stored row; the outer cursor stays open until that inner call returns.
                creaContoTavolo(nConto, idTavolo);
                conto = getContoTavolo(nConto, idTavolo);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conto;
    }

    /**
     * Creates a bill with the given description and stato 0.
     */
    public void creaContoTavolo(int nConto, long idTavolo, String descrizione) {
        creaContoTavolo(nConto, idTavolo, descrizione, 0);
    }

    /**
     * Creates a bill described as "CONTO n"; for nConto 3 the description is "CONTO 3".
     */
    public void creaContoTavolo(int nConto, long idTavolo) {
        creaContoTavolo(nConto, idTavolo, "CONTO " + nConto);
    }

    /**
     * Inserts only when no row exists for that table and bill number, so repeated calls through
     * this method never add a second row; an existing row keeps its description and stato.
     * id_cliente starts at 0. The lock on this instance stops two threads from both passing the
     * existence check.
     */
    public synchronized void creaContoTavolo(int nConto, long idTavolo, String descrizione, int stato) {
        Conto conto = getContoTavoloNoCreate(nConto, idTavolo);
        if (conto == null) {
            ContentValues values = new ContentValues();
            values.put("nconto", nConto);
            values.put("id_tavolo", idTavolo);
            values.put("descrizione", descrizione);
            values.put("stato", stato);
            values.put("id_cliente", 0);
            getWritableDatabase().insert("tb_tavolo_conto_associato", null, values);
        }
    }

    /**
     * Plain lookup with no side effect: null when the bill is missing or the query fails;
     * creaContoTavolo uses it to decide whether to insert.
     */
    public Conto getContoTavoloNoCreate(int nConto, long idTavolo) {
        Cursor cursor = null;
        Conto conto = null;
        try {
            StringBuilder containsQuery = TavoloContoAssociatoTable.select();
            containsQuery.append(" WHERE ")
                    .append("id_tavolo")
                    .append(" = ? AND ")
                    .append("nconto")
                    .append(" = ? ");
            cursor = rawQuery(containsQuery.toString(), idTavolo, nConto);
            if (cursor.moveToFirst()) {
                conto = TavoloContoAssociatoTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conto;
    }

    /**
     * The "_id> 0" condition removes every licence row with a positive id.
     */
    public synchronized void deleteLicence() {
        try {
            getWritableDatabase().delete("tb_licence", "_id> 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Delete activation
     */
    public synchronized void deleteActivation() {
        // Same clearing for the activation table; newActivationObject does it itself before
        // inserting.
        try {
            getWritableDatabase().delete("tb_activation", "_id> 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Each true flag empties its table: personal comments, personal variants or messages. Returns
     * true after the chosen deletes ran; if one throws, false is returned and deletes already done
     * stay, as they are not in a transaction.
     */
    public synchronized boolean svuotaTabelle(boolean commenti, boolean varianti, boolean messaggi) {
        try {
            if (commenti) {
                getWritableDatabase().delete(
                        "tb_commenti_personalizzati",
                        "_id > 0",
                        null);
            }
            if (varianti) {
                getWritableDatabase().delete(
                        "tb_varianti_personalizzate",
                        "_id > 0",
                        null);
            }
            if (messaggi) {
                getWritableDatabase().delete("tb_messaggi", "_id > 0", null);
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Removes one personal variant by id; only an exception gives false, so an id that matched no
     * row still returns true.
     */
    public synchronized boolean deleteVariantiPersonalizzata(int id) {
        try {
            getWritableDatabase().delete(
                    "tb_varianti_personalizzate",
                    "_id = " + id,
                    null);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Same as deleteVariantiPersonalizzata, for personal comments.
     */
    public synchronized boolean deleteCommentoPersonalizzato(int id) {
        try {
            getWritableDatabase().delete(
                    "tb_commenti_personalizzati",
                    "_id = " + id,
                    null);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Reads only the first licence row; null when the table is empty or the read fails.
     */
    public LicenceObject getLicence() {
        try (Cursor cursor = rawQuery(LicenceTable.select() + " LIMIT 1")) {
            if (cursor.moveToNext()) {
                return LicenceTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        }
        return null;
    }

    /**
     * With method true every licence row gets the new activation code and token, and any update
     * count, 0 included, returns true; with method false a new row is inserted and true means
     * insert did not return -1.
     */
    public synchronized boolean newLicence(LicenceObject licence, boolean method) {
        try {
            ContentValues values = new ContentValues();
            values.put("activation_code", licence.getActivationCode());
            values.put("wycash_authtoken", licence.getWycashAuthToken());
            if (method) {
                return getWritableDatabase().update("tb_licence", values, "_id > 0", null) >= 0;
            } else {
                return getWritableDatabase().insert("tb_licence", null, values) != -1;
            }
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Keeps at most one activation row by deleting all rows before inserting the new server
     * address; the delete and insert are separate statements, so a failed insert leaves the table
     * empty.
     */
    public synchronized boolean newActivationObject(ActivationObject activationObject) {
        try {
            getWritableDatabase().delete("tb_activation", "_id > 0", null);
            ContentValues values = new ContentValues();
            values.put("serveraddress", activationObject.getServerAddress());
            return getWritableDatabase().insert("tb_activation", null, values) != -1;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Empties tb_stp_comande; resyncStpComande refills it.
     */
    public synchronized void ereaseStpComande() {
        try {
            getWritableDatabase().delete("tb_stp_comande", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Empties the sale table only; tables, bills and turn rows stay until ereaseTavoli runs.
     */
    public synchronized void ereaseSale() {
        try {
            getWritableDatabase().delete("tb_sale", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Removes only rows already sent (trasmesso = 1); rows still waiting to be sent are kept, as
     * resyncMovimentiRemoti also does.
     */
    public synchronized void ereaseMovimentiTrasmessi() {
        try {
            getWritableDatabase().delete("tb_movimenti_risto", "trasmesso = 1", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Clears tables together with every bill row and every turn-progress row with a positive table
     * id, so no bill or turn row is left pointing at a removed table.
     */
    public synchronized void ereaseTavoli() {
        try {
            getWritableDatabase().delete("tb_tavoli", "_id > 0", null);
            getWritableDatabase().delete("tb_tavolo_conto_associato", "_id > 0", null);
            getWritableDatabase().delete("tb_avanza_turni_tavoli", "id_tavolo > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * idSala 0 means every sala and falls back to the full clear.
     */
    public synchronized void ereaseTavoli(int idSala) {
        try {
            if (idSala == 0) {
                ereaseTavoli();
            } else {
                String strWhereTavoli = "SELECT _id FROM tb_tavoli WHERE id_sala = " + idSala;
                // Bills and turn rows go first because their condition selects the sala's table
                // ids from tb_tavoli; deleting the tables before them would leave that subquery
                // empty and the child rows in place.
                getWritableDatabase().delete("tb_tavolo_conto_associato", "id_tavolo IN(" + strWhereTavoli + ")", null);
                getWritableDatabase().delete("tb_avanza_turni_tavoli", "id_tavolo IN(" + strWhereTavoli + ")", null);
                getWritableDatabase().delete("tb_tavoli", "id_sala = " + idSala, null);
            }
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void ereasePrezziListino() {
        try {
            // Removes the prices of every listino; products and listini stay.
            getWritableDatabase().delete("cl_prezzi", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void ereaseCamerieri() {
        try {
            // Empties the waiter rows that getCameriereByPsw searches by password.
            getWritableDatabase().delete("tb_camerieri", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void ereaseProdotti() {
        try {
            // Empties tb_prodotti; prices, variant links, menu links and section links that name
            // those products are left as they are.
            getWritableDatabase().delete("tb_prodotti", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void ereaseVarianti() {
        try {
            // Empties catalog variants; personal variants in tb_varianti_personalizzate are not
            // touched.
            getWritableDatabase().delete("tb_varianti", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void ereaseIntestazione() {
        try {
            // Empties the header rows read by getIntestazione.
            getWritableDatabase().delete("tb_intestazione", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void ereaseSezioneMenu() {
        try {
            // Empties menu sections; their product links in tb_sezioni_prodotti_menu are cleared
            // separately by ereaseSezioneMenuProdotti.
            getWritableDatabase().delete("tb_sezioni_menu", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void ereaseMenuProdotti() {
        try {
            // Empties the menu-to-product links read by getProdottiEsplosioneMenu.
            getWritableDatabase().delete("tb_menu_prodotti", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void ereaseParmCassieri() {
        try {
            // Empties the cashier parameter rows from which getFormePagamento(int) builds its
            // lists.
            getWritableDatabase().delete("tb_parametri_cassiere", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void ereaseFormePagamento() {
        try {
            // Empties stored payment methods; the fixed entries with negative ids are built in
            // code and do not depend on this table.
            getWritableDatabase().delete("tb_forme_pagamento", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void ereasePianificazioneListini() {
        try {
            // Empties listino schedules, so getPianificazioneCurrent and
            // todayIsPresentPianificazione find nothing until they are reloaded.
            getWritableDatabase().delete("tb_pianificazione_listini", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void ereaseScorte() {
        try {
            // Empties the stock rows read by getScortaByProduct.
            getWritableDatabase().delete("tb_scorte", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void ereaseSezioneMenuProdotti() {
        try {
            // Empties the product links of menu sections used by both getSezioniMenu methods.
            getWritableDatabase().delete("tb_sezioni_prodotti_menu", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void ereaseVariantiProdotti() {
        try {
            // Empties product-variant links, so hasVarianti returns false for every product until
            // resyncVariantiProdotti runs.
            getWritableDatabase().delete("tb_varianti_prodotti", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void ereaseCommenti() {
        try {
            // Empties catalog comments; personal comments remain.
            getWritableDatabase().delete("tb_commenti", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Elimina tutte le categorie del menù
     */
    public synchronized void ereaseCategorie() {
        try {
            // Removes every category, so getCategorieWithProduct finds no rows under the root
            // until resyncCategorie runs.
            getWritableDatabase().delete("tb_categorie", "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Controllo se un prodotto ha varianti associate e di conseguenza se puo aprire la finestra per vederle e selezionarle
     *
     * @param rigaVendita RigaVenditaAbstract
     * @return true || false
     */
    public boolean hasVarianti(RigaVenditaAbstract rigaVendita) {
        // A null row counts as having no variants.
        if (rigaVendita != null) {
            return hasVarianti(rigaVendita.getIdProdotto());
        }
        return false;
    }

    /**
     * Controllo se un prodotto ha varianti associate e di conseguenza se puo aprire la finestra per vederle e selezionarle
     *
     * @param prodotto Prodotto
     * @return true || false
     */
    public boolean hasVarianti(Prodotto prodotto) {
        // prodotto must not be null, as its id is read directly.
        return hasVarianti(prodotto.getId());
    }

    /**
     * Method to check if prodotto has associated varianti
     *
     * @param idProdotto id prodotto
     * @return boolean value
     */
    public boolean hasVarianti(long idProdotto) {
        // True when at least one link row exists in tb_varianti_prodotti for that product; the
        // variant rows themselves are not checked.
        try (Cursor cursor = rawQuery("SELECT id_variante FROM tb_varianti_prodotti WHERE id_prodotto= ?", idProdotto)) {
            return cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Loads one table by id with its turn-progress rows and its bills; if several rows matched,
     * the last one read is returned, and null when none. Loading the bills can insert bill 1, so
     * this read may write.
     */
    public Tavolo getTavoloById(long idTavolo) {
        Cursor cursor = null;
        Cursor propCursor = null;
        Tavolo finalTavoli = null;
        try {
            StringBuilder query = TavoliTable.select();
            query.append(" WHERE ")
                    .append("_id")
                    .append(" =  ? ");
            cursor = rawQuery(query.toString(), idTavolo);
            while (cursor.moveToNext()) {
                ArrayList<AvanzaTurnoTavolo> turniTavoli = new ArrayList<>();
                // One extra query per table row for the turn progress of every bill of that table.
                propCursor = rawQuery("SELECT nconto,turno FROM tb_avanza_turni_tavoli WHERE id_tavolo = ?",
                        cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                while (propCursor.moveToNext()) {
                    // Each entry pairs the table row's first column with the nconto and turno of
                    // one progress row.
                    turniTavoli.add(new AvanzaTurnoTavolo(cursor.getInt(0), propCursor.getInt(0), propCursor.getInt(1)));
                }
                finalTavoli = TavoliTable.cursor(cursor, turniTavoli, getContiTavolo(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))));
                // Closed inside the loop so each progress cursor is released before the next
                // opens; the finally covers a cursor left open by an exception.
                propCursor.close();
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (propCursor != null) {
                propCursor.close();
            }
        }
        return finalTavoli;
    }

    /**
     * All stored payment methods ordered by description; a failure gives null rather than an empty
     * list.
     */
    public ArrayList<FormaPagamento> getFormePagamento() {
        ArrayList<FormaPagamento> fpList = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder query = FormePagamentoTable.select();
            query.append(" ORDER BY ")
                    .append("descrizione");
            cursor = rawQuery(query.toString());
            while (cursor.moveToNext()) {
                fpList.add(
                        FormePagamentoTable.cursor(cursor)
                );
            }
            return fpList;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @param id id parametri cassiere
     * @return ArrayList<FormaPagamento>
     */
    public ArrayList<FormaPagamento> getFormePagamento(int id) {
        // Builds the payment list allowed by one cashier-parameter row: each flag at 1 adds a
        // fixed entry in the order CONTANTI, CARTE, ASSEGNI, NON RISCOSSO, SEGUE FATTURA, with ids
        // -1 to -5, and flag_altro appends every stored method. For a row with only flag_contanti
        // and flag_altro at 1 the list is CONTANTI followed by all stored methods. An unknown id
        // gives an empty list.
        ArrayList<FormaPagamento> fpList = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder query = ParametriCassieriTable.select();
            query.append(" WHERE ").append("_id").append(" = ? ");
            cursor = rawQuery(query.toString(), id);
            if (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow("flag_contanti")) == 1) {
                    // The fifth constructor argument differs between the fixed entries: 1 for
                    // CARTE, 3 for NON RISCOSSO and SEGUE FATTURA, 0 for the others.
                    fpList.add(new FormaPagamento(-1, "CONTANTI", 0, 0, 0, 0.0));
                }
                if (cursor.getInt(cursor.getColumnIndexOrThrow("flag_carte")) == 1) {
                    fpList.add(new FormaPagamento(-2, "CARTE", 0, 0, 1, 0.0));
                }
                if (cursor.getInt(cursor.getColumnIndexOrThrow("flag_assegni")) == 1) {
                    fpList.add(new FormaPagamento(-3, "ASSEGNI", 0, 0, 0, 0.0));
                }
                if (cursor.getInt(cursor.getColumnIndexOrThrow("flag_credito")) == 1) {
                    fpList.add(new FormaPagamento(-4, "NON RISCOSSO", 0, 0, 3, 0.0));
                }
                if (cursor.getInt(cursor.getColumnIndexOrThrow("flag_segue_fattura")) == 1) {
                    fpList.add(new FormaPagamento(-5, "SEGUE FATTURA", 0, 0, 3, 0.0));
                }
                if (cursor.getInt(cursor.getColumnIndexOrThrow("flag_altro")) == 1) {
                    fpList.addAll(getFormePagamento());
                }
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fpList;
    }

    /**
     * Tables of one sala ordered by ordinamento then description; with onlyActive only rows with
     * active = 1 are kept. Each table also gets its turn progress and bills, so n tables cost at
     * least 2n more queries and tables without bills get bill 1 inserted.
     */
    public ArrayList<Tavolo> getTavoliByIdSala(int idSala, boolean onlyActive) {
        Cursor cursor = null;
        Cursor propCursor = null;
        ArrayList<Tavolo> finalTavoli = new ArrayList<>();
        try {
            StringBuilder query = TavoliTable.select();
            query.append(" WHERE ")
                    .append("id_sala")
                    .append(" = ? ");
            if (onlyActive) {
                query.append(" AND ")
                        .append("active")
                        .append(" = 1");
            }
            query.append(" ORDER BY ")
                    .append("ordinamento")
                    .append(" ASC,")
                    .append("descrizione");
            cursor = rawQuery(query.toString(), idSala);
            while (cursor.moveToNext()) {
                ArrayList<AvanzaTurnoTavolo> turniTavoli = new ArrayList<>();
                propCursor = rawQuery("SELECT nconto,turno FROM tb_avanza_turni_tavoli WHERE id_tavolo = ?",
                        cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                while (propCursor.moveToNext()) {
                    turniTavoli.add(new AvanzaTurnoTavolo(cursor.getInt(0), propCursor.getInt(0), propCursor.getInt(1)));
                }
                finalTavoli.add(TavoliTable.cursor(cursor, turniTavoli, getContiTavolo(cursor.getInt(cursor.getColumnIndexOrThrow("_id")))));
                propCursor.close();
            }
        } catch (Exception e) {
            manageError(e);
            // A failure gives null while a sala with no tables gives an empty list.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (propCursor != null) {
                propCursor.close();
            }
        }
        return finalTavoli;
    }

    /**
     * Last matching sala row, or null.
     */
    public Sala getSalaById(long idSala) {
        Cursor cursor = null;
        Sala finalSale = null;
        try {
            StringBuilder query = SaleTable.select();
            query.append(" WHERE ")
                    .append("_id")
                    .append(" = ? ");
            cursor = rawQuery(query.toString(), idSala);
            while (cursor.moveToNext()) {
                finalSale = SaleTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return finalSale;
    }

    /**
     * Starts from an empty root whose value is null, so the first level is read with parent id
     * "0".
     */
    public TreeNode<Categoria> getCategorieWithProduct(boolean filter) {
        return getCategorieWithProduct(filter, new TreeNode<>());
    }

    /**
     * Restituisce l'albero delle categorie a partire da una categoria parent
     *
     * @param filter    boolean
     * @param parentCat TreeNode<Categoria> parent categorie
     * @return TreeNode<Categoria>
     */
    private TreeNode<Categoria> getCategorieWithProduct(boolean filter, TreeNode<Categoria> parentCat) {
        // Depth-first build of the category tree: each row read under a parent becomes a child
        // node and is expanded before the next sibling, so each level keeps its cursor open while
        // its children are read. The DBHelper query takes the parent id as its only bound
        // argument, and filter picks its variant.
        Cursor cursor = null;
        try {
            String parentId = (parentCat.getValue() == null ? "0" : String.valueOf(parentCat.getValue().getId()));
            cursor = rawQuery(DBHelper.getSelectCategorieWithProduct(filter).toString(), parentId);
            while (cursor.moveToNext()) {
                TreeNode<Categoria> child = parentCat.addChild(
                        CategorieTable.cursor(cursor)
                );
                getCategorieWithProduct(filter, child);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return parentCat;
    }

    /**
     * Delete conti tavolo by idTavolo
     *
     * @param idTavolo idtavolo
     */
    public synchronized void removeConti(long idTavolo) {
        // Has no try block, so a failed delete throws to the caller; every caller here calls it
        // inside its own try.
        getWritableDatabase().delete(
                "tb_tavolo_conto_associato",
                "id_tavolo = " + idTavolo,
                null);
    }

    /**
     * Reinsert conti in tabella tavolo_conto_associato
     *
     * @param idTavolo    int idTavolo
     * @param nContoTav   int contoTavolo
     * @param deleteConti boolean for delete old conti
     */
    public void rewriteContiTavolo(int idTavolo, int nContoTav, boolean deleteConti) {
        // Rebuilds bills 1 to nContoTav of a table. With deleteConti the old rows go first and
        // every bill is recreated; without it existing bills keep their stato and only missing
        // numbers are added. A new bill gets stato 1 when it already has order rows in the table's
        // sala, else 0; nContoTav 3 with no rows creates bills 1, 2 and 3 at stato 0, and
        // nContoTav 0 creates none.
        try {
            long idSala = -1;
            try (Cursor cursor = rawQuery("SELECT id_sala FROM tb_tavoli WHERE _id = ?", idTavolo)) {
                // idSala stays -1 when the table is missing, so the order-row check below matches
                // nothing and new bills get stato 0.
                if (cursor.moveToFirst()) idSala = cursor.getLong(0);
            }
            if (deleteConti) {
                removeConti(idTavolo);
            }
            for (int i = 1; i <= nContoTav; i++) {
                creaContoTavolo(i, idTavolo, "CONTO " + i, (containMovimentiTavolo(idTavolo, idSala, i) ? 1 : 0));
            }
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Method to bring the table back to the free state after the payment of the last bill or of all the bills
     *
     * @param idTavolo    tavolo id
     * @param nSalaTavolo sala tavolo
     */
    public synchronized void svuotaTavoloAndSetLibero(int idTavolo, int nSalaTavolo) {
        // Frees a table whose bills are settled: deletes its order rows in that sala, its turn
        // rows for every bill and its bills, then clears both union columns of the table. Each
        // step is its own statement, so a failure part way keeps the earlier deletes.
        try {
            String whereRisto = "id_tavolo=" + idTavolo + " AND id_sala=" + nSalaTavolo;
            getWritableDatabase().delete("tb_movimenti_risto", whereRisto, null);

            //cancello i turni del tavolo
            String whereTurni = "id_tavolo=" + idTavolo;
            getWritableDatabase().delete("tb_avanza_turni_tavoli", whereTurni, null);

            //delete conti tavolo from table tavolo_conto_associato
            removeConti(idTavolo);

            ContentValues contentValues = new ContentValues();
            contentValues.put("id_unito_sorgente", 0);
            contentValues.put("id_unito_destinatario", 0);
            getWritableDatabase().update("tb_tavoli", contentValues, "_id=" + idTavolo, null);
            getWritableDatabase().update("tb_tavoli", contentValues, "_id=" + idTavolo, null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Method to bring the united table back to the free state after the payment of the last bill or of all the bills
     *
     * @param idTavolo         tavolo id
     * @param idTavoloUnito    tavolo union id
     * @param nSalaTavoloUnito sala tavolo id
     */
    public synchronized void svuotaTavoloAndSetLiberoUnito(int idTavolo, int idTavoloUnito, int nSalaTavoloUnito) {
        // Frees a union of tables: deletes the order rows of idTavolo in the given sala, the turn
        // rows and bills of both ids, and clears the union columns on idTavolo and on every table
        // whose id_unito_destinatario is idTavolo. checkStatoTavolo passes the destination id
        // first and the source id second.
        try {
            String whereRisto = "id_tavolo=" + idTavolo + " AND id_sala=" + nSalaTavoloUnito;
            getWritableDatabase().delete("tb_movimenti_risto", whereRisto, null);
            //cancello i turni del tavolo
            String where = "id_tavolo=" + idTavolo;
            getWritableDatabase().delete("tb_avanza_turni_tavoli", where, null);
            //cancello i turni del tavolo unito
            where = "id_tavolo=" + idTavoloUnito;
            getWritableDatabase().delete("tb_avanza_turni_tavoli", where, null);

            ContentValues contentValues = new ContentValues();
            contentValues.put("id_unito_destinatario", 0);
            contentValues.put("id_unito_sorgente", 0);
            // Clears the link on every table that named idTavolo as destination, not only on
            // idTavoloUnito.
            getWritableDatabase().update("tb_tavoli", contentValues, "id_unito_destinatario=" + idTavolo, null);
            getWritableDatabase().update("tb_tavoli", contentValues, "_id=" + idTavolo, null);

            //delete conti da tabella tavolo_conto_associato
            removeConti(idTavolo);
            removeConti(idTavoloUnito);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Every listino in the order ListiniTable.select gives; null on error.
     */
    public ArrayList<Listino> getListini() {
        ArrayList<Listino> listini = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(ListiniTable.select());
            while (cursor.moveToNext()) {
                listini.add(
                        ListiniTable.cursor(cursor)
                );
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listini;
    }

    /**
     * flatView true keeps only active sale; both cases sort by description. Null on error.
     */
    public ArrayList<Sala> getSale(boolean flatView) {
        Cursor cursor = null;
        ArrayList<Sala> sale = new ArrayList<>();
        try {
            StringBuilder query = SaleTable.select();
            if (flatView) {
                query.append(" WHERE ")
                        .append("active")
                        .append(" = 1");
            }

            query.append(" ORDER BY ")
                    .append("descrizione");
            cursor = rawQuery(query.toString());
            while (cursor.moveToNext()) {
                sale.add(
                        SaleTable.cursor(cursor)
                );
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sale;
    }

    public Intestazione getIntestazione(Intestazione.TipoIntestazione tipo) {
        Intestazione intestazione = null;
        // The type is bound by its enum ordinal, so reordering the constants of
        // Intestazione.TipoIntestazione changes which stored rows match; with several matches the
        // last one read wins.
        try (Cursor cursor = rawQuery(IntestazioneTable.select() + " WHERE " + "tipo" + " = ? ", tipo.ordinal())) {
            while (cursor.moveToNext()) {
                intestazione = IntestazioneTable.cursor(cursor, tipo);
            }
        } catch (Exception e) {
            manageError(e);
        }
        return intestazione;
    }

    public Configuration getConfiguration() {
        Configuration configurationRetrived = null;
        // Only the first configuration row is read; resyncConfiguration leaves one row by deleting
        // before it inserts.
        try (Cursor cursor = rawQuery(ConfigurationTable.select() + " LIMIT 1")) {
            while (cursor.moveToNext()) {
                configurationRetrived = ConfigurationTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        }
        return configurationRetrived;
    }

    public boolean savePosCf(AbstractPosCF posCF) {
        try {
            ContentValues cv = ConfPosTable.cv(posCF);
            // id 0 marks a new configuration and goes through insertOrThrow, so a failed insert
            // reaches the catch and returns false; any other id updates that row with
            // CONFLICT_REPLACE, and an update that matches no row still returns true.
            if (posCF.getId() == 0) {
                //insert
                getWritableDatabase().insertOrThrow("tb_conf_pos", null, cv);
            } else {
                //update
                getWritableDatabase().updateWithOnConflict(
                        "tb_conf_pos",
                        cv,
                        "_id = ?",
                        new String[]{String.valueOf(posCF.getId())},
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public boolean deletePosCf(AbstractPosCF posCF) {
        // True only when a row with that id was deleted; errors and unknown ids give false.
        int rows = 0;
        try {
            rows = getWritableDatabase().delete(
                    "tb_conf_pos",
                    "_id = " + posCF.getId(),
                    null);
        } catch (Exception e) {
            manageError(e);
        }
        return rows > 0;
    }

    /**
     * Reads POS configurations: all of them when no model is given, otherwise only those whose
     * modello is among the given models' ids joined with commas, e.g. ids 2 and 5 give " WHERE
     * modello IN (2,5)". Duplicate ids are then dropped, keeping the first occurrence. Errors give
     * what was gathered so far.
     */
    public ArrayList<AbstractPosCF> getCfPos(ModelloPos... modelloPos) {
        ArrayList<AbstractPosCF> abstractPosCFS = new ArrayList<>();
        ArrayList<AbstractPosCF> abstractPosCFSFinal = new ArrayList<>();
        String whereQuery = "";
        try {
            if (modelloPos != null && modelloPos.length > 0) {
                whereQuery = " WHERE modello IN (" +
                        Utils.joinString(",", modelloPos, modello -> String.valueOf(modello.getId())) + ")";
            }
            try (Cursor cursor = rawQuery(ConfPosTable.select().append(whereQuery).toString())) {
                while (cursor.moveToNext()) {
                    // Models with no configuration class of their own give null and are left out.
                    AbstractPosCF posCf = ConfPosTable.cursor(mContext, cursor);
                    if (posCf != null) abstractPosCFS.add(posCf);
                }
                // Labelled loop: an entry whose id is already in the final list jumps to the next
                // outer element, so ids 3, 7, 3 leave 3 and 7.
                filterList:
                for (AbstractPosCF posCf : abstractPosCFS) {
                    for (AbstractPosCF posCfFinal : abstractPosCFSFinal) {
                        if (posCf.getId() == posCfFinal.getId())
                            continue filterList;
                    }
                    abstractPosCFSFinal.add(posCf);
                }
            }
        } catch (Exception e) {
            manageError(e);
        }
        return abstractPosCFSFinal;
    }

    /**
     * Keeps one turn-progress row for the table's current bill by deleting the old row and
     * inserting the new turn. If the insert fails the bill is left without a row, and
     * getCurrentTurnoByTavoloAndSalaAndNConto then stores its default turn again.
     */
    public void updateAvanzaTurnoByTavoloAndNConto(Tavolo tavolo, int turno) {
        try {
            getWritableDatabase().delete("tb_avanza_turni_tavoli", "id_tavolo=" + tavolo.getId() + " AND nconto=" + tavolo.getCurrentConto().getConto(), null);
            ContentValues contentValues = new ContentValues();
            contentValues.put("turno", turno);
            contentValues.put("id_tavolo", tavolo.getId());
            contentValues.put("nconto", tavolo.getCurrentConto().getConto());
            getWritableDatabase().insert("tb_avanza_turni_tavoli", null, contentValues);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void deleteAvanzaTurni(Tavolo tavolo) {
        try {
            // Removes only the current bill's progress row; other bills of the table keep theirs.
            getWritableDatabase().delete("tb_avanza_turni_tavoli", "id_tavolo=" + tavolo.getId() + " AND nconto=" + tavolo.getCurrentConto().getConto(), null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Works out the state of a table from its order rows. With no row that is outside the bill
     * (inconto 0), or inside it with a type other than "C", the table is freed as a single table
     * or as a union. Otherwise a bill gets stato 6 when its P, ME or PR rows include a product
     * with check_chiusura = 1, stato 1 when they do not, and stato 0 when it has no rows. With one
     * bill, a table in stato 2 is left as it is.
     */
    public void checkStatoTavolo(Tavolo tavolo) {
        Cursor cursor = null;
        try {
            // Bound "C" is the only type excluded among in-bill rows; rows outside the bill count
            // whatever their type.
            cursor = rawQuery("SELECT _id FROM tb_movimenti_risto WHERE ((inconto = 1 AND tipo <> ?) OR inconto = 0)  AND id_tavolo = ? AND id_sala = ? LIMIT 1", "C", tavolo.getId(), tavolo.getIdSala());
            if (cursor.getCount() == 0) {
                if (tavolo.getIdUnitoDestinatario() == 0) {
                    svuotaTavoloAndSetLibero(tavolo.getId(), tavolo.getIdSala());
                } else {
                    svuotaTavoloAndSetLiberoUnito(tavolo.getIdUnitoDestinatario(), tavolo.getIdUnitoSorgente(), tavolo.getIdSala());
                }
            } else {
                // The subquery ends with its closing parenthesis, which the multi-bill branch cuts
                // off to splice in a bill filter.
                String contiMovimenti = "SELECT _id FROM tb_prodotti WHERE check_chiusura = 1 AND _id IN (SELECT id_prodotto FROM tb_movimenti_risto WHERE tipo IN ('P','ME','PR') AND id_tavolo= "
                        + tavolo.getId() + " AND id_sala= " + tavolo.getIdSala() + ")";
                // The first cursor is closed before the variable is reused, so it is not left open
                // when a new query replaces it.
                cursor.close();
                if (tavolo.numConti() == 1) {
                    //un solo conto
                    cursor = rawQuery(contiMovimenti);
                    int idStato = 6;
                    if (cursor.getCount() <= 0) {
                        idStato = 1;
                    }
                    if (tavolo.getStatoTavolo() != 2) {
                        updateStatoContoTavolo(idStato, tavolo.getId(), 1);
                    }
                } else {
                    for (Conto conto : tavolo.getConti()) {
                        // stato stays 0 for a bill with no rows. For a bill with rows, the final
                        // parenthesis of contiMovimenti is cut and " AND nconto=n )" appended, so
                        // "... id_sala= 4)" becomes "... id_sala= 4 AND nconto=2 )" and only that
                        // bill's rows are checked.
                        int stato = 0;
                        //stato libero
                        if (containMovimentiTavolo(tavolo, conto.getConto())) {
                            // filtro per conto all'interno della sottoquery dei movimenti
                            cursor = rawQuery(contiMovimenti.substring(0, contiMovimenti.length() - 1) + " AND nconto=" + conto.getConto() + " )");
                            if (cursor.getCount() > 0) {
                                stato = 6;
                            } else {
                                stato = 1;
                            }
                            cursor.close();
                        }
                        // A bill in stato 2 keeps it while it has rows; it is overwritten only
                        // when the new stato is 0.
                        if (conto.getStato() != 2 || stato == 0)
                            updateStatoContoTavolo(stato, tavolo.getId(), conto.getConto());
                    }
                }
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Update-or-create: when no bill row matched, the bill is created with this stato; when one
     * existed, only its stato changes.
     */
    public synchronized void updateStatoContoTavolo(int stato, int idTavolo, int nConto) {
        try {
            ContentValues values = new ContentValues();
            values.put("stato", stato);
            if (getWritableDatabase().update("tb_tavolo_conto_associato", values, "id_tavolo=" + idTavolo + " AND nconto = " + nConto, null) < 1)
                creaContoTavolo(nConto, idTavolo, "CONTO " + nConto, stato);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Metodo che mi restituise se un tavolo è in proprioeta di un altro cassiere.
     * Mi basta una sola riga per determinare la situazione.
     *
     * @param nCassiere int id cassiere
     * @param nTavolo   int id tavolo
     * @param nSala     int id sala
     * @return boolean status owner tavolo
     */
    public boolean handledByOtherUser(int nCassiere, int nTavolo, int nSala) {
        // True as soon as one row of that table and sala was entered by a different cashier; LIMIT
        // 1 stops at the first such row. Errors give false.
        boolean isSetted = false;
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ?  AND id_cassiere <> ? LIMIT 1", nTavolo, nSala, nCassiere);
            isSetted = cursor.getCount() != 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isSetted;
    }

    /**
     * Method to set movimenti by riferimento as printed and transmitted
     *
     * @param idRif num riferimento table
     */
    public synchronized void updatePrintStatusByRiferimento(long idRif) {
        // Marks a group as printed and sent. A row matches when its riferimento, or its own _id
        // when riferimento is null, is in the id list from MovimentiRistoTable.listIdByRif, so top
        // rows in the list and rows whose parent is in the list are updated.
        try {
            ContentValues values = new ContentValues();
            values.put("stampato", 1);
            values.put("trasmesso", 1);
            String where = "ifnull(riferimento,_id ) IN (" + MovimentiRistoTable.listIdByRif(idRif) + ") ";
            getWritableDatabase().update("tb_movimenti_risto", values, where, null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Method to set movimenti by tavolo, sala and conto as printed and transmitted
     *
     * @param idTavolo for stampa
     * @param sala     table
     * @param conto    table
     */
    public synchronized void updatePrintStatusByTavoloAndSala(int idTavolo, int sala, int conto) {
        // Marks every row of one bill of a table as printed and sent, whatever its type.
        try {
            ContentValues values = new ContentValues();
            values.put("stampato", 1);
            values.put("trasmesso", 1);
            String where = "id_tavolo=" + idTavolo + " AND id_sala=" + sala + " AND nconto=" + conto;
            getWritableDatabase().update("tb_movimenti_risto", values, where, null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Searches catalog and personal variants by a substring of the description. With currentProdId
     * above 0 only catalog variants linked to that product are kept; personal ones are never
     * filtered by product. UNION drops identical rows, so a variant linked to several products
     * appears once when no product is given. The last column is 0 for catalog rows and 1 for
     * personal ones; a null query binds the text "null".
     */
    public ArrayList<Variante> getAllVarianti(String query, long currentProdId) {
        Cursor cursor = null;
        ArrayList<Variante> variantiList = new ArrayList<>();
        try {
            cursor = rawQuery(" SELECT tb_varianti._id,tb_varianti.descrizione,tb_varianti.importo,tb_varianti.negativo,0 as personalizzata" +
                    " FROM tb_varianti" +
                    " LEFT JOIN tb_varianti_prodotti" +
                    " ON tb_varianti._id=tb_varianti_prodotti.id_variante" +
                    " WHERE tb_varianti.descrizione LIKE '%' || ? || '%' " +
                    (currentProdId > 0 ? " AND tb_varianti_prodotti.id_prodotto=" + currentProdId : "") +
                    " UNION SELECT _id,descrizione,importo,negativo,1 as personalizzata " +
                    " FROM tb_varianti_personalizzate" +
                    " WHERE descrizione LIKE '%' || ? || '%'" +
                    "   ORDER BY descrizione", query, query);
            while (cursor.moveToNext()) {
                // Columns are read out of select order: the constructor gets negativo (column 3)
                // before importo (column 2).
                variantiList.add(
                        new Variante(cursor.getInt(0), cursor.getString(1), cursor.getInt(3), cursor.getDouble(2), cursor.getInt(4) == 1));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return variantiList;
    }

    /**
     * Writes minimum, stock and warning flag of one stock row by id; returns true whenever no
     * exception occurred, even if no row matched.
     */
    public synchronized boolean updateScorta(Scorta scorta) {
        try {
            ContentValues values = new ContentValues();
            values.put("qta_min", scorta.getScortaMinima());
            values.put("qta_scorta", scorta.getScorta());
            values.put("avvisa", scorta.getAvvisa());
            getWritableDatabase().update("tb_scorte", values, "_id=" + scorta.getIdScorta() + " AND _id=" + scorta.getIdScorta(), null);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public Scorta getScortaByProduct(Prodotto prodotto) {
        Cursor cursor = null;
        Scorta scorta = null;
        try {
            // The first stock row of the product (LIMIT 1), or null when it has none.
            cursor = rawQuery(ScorteTable.select().append(" WHERE ").append("id_prodotto").append(" = ? LIMIT 1").toString(), prodotto.getId());
            while (cursor.moveToNext()) {
                scorta = ScorteTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scorta;
    }


    /**
     * Method to get prodotto by id
     *
     * @param idProdotto product id
     * @return prodotto object
     */
    public Prodotto getProductById(long idProdotto) {
        // The product with that id, or null when missing or on error; getMenuItemsRow and
        // updateQtaRiferimentiMovRisto read the menu type from it.
        Prodotto prodotto = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(
                    ProductsTable
                            .select()
                            .append(" WHERE ")
                            .append("_id")
                            .append(" = ?")
                            .toString(), idProdotto);
            while (cursor.moveToNext()) {
                prodotto = ProductsTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return prodotto;
    }

    /**
     * Metodo che mi controlla se c'è almeno un prodotto preferito
     */
    public boolean existProductPreferiti() {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = rawQuery("SELECT _id FROM tb_prodotti WHERE preferito = 1 LIMIT 1");
            // LIMIT 1 caps the count at 1, so a count of 1 means at least one favourite exists;
            // errors go straight to DBHelper, where manageError would also send them.
            result = cursor.getCount() == 1;
        } catch (Exception e) {
            DBHelper.getInstance(mContext).manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public synchronized void newMessaggio(Messaggio messaggio) {
        // Adds a message unless one with the same description exists; the check and insert run
        // under this instance's lock, so two calls with the same text add it once.
        try {
            ContentValues values = new ContentValues();
            values.put("descrizione", messaggio.getDescrizione());
            if (existMessaggio(messaggio))
                return;
            getWritableDatabase().insert("tb_messaggi", null, values);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public boolean existMessaggio(Messaggio messaggio) {
        Cursor cursor = null;
        boolean result = false;
        try {
            // True when a stored message has exactly this description.
            cursor = rawQuery("SELECT descrizione FROM tb_messaggi WHERE descrizione = ?", messaggio.getDescrizione());
            result = cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void newCommentoPersonalizzato(Commento commento) {
        // Inserts without checking for an existing comment with the same text, so duplicates can
        // be stored; getAllCommenti lists each, as their ids differ.
        try {
            ContentValues values = new ContentValues();
            values.put("descrizione", commento.getDescrizione());
            getWritableDatabase().insert("tb_commenti_personalizzati", null, values);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Recupero tutti i messaggi salvati
     *
     * @return ArrayList<Messaggio>
     */
    public ArrayList<Messaggio> getAllMessages() {
        Cursor cursor = null;
        ArrayList<Messaggio> notes = new ArrayList<>();
        try {
            // DISTINCT hides repeated descriptions; ids are not selected, so every Messaggio
            // carries id 0.
            cursor = rawQuery("SELECT DISTINCT descrizione FROM tb_messaggi ORDER BY descrizione");
            while (cursor.moveToNext()) {
                notes.add(new Messaggio(0, cursor.getString(0)));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notes;
    }

    public ArrayList<StpComanda> getStpComande() {
        Cursor cursor = null;
        ArrayList<StpComanda> comandas = new ArrayList<>();
        try {
            // Every print-order row in the order StpComandeTable.select gives; errors give what
            // was read so far.
            StringBuilder builder = StpComandeTable.select();
            cursor = rawQuery(builder.toString());
            while (cursor.moveToNext()) {
                comandas.add(StpComandeTable.cursor(cursor));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return comandas;
    }

    /**
     * Recupero tutti i commenti
     *
     * @return ArrayList<Commento>
     * @param query String
     */
    public ArrayList<Commento> getAllCommenti(String query) {
        // Lists catalog and personal comments, optionally filtered by a trimmed substring; a null
        // or blank query means no WHERE and no arguments. Otherwise the same WHERE goes on both
        // halves of the UNION, so the trimmed text is bound twice: " pane " binds "pane" for each
        // half. The third column is 0 for catalog and 1 for personal comments; null on error.
        Cursor cursor = null;
        ArrayList<Commento> comments = new ArrayList<>();
        try {
            String where = "";
            String[] args = new String[0];
            if (query != null && !query.trim().isEmpty()) {
                where = " WHERE descCom like '%' || ? || '%'";
                args = new String[]{query.trim(), query.trim()};
            }
            cursor = rawQuery("SELECT _id,descrizione as descCom,0 FROM tb_commenti" + where + " UNION " +
                    "SELECT _id,descrizione as descCom,1 FROM tb_commenti_personalizzati" + where + " ORDER BY descCom", args);
            while (cursor.moveToNext()) {
                comments.add(new Commento(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getInt(2) == 1));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return comments;
    }

    public synchronized void newVariantePersonalizzata(Variante variante) {
        // Stores a personal variant with description, amount and negativo flag; getAllVarianti
        // lists it with personalizzata 1.
        try {
            ContentValues values = new ContentValues();
            values.put("descrizione", variante.getDescrizione());
            values.put("importo", variante.getImporto());
            values.put("negativo", variante.getNegativo());
            getWritableDatabase().insert("tb_varianti_personalizzate", null, values);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Metodo che recupera i prodotti che formano il menu
     *
     * @param idMenu long id del menu messo al suo interno i prodotti
     * @return ArrayList<Prodotto>
     */
    public ArrayList<Prodotto> getProdottiEsplosioneMenu(long idMenu) {
        // Products belonging to a menu product through tb_menu_prodotti; IN returns each product
        // once even when it is linked more than once. idMenu is concatenated into the SQL.
        ArrayList<Prodotto> prodottos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(ProductsTable.select().append(" WHERE ").append("tb_prodotti").append(".").append("_id").append(" IN (SELECT ").append("id_prodotto").append(" FROM ").append("tb_menu_prodotti").append(" WHERE ").append("id_menu").append("=").append(idMenu).append(")").toString());
            while (cursor.moveToNext()) {
                prodottos.add(ProductsTable.cursor(cursor));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return prodottos;
    }

    /**
     * @param idMenu        id menu
     * @param idListinoTemp id listino
     * @return ArrayList<Prodotto>
     */
    public ArrayList<Prodotto> getProdottiEsplosioneMenu(long idMenu, long idListinoTemp) {
        // Same products with their price in the given listino; selectProdAndPrice's LEFT JOIN
        // gives 0 for products without a price row, and that value is set on each Prodotto.
        ArrayList<Prodotto> prodottos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(selectProdAndPrice(idListinoTemp).append(" WHERE ").append("tb_prodotti").append(".").append("_id").append(" IN (SELECT ").append("id_prodotto").append(" FROM ").append("tb_menu_prodotti").append(" WHERE ").append("id_menu").append("=").append(idMenu).append(")").toString());
            while (cursor.moveToNext()) {
                Prodotto p = ProductsTable.cursor(cursor);
                p.setPrezzo(cursor.getDouble(cursor.getColumnIndexOrThrow("importo")));
                prodottos.add(p);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return prodottos;
    }

    /**
     * Loads one menu section with its products. The product query starts from the section's links
     * and LEFT JOINs the products, so a link whose product is missing yields nulls and is skipped.
     * INSERIMENTO sorts by the section's own order then link id, CODICE by product code, any other
     * value by product description. Null on error.
     */
    public SezioneMenu getSezioniMenuById(long id) {
        Cursor cursorSez = null;
        Cursor cursor = null;
        SezioneMenu sezione = null;
        try {
            cursorSez = rawQuery(SezioniMenuTable.select().append(" WHERE ").append("_id").append(" = ? LIMIT 1").toString(), id);
            while (cursorSez.moveToNext()) {
                ArrayList<SezioneProdotto> prodottos = new ArrayList<>();
                String columnshProd = "SELECT tproduct.*,tsezione.* FROM (" + SezioneProdottiMenuTable.select() +
                        " WHERE id_sezione = " + cursorSez.getLong(0) + ") as tsezione LEFT JOIN  (" +
                        ProductsTable.selectSezione() + " ) as tproduct ON tsezione.idProduct =  tproduct._ID ";

                // Section columns are read by position, so the column order of
                // SezioniMenuTable.select must match what this constructor expects.
                sezione = new SezioneMenu(cursorSez.getLong(0), cursorSez.getLong(5), cursorSez.getInt(1), cursorSez.getInt(2), cursorSez.getInt(3), cursorSez.getString(4), prodottos, cursorSez.getInt(6));

                switch (sezione.getOrdinamentoProd()) {
                    case INSERIMENTO:
                        columnshProd += " ORDER BY tsezione.ordSez ASC,tsezione.idProdSez ASC";
                        break;
                    case CODICE:
                        columnshProd += " ORDER BY tproduct.codice ASC";
                        break;
                    default:
                        columnshProd += " ORDER BY tproduct.descrizione ASC";
                        break;
                }
                cursor = rawQuery(columnshProd);
                while (cursor.moveToNext()) {
                    // A null in column 1 marks a link whose product the LEFT JOIN did not find.
                    if (cursor.getString(1) != null) {
                        Prodotto prod = new Prodotto(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor
                                .getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor
                                .getInt(11), cursor.getInt(12), cursor.getInt(13), cursor.getInt(14), cursor.getInt(15), cursor.getInt(16), cursor.getInt(17),
                                cursor.getInt(18));
                        // Columns are read by position across tproduct.* followed by tsezione.*,
                        // so a change in either select's column list shifts indexes 20 and 21.
                        SezioneProdotto sezioneProd = new SezioneProdotto(prod, sezione, cursor.getDouble(20), cursor.getDouble(21), 1);
                        prodottos.add(sezioneProd);
                    }
                }
                // Leaves after the first section row, which LIMIT 1 already makes the only one.
                break;
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursorSez != null) {
                cursorSez.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return sezione;
    }

    /**
     * @param idMenu id prodotto menu
     * @return ArrayList<SezioneMenu>
     */
    public ArrayList<SezioneMenu> getSezioniMenuByIdMenu(long idMenu) {
        // All sections of a menu product in ordinamento order, each with its products, sorted by
        // the same three cases as getSezioniMenuById; here the section id is bound rather than
        // concatenated. Errors give the sections read so far.
        Cursor cursorSez = null;
        Cursor cursorProduct = null;
        ArrayList<SezioneMenu> menuArrayList = new ArrayList<>();
        try {
            cursorSez = rawQuery(SezioniMenuTable.select().append("  WHERE ")
                    .append("id_prod")
                    .append(" = ? ").append(" ORDER BY ")
                    .append("ordinamento")
                    .append(" ASC ").toString(), idMenu);
            while (cursorSez.moveToNext()) {
                ArrayList<SezioneProdotto> prodottos = new ArrayList<>();
                SezioneMenu sezione = new SezioneMenu(cursorSez.getLong(0), idMenu, cursorSez.getInt(1), cursorSez.getInt(2), cursorSez.getInt(3), cursorSez.getString(4), prodottos, cursorSez.getInt(6));
                String query;
                switch (sezione.getOrdinamentoProd()) {
                    case INSERIMENTO:
                        query = " tsezione.ordSez ASC,tsezione.idProdSez ASC";
                        break;
                    case CODICE:
                        query = " tproduct.codice ASC";
                        break;
                    default:
                        query = " tproduct.descrizione ASC";
                        break;
                }

                StringBuilder productsBuilder = new StringBuilder();
                productsBuilder.append("SELECT tproduct.*,tsezione.* FROM (").append(SezioneProdottiMenuTable.select())
                        .append(" WHERE ").append("id_sezione").append(" = ? ) as tsezione")
                        .append(" LEFT JOIN  (").append(ProductsTable.selectSezione())
                        .append(" ) as tproduct ON tsezione.idProduct = tproduct._ID ORDER BY").append(query);

                cursorProduct = rawQuery(productsBuilder.toString(), cursorSez.getLong(0));
                while (cursorProduct.moveToNext()) {
                    if (cursorProduct.getString(1) != null) {
                        Prodotto prod = new Prodotto(cursorProduct.getInt(0), cursorProduct.getString(1), cursorProduct.getString(2), cursorProduct.getString(3), cursorProduct.getInt(4), cursorProduct.getInt(5), cursorProduct.getInt(6), cursorProduct.getInt(7), cursorProduct.getInt(8), cursorProduct.getInt(9), cursorProduct.getInt(10), cursorProduct.getInt(11), cursorProduct.getInt(12), cursorProduct.getInt(13), cursorProduct.getInt(14), cursorProduct.getInt(15), cursorProduct.getInt(16), cursorProduct.getInt(17), cursorProduct.getInt(18));
                        SezioneProdotto sezioneProd = new SezioneProdotto(prod, sezione, cursorProduct.getDouble(20), cursorProduct.getDouble(21), 1);
                        prodottos.add(sezioneProd);
                    }
                }
                // Closed per section so only one product cursor is open at a time.
                cursorProduct.close();
                menuArrayList.add(sezione);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursorSez != null) {
                cursorSez.close();
            }
            if (cursorProduct != null) {
                cursorProduct.close();
            }
        }
        return menuArrayList;
    }

    /**
     * Sums totale over the row whose _id is idRiferimento and whose riferimento is null, plus its
     * direct children; deeper rows are not included.
     */
    public double getTotaleVariantiIngredientiByRiferimento(long idRiferimento) {
        Cursor cursor = null;
        double toalePrezzoVariante = 0;
        try {
            cursor = rawQuery("SELECT SUM(totale) FROM tb_movimenti_risto WHERE ifnull(riferimento,_id) =" + idRiferimento);
            while (cursor.moveToNext()) {
                toalePrezzoVariante = cursor.getDouble(0);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return toalePrezzoVariante;
    }

    /**
     * Update data movimento by tavolo id sala and numeroConto
     *
     * @param idTavolo    id tavolo
     * @param idSalaPos   id salapos
     * @param numeroConto id conto
     */
    public synchronized void updateDataInsMovimentiRistoByTavoloSalaNCont(int idTavolo, int idSalaPos, int numeroConto) {
        // Stamps datains and datavar of every row of one bill with today's value from
        // DateController; errors go to DebugLogger rather than manageError.
        try {
            ContentValues values = new ContentValues();
            values.put("datains", DateController.internToday());
            values.put("datavar", DateController.internToday());
            String where = "id_tavolo=" + idTavolo + " AND id_sala = " + idSalaPos + " AND nconto = " + numeroConto;
            getWritableDatabase().update("tb_movimenti_risto", values, where, null);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Update data movimento by riferimento movimento
     *
     * @param idRiferimento long riferimento movimento
     */
    public synchronized void updateDataInsMovimentiRistoByRiferimento(long idRiferimento) {
        // Only rows whose riferimento equals the id are stamped; the row with that _id is not.
        try {
            ContentValues values = new ContentValues();
            values.put("datains", DateController.internToday());
            values.put("datavar", DateController.internToday());
            String where = "riferimento=" + idRiferimento;
            getWritableDatabase().update("tb_movimenti_risto", values, where, null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public PianificazioneListini getPianificazioneListini(long id) {
        Cursor cursor = null;
        PianificazioneListini pianificazioneListini = null;
        try {
            // The id is concatenated and null passes no arguments; first matching row or null.
            cursor = rawQuery(PianificazioneListiniTable.select().append(" WHERE ").append("_id").append(" = ").append(id).toString(), null);
            if (cursor.moveToNext()) {
                pianificazioneListini = PianificazioneListiniTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pianificazioneListini;
    }

    /**
     * True when an active schedule lists today and this sala; dates and hours are not checked
     * here. Today is DAY_OF_WEEK % 7, so Sunday is 1, Monday 2 through Friday 6, and Saturday 0.
     * Both lists are matched as comma-separated text wrapped in commas: giorni "1,3,5" gives
     * ",1,3,5," LIKE "%,3,%", true on day 3, while "13" never matches 3.
     */
    public boolean todayIsPresentPianificazione(long idSala) {
        Cursor cursor = null;
        boolean result = false;
        try {
            String query = "SELECT _id FROM tb_pianificazione_listini WHERE attivo = 1 AND  (',' || giorni || ',' LIKE '%,' ||"
                    + Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7
                    + "||',%') AND (',' || id_sale || ',' LIKE '%,' ||" + idSala + "||',%')";
            cursor = rawQuery(query);
            result = cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the first active schedule valid now for this sala: today within dal_periodo and
     * al_periodo, the current time within its hours, today's number (DAY_OF_WEEK % 7) in giorni
     * and the sala in id_sale. Null when none or on error.
     */
    public PianificazioneListini getPianificazioneCurrent(long idSala) {
        Cursor cursor = null;
        PianificazioneListini pianificazioneListini = null;
        try {
            Calendar calendar = Calendar.getInstance();
            // When ore_inizio is not before ore_fine the range crosses midnight and is split into
            // ore_inizio to "23:59" and "00:00" to ore_fine: for 22:00 to 02:00, 23:30 passes the
            // first part, 01:00 the second, 12:00 neither; equal start and end cover the whole
            // day. For 09:00 to 17:00 both parts equal the plain range. All comparisons are
            // between text, so stored values and the formatted now must share one fixed-width
            // format.
            StringBuilder where = new StringBuilder()
                    .append("SELECT *, CASE WHEN ore_inizio >= ore_fine THEN '00:00' else ore_inizio end as ore_inizio_fine")
                    .append(", CASE WHEN ore_inizio >= ore_fine THEN '23:59' else ore_fine end as ore_fine_inizio")
                    .append(" FROM tb_pianificazione_listini WHERE attivo = 1 AND (dal_periodo <= '")
                    .append(DateController.getInternationalPatternData().format(calendar.getTime()))
                    .append("' AND al_periodo >= '")
                    .append(DateController.getInternationalPatternData().format(calendar.getTime()))
                    .append("') AND ((ore_inizio <= '")
                    .append(DateController.getInternationalPatterHourNoSec().format(calendar.getTime()))
                    .append("' AND  ore_fine_inizio >= '")
                    .append(DateController.getInternationalPatterHourNoSec().format(calendar.getTime()))
                    .append("') OR (ore_inizio_fine <= '")
                    .append(DateController.getInternationalPatterHourNoSec().format(calendar.getTime()))
                    .append("' AND ore_fine >= '")
                    .append(DateController.getInternationalPatterHourNoSec().format(calendar.getTime()))
                    .append("')) AND  (',' || giorni || ',' LIKE '%,' ||")
                    .append(calendar.get(Calendar.DAY_OF_WEEK) % 7)
                    .append("||',%') AND (',' || id_sale || ',' LIKE '%,' ||")
                    .append(idSala)
                    .append("||',%')");

            cursor = rawQuery(where.toString());
            if (cursor.moveToNext()) {
                pianificazioneListini = PianificazioneListiniTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pianificazioneListini;
    }

    /**
     * Rimuovo alcune funzioni riservate alla versione PRO
     */
    public synchronized void rimuoviFunzioniPro() {
        // Sets turno_immediato and check_chiusura on every product, stampa_comanda_turni on every
        // configuration row and visualizza_scorte on every waiter to 0, and deletes all listino
        // schedules. The steps are separate statements, so a failure part way keeps the earlier
        // changes.
        try {
            ContentValues values = new ContentValues();
            values.put("turno_immediato", 0);
            values.put("check_chiusura", 0);
            getWritableDatabase().update("tb_prodotti", values, "_id > 0", null);
            ContentValues values1 = new ContentValues();
            values1.put("stampa_comanda_turni", 0);
            getWritableDatabase().update("tb_configurations", values1, "_id > 0", null);
            ContentValues values2 = new ContentValues();
            values2.put("visualizza_scorte", 0);
            getWritableDatabase().update("tb_camerieri", values2, "_id > 0", null);
            //elimino le pianificazioni listini
            getWritableDatabase().delete("tb_pianificazione_listini", "_id > 0", null);
            MainLogger.getInstance(mContext).writeLog("Disattivato funzionalit\u00e0 PRO (Operazione Effettuata ad ogni avvio)");
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Price of a product in a listino; no price row and a failed query both give 0, which cannot
     * be told from a stored price of 0. With several rows the last one read wins.
     */
    public double getPriceByProductId(int idProduct, int idListino) {
        Cursor cursor = null;
        double importo = 0;
        try {
            cursor = rawQuery("SELECT importo FROM cl_prezzi WHERE id_listino = ?  AND id_prodotto = ?", idListino, idProduct);
            while (cursor.moveToNext()) {
                importo = cursor.getDouble(0);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return importo;
    }

    /**
     * Buttons of a category: only rows with show_as_button = 1 and abilitato = 1, sorted by
     * descrizione_pulsante, or by ordinamento first when the category's ordinamentoProdotti is 2.
     * A category id of -12 switches to rows with preferito = 1 from every category, sorted by
     * ordinamento_preferito. With menu true only rows with tipo_menu 0 are kept. Null on error.
     */
    public ArrayList<Prodotto> getProductsByCategory(Categoria category, boolean menu) {
        Cursor cursor = null;
        ArrayList<Prodotto> products = new ArrayList<>();
        try {
            StringBuilder query = ProductsTable.select();
            String ordinamentoSql = "descrizione_pulsante";
            if (category.getOrdinamentoProdotti() == 2) {
                ordinamentoSql = "ordinamento ASC,descrizione_pulsante";
            }
            if (category.getId() == -12) {
                //prodotti preferiti
                ordinamentoSql = "ordinamento_preferito ASC,descrizione_pulsante";
                // Both branches open the WHERE, so the AND clauses appended afterwards follow
                // either one.
                query.append(" WHERE ").append("preferito").append(" = 1 ");
            } else {
                query.append(" WHERE ").append("id_categoria").append("=").append(category.getId());
            }
            if (menu) {
                query.append(" AND ").append("tipo_menu").append(" = 0 ");
            }
            query.append(" AND ").append("show_as_button").append(" = 1 ");
            query.append(" AND ").append("abilitato").append(" = 1 ORDER BY ").append(ordinamentoSql);
            cursor = rawQuery(query.toString());
            while (cursor.moveToNext()) {
                products.add(
                        ProductsTable.cursor(cursor)
                );
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return products;
    }

    /**
     * @return StringBuilder
     */
    private StringBuilder selectProdAndPrice(long idListino) {
        // The listino test sits in the ON clause, so products without a price in that listino
        // still appear with importo 0; placed in WHERE it would drop them. Callers add their own
        // conditions with " WHERE ", and idListino is concatenated.
        return new StringBuilder("SELECT ")
                .append("tb_prodotti.*,IFNULL(cl_prezzi.importo,0) as importo FROM tb_prodotti LEFT JOIN cl_prezzi ON tb_prodotti._id = cl_prezzi.id_prodotto AND cl_prezzi.id_listino=")
                .append(idListino);
    }

    /**
     * One enabled product with its listino price; null when it is missing, disabled or the query
     * fails.
     */
    public Prodotto getProductsWithPrezzo(long idProduct, long idListino) {
        Cursor cursor = null;
        Prodotto products = null;
        try {
            StringBuilder query = selectProdAndPrice(idListino);
            query.append(" WHERE ").append("tb_prodotti").append(".").append("_id").append(" = ").append(idProduct);
            query.append(" AND ").append("tb_prodotti").append(".").append("abilitato").append(" = 1");
            cursor = rawQuery(query.toString());
            while (cursor.moveToNext()) {
                products = ProductsTable.cursor(cursor);
                products.setPrezzo(cursor.getDouble(cursor.getColumnIndexOrThrow("importo")));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return products;
    }

    /**
     * Every enabled product with its price in the listino, ordered by ordinamento then button
     * text; null on error.
     */
    public ArrayList<Prodotto> getAllProductsWithPrezzo(int idListino) {
        Cursor cursor = null;
        ArrayList<Prodotto> products = new ArrayList<>();
        try {
            StringBuilder query = selectProdAndPrice(idListino);
            query.append(" WHERE ").append("tb_prodotti").append(".").append("abilitato").append(" = 1 ");
            query.append(" ORDER BY ").append("ordinamento").append(" ASC,").append("descrizione_pulsante");
            cursor = rawQuery(query.toString());
            int i = 0;
            while (cursor.moveToNext()) {
                products.add(
                        ProductsTable.cursor(cursor)
                );
                // i is the index of the product just added, so each price lands on its own
                // product.
                products.get(i).setPrezzo(cursor.getDouble(cursor.getColumnIndexOrThrow("importo")));
                i++;
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return products;
    }

    /**
     * Waiter whose password equals psw; with several matches the last row read wins, null when
     * none.
     */
    public Cameriere getCameriereByPsw(String psw) {
        Cursor cursor = null;
        Cameriere cameriere = null;
        try {
            cursor = rawQuery(CamerieriTable.select().append(" WHERE ").append("password").append(" = ? ").toString(), psw);
            while (cursor.moveToNext()) {
                cameriere = CamerieriTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cameriere;
    }

    public ActivationObject getActivationObject() {
        Cursor cursor = null;
        ActivationObject activationObject = null;
        try {
            // First activation row, or null.
            cursor = rawQuery(ActivationTable.select());
            if (cursor.moveToNext()) {
                activationObject = ActivationTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return activationObject;
    }

    /**
     * Deletes the rows attached to idRif (riferimento = idRif) except the listed ids: ids 10 and
     * 12 with idRif 7 give "_id NOT IN (10,12) AND riferimento = 7". Rows attached further down,
     * to those children, do not match this condition.
     */
    public synchronized boolean deleteRigheMenuRistoNotIn(ArrayList<Long> righeDaNonEliminare, long idRif) {
        try {
            String where = String.format(Locale.getDefault(), "_id NOT IN (%s) AND riferimento = %d", Utils.joinString(",", righeDaNonEliminare, Object::toString), idRif);
            getWritableDatabase().delete("tb_movimenti_risto", where, null);
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Cancello tutti i movimenti di un tavolo
     *
     * @param idtavolo Integer id tavolo
     * @param idSala   Integer id sala
     * @param nConto   Integer numero conto
     */
    public synchronized boolean deleteAllMovimentiRistoBy(int idtavolo, int idSala, int nConto) {
        // nConto 0 removes the rows of every bill of the table in that sala; any other value only
        // that bill's.
        try {
            String whereRisto = "id_tavolo=" + idtavolo + " AND id_sala=" + idSala;
            if (nConto != 0) {
                whereRisto += " AND nconto=" + nConto;
            }
            getWritableDatabase().delete("tb_movimenti_risto", whereRisto, null);
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Cancello un movimento con tutte le sue righe e riferimenti
     *
     * @param movimentoRisto MovimentoRisto
     * @return boolean
     */
    public synchronized boolean deleteMovimentoRisto(MovimentoRisto movimentoRisto) {
        return deleteMovimentoRisto(movimentoRisto.getId());
    }


    /**
     * Cancello un movimento con tutte le sue righe e riferimenti
     *
     * @param idMovimento long
     * @return boolean
     */
    public synchronized boolean deleteMovimentoRisto(long idMovimento) {
        try {
            // The row goes with every row under it, down to the comments and variants of a menu
            // item.
            String where = "_id IN (" + MovimentiRistoTable.listIdByRif(idMovimento) + ")";
            // True only when at least one row was deleted.
            return getWritableDatabase().delete("tb_movimenti_risto", where, null) > 0;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Cancello solo le righe che fanno riferimento al movimento
     *
     * @param idMovimento long
     * @return boolean
     */
    public synchronized boolean deleteMovimentoRistoOnlyRif(long idMovimento) {
        try {
            // The row itself is kept; the rows under it go, down to the comments and variants of
            // its parts.
            String where = "_id IN (" + MovimentiRistoTable.listIdByRif(idMovimento) + ") AND _id <> ?";
            // The kept row's id is bound as the only argument, excluding it from the id list.
            return getWritableDatabase().delete("tb_movimenti_risto", where, new String[]{String.valueOf(idMovimento)}) > 0;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Check if tavolo have movimenti
     *
     * @param tavolo Tavolo
     * @return boolean
     */
    public boolean containMovimentiTavolo(Tavolo tavolo) {
        // Any bill: -1 as bill number, which the full overload turns into "any".
        return containMovimentiTavolo(tavolo.getId(), tavolo.getIdSala());
    }

    /**
     * Check if tavolo have movimenti
     *
     * @param tavolo Tavolo
     * @param conto  int conto
     * @return boolean
     */
    public boolean containMovimentiTavolo(Tavolo tavolo, int conto) {
        return containMovimentiTavolo(tavolo.getId(), tavolo.getIdSala(), conto);
    }

    /**
     * Check if tavolo have movimenti
     *
     * @param tavolo  long id tavolo
     * @param nSalaId long id sala
     * @return boolean
     */
    public boolean containMovimentiTavolo(long tavolo, long nSalaId) {
        return containMovimentiTavolo(tavolo, nSalaId, -1);
    }

    /**
     * Check if tavolo have movimenti by sala
     *
     * @param nSalaId long id sala
     * @return boolean
     */
    public boolean containMovimentiTavolo(long nSalaId) {
        // Any table of the sala and any bill: a table id of -1 turns the table test into id_tavolo
        // > -1.
        return containMovimentiTavolo(-1L, nSalaId, -1);
    }

    /**
     * Check if tavolo have movimenti
     *
     * @param tavolo  long
     * @param nSalaId long
     * @param conto   int conto
     * @return boolean
     */
    public boolean containMovimentiTavolo(long tavolo, long nSalaId, int conto) {
        // -1 for tavolo or conto turns the equality into "> ?" with -1 bound, so any non-negative
        // value matches: containMovimentiTavolo(5) checks id_tavolo > -1, id_sala = 5 and nconto >
        // -1. True when at least one row exists; LIMIT 1 keeps the read to one row.
        Cursor cursor = null;
        try {
            StringBuilder containsQuery = MovimentiRistoTable.select();
            containsQuery.append(" WHERE ");
            if (tavolo == -1) {
                containsQuery.append("id_tavolo").append(" > ? AND ");
            } else {
                containsQuery.append("id_tavolo").append(" = ? AND ");
            }
            containsQuery.append("id_sala").append(" = ? AND ");
            if (conto == -1) {
                containsQuery.append("nconto").append(" > ?");
            } else {
                containsQuery.append("nconto").append(" = ?");
            }
            containsQuery.append(" LIMIT 1 ");
            cursor = rawQuery(containsQuery.toString(), tavolo, nSalaId, conto);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Controllo se ci sono righe non trasmesse oppure non stampate dal tavolo
     *
     * @param nTavolo int tavolo
     * @param nSala   int sala
     * @param nConto  int conto
     * @return boolean
     */
    public boolean checkMovimentiRistoToTrasmitOrPrint(int nTavolo, int nSala, int nConto) {
        // True when the bill has a row not yet sent, or an unprinted row whose type is printable;
        // with nConto 0 or less every bill numbered above nConto counts. The excluded types are
        // joined with "','" inside the quotes written around them, so two types X and Y give tipo
        // NOT IN ('X','Y'). The bill number is always bound, which is why the else branch uses
        // "nconto > ?".
        Cursor cursor = null;
        try {
            String listRiga = Utils.joinString("','", RigaVenditaAbstract.TIPO_STP_NOT_PRINTABLE, String::toString);
            String query = "SELECT _id,trasmesso FROM tb_movimenti_risto WHERE (trasmesso = 0 OR (stampato = 0 AND tipo NOT IN ('" + listRiga + "'))) AND id_tavolo = ? AND id_sala = ?";
            if (nConto > 0) {
                query += " AND nconto = ?";
            } else {
                query += " AND nconto > ?";
            }
            cursor = rawQuery(query, nTavolo, nSala, nConto);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Controllo se ci sono righe non trasmesse dal tavolo
     *
     * @param nTavolo int tavolo
     * @param nSala   int sala
     * @param nConto  int conto
     * @return boolean
     */
    public boolean checkMovimentiRistoToTrasmit(int nTavolo, int nSala, int nConto) {
        // Rows not yet sent for the table and sala, for one bill when nConto is above 0, else all
        // bills.
        Cursor cursor = null;
        try {
            String query = "SELECT _id,trasmesso FROM tb_movimenti_risto WHERE trasmesso = 0 AND id_tavolo = ? AND id_sala= ? ";
            if (nConto > 0) {
                query += " AND nconto=" + nConto;
            }
            cursor = rawQuery(query, nTavolo, nSala);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Controllo se il movimento è stato trasmesso
     *
     * @param nTavolo int tavolo
     * @param nSala   int sala
     * @param nConto  int conto
     * @return boolean
     */
    public boolean checkMovimentiRistoIsTrasmit(int nTavolo, int nSala, int nConto) {
        // True when any row of the table and sala, or of one bill when nConto is above 0, was
        // already sent.
        Cursor cursor = null;
        try {
            String query = "SELECT _id,trasmesso FROM tb_movimenti_risto WHERE trasmesso = 1 AND id_tavolo=" + nTavolo + " AND id_sala=" + nSala;
            if (nConto > 0) {
                query += " AND nconto=" + nConto;
            }
            cursor = rawQuery(query);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Controllo se ci sono righe non stampate dal tavolo
     *
     * @param nTavolo int tavolo
     * @param nSala   int sala
     * @param nConto  int conto
     * @return boolean
     */
    public boolean checkMovimentiRistoToPrint(int nTavolo, int nSala, int nConto) {
        // Unprinted rows of printable types, whether sent or not.
        Cursor cursor = null;
        try {
            String listRiga = Utils.joinString("','", RigaVenditaAbstract.TIPO_STP_NOT_PRINTABLE, String::toString);
            String query = "SELECT _id FROM tb_movimenti_risto" +
                    " WHERE stampato = 0 " +
                    " AND id_tavolo=" + nTavolo +
                    " AND id_sala=" + nSala +
                    " AND tipo NOT IN ('" + listRiga + "')";
            if (nConto > 0) {
                query += " AND nconto=" + nConto;
            }
            cursor = rawQuery(query);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Controllo se ci sono righe non stampate dal tavolo. Metodo da richiamare dopo che ho verificato del movimento
     * E salvati correttamente nel DB remoto.
     *
     * @param nTavolo int tavolo
     * @param nSala   int sala
     * @param nConto  int conto
     * @return boolean
     */
    public boolean checkMovimentiRistoOnlyToPrint(int nTavolo, int nSala, int nConto) {
        // Unprinted printable rows that were already sent; rows still waiting to be sent are not
        // counted.
        Cursor cursor = null;
        try {
            String listRiga = Utils.joinString("','", RigaVenditaAbstract.TIPO_STP_NOT_PRINTABLE, String::toString);
            String query = "SELECT _id FROM tb_movimenti_risto" +
                    " WHERE stampato = 0 " +//da stampare
                    " AND trasmesso = 1 " + //gia trasmesso
                    " AND id_tavolo=" + nTavolo +
                    " AND id_sala=" + nSala +
                    " AND tipo NOT IN ('" + listRiga + "')";
            if (nConto > 0) {
                query += " AND nconto=" + nConto;
            }
            cursor = rawQuery(query);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Metodo per controllare se un movimento del menu risto è stato trasmesso
     *
     * @param movimentoRisto MovimentoRisto
     * @return boolean
     */
    public boolean checkMovimentoRistoIsTransmit(MovimentoRisto movimentoRisto) {
        // True when the row itself, or a direct child of it, in the same table and sala has been
        // sent. The CAST gives the left side integer affinity, so the id bound as text is compared
        // as a number.
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_movimenti_risto WHERE cast(ifnull(riferimento,_id) as INTEGER) =?  AND id_sala =?  AND id_tavolo =?  AND trasmesso = 1", movimentoRisto.getId(), movimentoRisto.getIdSala(), movimentoRisto.getIdTavolo());
            return cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Get first turno not printed
     *
     * @param nTavolo int id tavolo
     * @param sala    int id sala
     * @param conto   int id conto
     * @return int turno first not printed
     */
    public int firstTurnoNotPrinted(int nTavolo, int sala, int conto) {
        // Lowest turn among unprinted rows outside the bill (inconto 0), excluding types ME, SRV
        // and O; ifnull turns "no row" into -1. The aggregate yields one row, so the loop returns
        // at once.
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT ifnull(MIN(turno),-1) FROM tb_movimenti_risto WHERE inconto = 0 AND tipo NOT IN ('ME','SRV','O') AND stampato = 0 AND id_tavolo = ? AND id_sala = ? AND nconto = ? LIMIT 1", nTavolo, sala, conto);
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Get last turno printed
     *
     * @param nTavolo int id tavolo
     * @param sala    int id sala
     * @param conto   int id conto
     * @return int
     */
    public int lastTurnoPrinted(int nTavolo, int sala, int conto) {
        // Highest turn among printed rows with the same filters, -1 when none.
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT ifnull(MAX(turno),-1) FROM tb_movimenti_risto WHERE inconto = 0 AND tipo NOT IN ('ME','SRV','O') AND stampato = 1 AND id_tavolo = ? AND id_sala = ? AND nconto = ?", nTavolo, sala, conto);
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Metodo per prendere il prossimo turno dal minimo
     *
     * @param tavolo    Tavolo
     * @param lastTurno int
     * @return int
     */
    public synchronized int getNextTurnoByTavoloAndSalaAndNConto(Tavolo tavolo, int lastTurno) {
        // Next turn after lastTurno in the current bill, counting only rows outside the bill:
        // turns 1, 2 and 4 with lastTurno 2 give 4. A result of 0 is treated as "no later turn"
        // and lastTurno is returned. Errors give 1.
        Cursor cursor = null;
        try {
            //richiedere una sola riga
            cursor = rawQuery("SELECT MIN(turno) FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ?  AND nconto = ? AND inconto = 0 AND turno > ? ",
                    tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), lastTurno);
            int temp = lastTurno;
            while (cursor.moveToNext()) {
                temp = cursor.getInt(0);
            }
            if (temp == 0) {
                temp = lastTurno;
            }
            return temp;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 1;
    }

    /**
     * Metodo per ottenere gli eventuali turni di stampa
     *
     * @param tavolo Tavolo
     * @return ArrayList<Turno>
     */
    public ArrayList<Turno> getTurniByTavoloAndSala(Tavolo tavolo, boolean isStampati) {
        // Uses the table's current bill.
        return getTurniByTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), isStampati);
    }

    /**
     * Metodo per ottenere gli eventuali turni di stampa
     *
     * @param tavolo int id tavolo
     * @param sala   int id sala
     * @return ArrayList<Turno>
     */
    public ArrayList<Turno> getTurniByTavoloAndSala(int tavolo, int sala, int conto, boolean isStampati) {
        // Distinct turns of P, ME and MR rows in ascending order, each labelled "TURNO n". conto 0
        // or less covers all bills and isStampati keeps printed rows only: conto 2 with isStampati
        // gives "nconto=2 AND stampato = 1  AND tipo IN (...)". Null on error, an empty list when
        // there are none.
        Cursor cursor = null;
        try {
            ArrayList<Turno> turni = new ArrayList<>();
            StringBuilder whereQuery = new StringBuilder();
            whereQuery.append("SELECT DISTINCT turno FROM tb_movimenti_risto WHERE id_tavolo=").append(tavolo)
                    .append(" AND id_sala = ").append(sala)
                    .append(" AND ").append(conto > 0 ? "nconto=" + conto + " AND " : "")
                    .append(isStampati ? "stampato = 1  AND " : "")
                    .append("tipo IN ('P','ME','MR') ORDER BY turno ASC ");
            cursor = rawQuery(whereQuery.toString(), null);
            while (cursor.moveToNext()) {
                Turno turno = new Turno(cursor.getInt(0), "TURNO " + cursor.getInt(0));
                turni.add(turno);
            }
            return turni;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Prendo il remote id di un movimento
     *
     * @param movimentoRisto MovimentoRisto
     * @return long
     */
    public long getRemoteIdByMovimento(MovimentoRisto movimentoRisto) {
        // remote_id of the row, 0 when the row is missing or on error.
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT remote_id FROM tb_movimenti_risto WHERE _id= ?", movimentoRisto.getId());
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Prendo il listino usato nei movimenti del conto del tavolo
     *
     * @param nTavolo int id tavolo
     * @param nSala   int id sala
     * @param nConto  int id conto
     * @return int
     */
    public int getlastIDListinoTavolo(int nTavolo, int nSala, int nConto) {
        // Errors also give -1.
        Cursor cursor = null;
        try {
            // The listino comes from the latest row that is not MR, with id_sezione_menu between -5
            // and 0; -1 when none.
            cursor = rawQuery("SELECT id_listino FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ? AND nconto = ? AND tipo NOT IN('MR') AND id_sezione_menu BETWEEN -5 AND 0 ORDER BY _id DESC LIMIT 1", nTavolo, nSala, nConto);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Ora dell'ultima operazione sul tavolo
     *
     * @param nTavolo int id tavolo
     * @param nSala   int id sala
     * @return String
     */
    public synchronized String getLastOperationFromTavoloAndSala(int nTavolo, int nSala) {
        // Time of the latest change as MAX(datavar), parsed with the international pattern and
        // shown in the device's hour-minute format; empty text when the table has no rows or the
        // value does not parse.
        String lastOperation = "";
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT MAX(datavar) FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ?", nTavolo, nSala);
            if (cursor.moveToNext() && cursor.getString(0) != null) {
                lastOperation = DateController.getInstance(mContext).getCurrentPatternHourNoSec()
                        .format(DateController.getInternationalPattern().parse(cursor.getString(0)));
            }
        } catch (Exception e) {
            manageError(e);
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastOperation;
    }

    /**
     * Data in millisecondi della prima operazione sul tavolo
     *
     * @param nTavolo int id tavolo
     * @param nSala   int id sala
     * @param nConto  int id conto -- optional
     * @return long
     */
    public synchronized long getFirstOperationByTavoloAndSala(int nTavolo, int nSala, int nConto) {
        // Milliseconds of the earliest datavar for the table and sala, for one bill when nConto is
        // above 0; 0 when there are no rows or parsing fails.
        Cursor cursor = null;
        long firstOperation = 0;
        try {
            cursor = rawQuery(nConto > 0
                    ? "SELECT MIN( datavar) FROM tb_movimenti_risto WHERE id_tavolo=? AND id_sala= ?  AND nconto = " + nConto
                    : "SELECT MIN( datavar) FROM tb_movimenti_risto WHERE id_tavolo=? AND id_sala= ? ", nTavolo, nSala);
            while (cursor.moveToNext() && cursor.getString(0) != null) {
                Date date = DateController.getInternationalPattern().parse(cursor.getString(0));
                if (date != null) {
                    firstOperation = date.getTime();
                }
            }
        } catch (Exception e) {
            manageError(e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return firstOperation;
    }

    /**
     * Uses the table's current bill.
     */
    public int getMaxTurnoByTavoloAndSalaAndNConto(Tavolo tavolo) {
        return getMaxTurnoByTavoloAndSalaAndNConto(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());
    }

    /**
     * Uses the given bill of the table.
     */
    public int getMaxTurnoByTavoloAndSalaAndNConto(Tavolo tavolo, int nConto) {
        return getMaxTurnoByTavoloAndSalaAndNConto(tavolo.getId(), tavolo.getIdSala(), nConto);
    }

    /**
     * Turno massimo del conto, almeno 1
     *
     * @param nTavolo int id tavolo
     * @param nSala   int id sala
     * @param nConto  int id conto
     * @return int
     */
    public int getMaxTurnoByTavoloAndSalaAndNConto(int nTavolo, int nSala, int nConto) {
        // Highest turn among rows outside the bill; Math.max makes the result at least 1, so a
        // bill with no rows or only turn 0 gives 1.
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT MAX(turno) FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ? AND nconto = ? AND inconto = 0", nTavolo, nSala, nConto);
            if (cursor.moveToFirst()) {
                return Math.max(1, cursor.getInt(0));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 1;
    }

    /**
     * Uses the table's current bill.
     */
    public boolean haveTurno0(Tavolo tavolo) {
        return haveTurno0(tavolo, tavolo.getCurrentConto().getConto());
    }

    /**
     * Metodo per vedere se nel conto del tavolo ci sono righe nel turno 0
     *
     * @param tavolo Tavolo
     * @param nConto int id conto
     * @return boolean
     */
    public boolean haveTurno0(Tavolo tavolo, int nConto) {
        // True when a P, MR or PR row of that bill sits in turn 0;
        // getCurrentTurnoByTavoloAndSalaAndNConto uses it to start at turn 0.
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT DISTINCT turno FROM tb_movimenti_risto WHERE id_tavolo = ?  AND id_sala = ?  AND nconto = ?  AND turno = 0  AND tipo IN('P','MR','PR')", tavolo.getId(), tavolo.getIdSala(), nConto);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Rinumero i turni del conto corrente del tavolo partendo da 1
     *
     * @param tavolo Tavolo
     * @return boolean
     */
    public synchronized boolean ordinaTurni(Tavolo tavolo) {
        // Renumbers the current bill's positive turns to 1, 2, 3 and so on, keeping their order.
        // Nothing changes, and false is returned, when the highest turn equals the number of
        // distinct turns, as with 1, 2, 3. With turns 2 and 5, rows of turn 2 become 1 and rows of
        // turn 5 become 2.
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT DISTINCT turno FROM tb_movimenti_risto WHERE id_tavolo = " + tavolo.getId()
                    + " AND id_sala = " + tavolo.getIdSala() + " AND nconto = " + tavolo.getCurrentConto().getConto()
                    + " AND turno > 0 AND tipo IN ('P','ME','MR','PR') ORDER BY turno ASC");
            // The distinct turns come only from P, ME, MR and PR rows above 0, while the maximum
            // covers every row outside the bill and is at least 1; a bill with no turns gives 1
            // against 0, falls through to the loop, does nothing and returns false.
            if (getMaxTurnoByTavoloAndSalaAndNConto(tavolo) == cursor.getCount()) {
                return false;
            }
            String where = "turno = ? AND id_tavolo = " + tavolo.getId() + " AND id_sala = " + tavolo.getIdSala()
                    + " AND nconto = " + tavolo.getCurrentConto().getConto();
            ContentValues values = new ContentValues();
            int nTurno = 1;
            // Turns are renumbered from the smallest up and each new number is never above the old
            // one, so an update never hits rows an earlier step already renumbered. Every row of
            // the bill in the old turn is updated, whatever its type.
            while (cursor.moveToNext()) {
                values.put("turno", nTurno);
                getWritableDatabase().update("tb_movimenti_risto", values, where, new String[]{String.valueOf(cursor.getInt(0))});
                nTurno++;
            }
            // True when at least one turn was processed.
            return nTurno > 1;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Metodo per vedere se nel tavolo c'è più di un turno
     *
     * @param tavolo Tavolo
     * @return boolean
     */
    public boolean haveTurni(Tavolo tavolo) {
        Cursor cursor = null;
        try {
            // True when the current bill's P, MR and PR rows span more than one turn.
            cursor = rawQuery("SELECT DISTINCT turno FROM tb_movimenti_risto WHERE id_tavolo = ?  AND id_sala = ?  AND nconto = ?  AND tipo IN('P','MR','PR')", tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());
            return cursor.getCount() > 1;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public TreeNode<MovimentoRisto> getMovimentBy(long remoteId) {
        // Looks up the row by its local _id, whatever the parameter is called, and builds the tree
        // of rows under it.
        MovimentoRisto root = getMovimentoRistoById(remoteId);
        return getMovimentBy(root);
    }

    /**
     * Metodo primario, costruisce un albero a partire dal movimento
     * in modo ricorsivo richiamo la catena di sotto movimenti di un riferimento
     *
     * @param root MovimentoRisto
     * @return TreeNode
     */
    public TreeNode<MovimentoRisto> getMovimentBy(MovimentoRisto root) {
        // Builds the subtree under root with no row filter, children ordered by parent group then
        // id, and wraps the result in a new TreeNode.
        TreeNode<MovimentoRisto> nodeTree = getMovimentiByFilter(null, " ORDER BY ifnull(riferimento,_id),_id", new TreeNode<>(root, null));
        return new TreeNode<>(nodeTree);
    }

    /**
     * Get movimento by parameters return tree
     *
     * @param nTavolo int tavolo
     * @param sala    int sala
     * @param conto   int conto
     * @param turno   int turno
     * @return TreeNode<MovimentoRisto>
     */
    public TreeNode<MovimentoRisto> getMovimentBy(int nTavolo, long sala, int conto, int turno) {
        // true means no ORDER BY is passed on, so getMovimentiByFilter sorts by turn first.
        return getMovimentBy(nTavolo, sala, conto, turno, true);
    }

    /**
     * Get movimento by parameters return tree
     *
     * @param nTavolo int tavolo
     * @param sala    int sala
     * @param conto   int conto
     * @return TreeNode<MovimentoRisto>
     */
    public TreeNode<MovimentoRisto> getMovimentBy(int nTavolo, long sala, int conto) {
        // All turns of that bill.
        return getMovimentBy(nTavolo, sala, conto, -1);
    }

    /**
     * Get input MovimentoRisto in tree, and order the movimento for create three.
     *
     * @param tavolo Tavolo
     * @return TreeNode<MovimentoRisto>
     */
    public TreeNode<MovimentoRisto> getMovimentBy(Tavolo tavolo) {
        // false asks for the order by parent group, id and turn, keeping each row beside its
        // group.
        return getMovimentBy(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), -1, false);
    }

    /**
     * Get input MovimentoRisto in tree, and order the movimento for create three.
     *
     * @param tavolo Tavolo
     * @param order  boolean
     * @return TreeNode<MovimentoRisto>
     */
    public TreeNode<MovimentoRisto> getMovimentBy(Tavolo tavolo, boolean order) {
        // true gives turn-first sorting, false the parent-group sorting.
        return getMovimentBy(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), -1, order);
    }

    /**
     * Get movimento by parameters return tree
     *
     * @param idTavolo int tavolo
     * @param nSala    long sala
     * @param conto    int conto
     * @return TreeNode<MovimentoRisto>
     */
    public TreeNode<MovimentoRisto> getMovimentBy(int idTavolo, long nSala, int conto, int nTurno, boolean orderBy) {
        // Builds the filter for the tree: conto 0 covers all bills and a negative nTurno all
        // turns. orderBy false adds ORDER BY ifnull(riferimento,_id),_id,turno, while true leaves
        // the order empty so getMovimentiByFilter uses its turn-first default.
        StringBuilder filter = new StringBuilder();
        filter.append("id_tavolo=").append(idTavolo)
                .append(" AND id_sala=").append(nSala);
        if (conto != 0) {
            filter.append(" AND nconto = ").append(conto);
        }
        if (nTurno >= 0) {
            filter.append(" AND turno = ").append(nTurno);
        }
        StringBuilder order = new StringBuilder();
        if (!orderBy) {
            order.append(" ORDER BY ifnull(riferimento,_id),_id,turno");
        }
        return getMovimentiByFilter(filter.toString(), order.toString(), new TreeNode<>());
    }

    /**
     * Get all movimenti for the turno
     *
     * @param tavolo           Tavolo
     * @param inverseTurniSort boolean
     * @return TreeNode<MovimentoRisto>
     */
    public TreeNode<MovimentoRisto> getMovimentiToTransmitt(Tavolo tavolo, boolean inverseTurniSort) {
        // Uses the table's current bill.
        return getMovimentiToTransmitt(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), inverseTurniSort);
    }

    /**
     * Get all movimenti for the turno
     *
     * @param nTavolo          int tavolo
     * @param nSala            int sala
     * @param numeroConto      int conto
     * @param inverseTurniSort boolean sort by turno first
     * @return TreeNode<MovimentoRisto>
     */
    public TreeNode<MovimentoRisto> getMovimentiToTransmitt(int nTavolo, int nSala, int numeroConto, boolean inverseTurniSort) {
        // Rows not yet sent of one bill; inverseTurniSort true orders by turno, then parent group,
        // then id, false by parent group and id only. The order is passed without "ORDER BY",
        // which getMovimentiByFilter adds.
        StringBuilder filter = new StringBuilder();
        filter.append("trasmesso = 0")
                .append(" AND id_tavolo=").append(nTavolo)
                .append(" AND id_sala=").append(nSala)
                .append(" AND nconto=").append(numeroConto);
        StringBuilder orderBy = new StringBuilder()
                .append(inverseTurniSort ? "turno," : "")
                .append("ifnull(riferimento,_id),_id");
        return getMovimentiByFilter(filter.toString(), orderBy.toString(), new TreeNode<>());
    }

    /**
     * Prendo tutti i movimenti eseguendo una query script
     *
     * @param filter String
     * @return TreeNode<MovimentoRisto>
     */
    private TreeNode<MovimentoRisto> getMovimentiByFilter(String filter, String order, TreeNode<MovimentoRisto> nodeRistoTree) {
        // Recursively builds a tree of order rows. The filter is brought to end with "AND" so the
        // DBHelper template can append the parent test: "id_tavolo=3 AND id_sala=1" becomes
        // "id_tavolo=3 AND id_sala=1 AND", and a filter already ending with AND stays as it is, so
        // recursive calls do not add a second one. An empty filter becomes "1 = 1 AND".
        Cursor cursor = null;
        try {
            if (filter == null || filter.isEmpty()) {
                //se prendo tutti i movimenti metto la query di default
                filter = " 1 = 1 ";
            }
            // An empty order means turn, then parent group, then id; text without ORDER BY gets it
            // prefixed.
            if (order == null || order.isEmpty()) {
                order = " ORDER BY turno,ifnull(riferimento,_id),_id";
            } else if (!order.contains("ORDER BY")) {
                order = " ORDER BY " + order;
            }
            if (!filter.trim().endsWith("AND")) {
                filter = filter.trim() + " AND";
            }
            // The parent id is passed as a String so MessageFormat inserts it unchanged; a number
            // argument would be formatted with grouping, e.g. 1234 as "1,234" in an English
            // locale. A node with no value, as at the root, uses parent "0".
            String parentId = (nodeRistoTree.getValue() == null ? "0" : String.valueOf(nodeRistoTree.getValue().getId()));
            // MessageFormat places filter, parent id and order into
            // DBHelper.SELECT_MOVIMENTI_RISTO as its three arguments.
            cursor = rawQuery(MessageFormat.format(DBHelper.SELECT_MOVIMENTI_RISTO.toString(), filter, parentId, order));
            // Each row becomes a child and is expanded before the next one, so one cursor stays
            // open per tree level.
            while (cursor.moveToNext()) {
                TreeNode<MovimentoRisto> child = nodeRistoTree.addChild(
                        MovimentiRistoTable.cursor(cursor)
                );
                getMovimentiByFilter(filter, order, child);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nodeRistoTree;
    }

    /**
     * Metodo per prendere un oggetto movimento dal DB
     *
     * @param idMovimentoRisto long
     * @return MovimentoRisto
     */
    public MovimentoRisto getMovimentoRistoById(long idMovimentoRisto) {
        Cursor cursor = null;
        MovimentoRisto root = null;
        try {
            // The row with that _id, or null; the id is concatenated into the SQL.
            cursor = rawQuery(MovimentiRistoTable.select().append(" WHERE ").append("_id").append(" = ").append(idMovimentoRisto).toString());
            while (cursor.moveToNext()) {
                root = MovimentiRistoTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return root;
    }

    /**
     * Metodo per prendere tutti gli oggetti varianti da visualizzare in una riga
     *
     * @param movimentoRisto MovimentoRisto
     * @return ArrayList<SezioneProdotto>
     */
    public synchronized ArrayList<SezioneProdotto> getMenuItemsRow(MovimentoRisto movimentoRisto) {
        // Turns a menu row into its chosen items. It reads the row's tree and the menu product,
        // then walks the tree values in the order toValueList gives. A row with a menu section
        // becomes a SezioneProdotto for its product in that section; a modifier row without a
        // section is attached to the last item built; other rows are skipped. Null on error.
        Cursor cursor = null;
        ArrayList<SezioneProdotto> sezRow = new ArrayList<>();
        try {
            TreeNode<MovimentoRisto> treeNode = getMovimentBy(movimentoRisto);
            Prodotto menuParent = getProductById(movimentoRisto.getIdProdotto());
            // Product query by id with LIMIT 1, LEFT JOINed to the links of the section given as
            // the second argument, matched on the product id.
            String columnshProd = ProductsTable.selectSezione() +
                    " WHERE tb_prodotti._id= ? LIMIT 1";
            columnshProd = "SELECT tproduct.*,tsezione.* FROM (" + columnshProd + ") as tproduct" +
                    " LEFT JOIN (" + SezioneProdottiMenuTable.select() +
                    " WHERE id_sezione = ?) as tsezione" +
                    " ON tsezione.idProduct =  tproduct._ID";
            SezioneProdotto sezProdottoOld = null;
            for (MovimentoRisto mov : treeNode.toValueList()) {
                //cerco la sezione
                SezioneMenu sezioneMenu = getSezioniMenuById(mov.getIdSezioneMenu());
                // getSezioniMenuById runs its own queries for every row of the tree.
                if (sezioneMenu != null) {
                    cursor = rawQuery(columnshProd, mov.getIdProdotto(), sezioneMenu.getId());
                    //ciclo solo una volta
                    while (cursor.moveToNext()) {
                        Prodotto prodotto = new Prodotto(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getInt(12), cursor.getInt(13), cursor.getInt(14), cursor
                                .getInt(15), cursor.getInt(16), cursor.getInt(17), cursor.getInt(18));
                        sezProdottoOld = new SezioneProdotto(prodotto, sezioneMenu, cursor.getDouble(20), cursor.getDouble(21), mov.getnTurno());
                        //Se tipo menù guidato per qty tengo la qty, altrimenti la divido per quella del menu
                        double newQty = Precision.round((menuParent.getMenu() == MenuType.GUIDATOQTY.ordinal() ? mov.getQty() : (mov.getQty() / movimentoRisto.getQty())), 0, BigDecimal.ROUND_HALF_UP);
                        sezProdottoOld.setHasExtra(mov.isExtraMenu());
                        sezProdottoOld.setStampato(mov.getStampato());
                        sezProdottoOld.setIdVenbanRow(mov.getId());
                        sezProdottoOld.setQty(newQty);
                        sezRow.add(sezProdottoOld);
                    }
                    // Closed per row so the next row's query starts with no cursor open.
                    cursor.close();
                } else if (mov.isModifierType() && sezProdottoOld != null) {
                    //modificatore del prodotto precedente: la qta è rapportata a quella del prodotto
                    double newQty = Precision.round((menuParent.getMenu() == MenuType.GUIDATOQTY.ordinal() ? mov.getQty() : (mov.getQty() / sezProdottoOld.getQty())), 0, BigDecimal.ROUND_HALF_UP);
                    mov.updateQty(newQty);
                    sezProdottoOld.addMovimento(mov);
                }
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sezRow;
    }


    /**
     * Metodo che mi aggiorna un singolo movimento
     *
     * @param movimentoRisto MovimentoRisto
     * @return boolean
     */
    public synchronized boolean updateMovimentoRistoById(MovimentoRisto movimentoRisto) {
        // Updates one row without rescaling the rows under it.
        return updateMovimentoRistoById(movimentoRisto, false);
    }

    /**
     * Aggiorna un movimento ristorazione
     *
     * @param movimentoRisto      MovimentoRisto movimento
     * @param updateRelatedRighes boolean
     * @return boolean
     */
    public synchronized boolean updateMovimentoRistoById(MovimentoRisto movimentoRisto, boolean updateRelatedRighes) {
        // Saves the row's editable fields by _id and returns true when a row was updated. The old
        // quantity is read first because the children are rescaled by new over old after the
        // update; a missing row gives 1.
        int query;
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT qty FROM tb_movimenti_risto WHERE _id = ?", String.valueOf(movimentoRisto.getId()));
            double oldQty = 1;
            if (cursor.moveToFirst()) {
                oldQty = cursor.getDouble(0);
            }
            ContentValues values = new ContentValues();
            values.put("qty", movimentoRisto.getQty());
            values.put("prezzo", movimentoRisto.getPrezzo());
            values.put("prezzo_scontato", movimentoRisto.getPrezzoScontato());
            values.put("sconto", movimentoRisto.getSconto());
            values.put("totale", movimentoRisto.getTotale());
            values.put("desc_prodotto", movimentoRisto.getDescrizioneProdotto());
            values.put("inconto", movimentoRisto.getInConto());
            values.put("id_sezione_menu", movimentoRisto.getIdSezioneMenu());
            query = getWritableDatabase().update("tb_movimenti_risto", values, "_id = " + movimentoRisto.getId(), null);
            if (updateRelatedRighes) {
                // Runs after the row itself is written, with the quantity read before the write.
                updateQtaRiferimentiMovRisto(movimentoRisto, oldQty);
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return query > 0;
    }

    /**
     * Method to change quantità righe with riferimento
     *
     * @param movimentoRisto for get id
     * @param oldQty         old qty
     * @return boolean
     */
    public synchronized boolean updateQtaRiferimentiMovRisto(MovimentoRisto movimentoRisto, double oldQty) {
        // Rescales the rows under a row after its quantity changed. Nothing happens when the
        // quantity is unchanged, for weighed products (aPeso above 0) and for ALLYCANEAT and
        // GUIDATOQTY menus. Otherwise each row whose riferimento is in listIdByRif gets qty new ×
        // (qty / old) rounded to 3 decimals and totale prezzo_scontato × that qty rounded to 2:
        // parent 2 to 3 turns a child of qty 4 at 1.50 into 6 and 9.00.
        Cursor cursor = null;
        try {
            if (Double.compare(movimentoRisto.getQty(), oldQty) == 0)
                return true;
            Prodotto current = getProductById(movimentoRisto.getIdProdotto());
            if (current != null && (current.getaPeso() > 0 || current.getMenu() == MenuType.ALLYCANEAT.ordinal() || current.getMenu() == MenuType.GUIDATOQTY.ordinal())) {
                //se è un prodotto a peso oppure un menù a prezzo blocco non faccio nessuna azione
                return true;
            }
            String select = "SELECT _id,qty,id_prodotto,tipo,prezzo_scontato,id_listino,id_sezione_menu FROM tb_movimenti_risto WHERE riferimento IN ("
                    + MovimentiRistoTable.listIdByRif(movimentoRisto.getId()) + ") ";
            cursor = rawQuery(select);
            // One ContentValues is reused; both keys are overwritten for each row.
            ContentValues values = new ContentValues();
            while (cursor.moveToNext()) {
                double qty = cursor.getDouble(cursor.getColumnIndexOrThrow("qty"));
                double newQty = Precision.round(((movimentoRisto.getQty() * (qty / oldQty))), 3, BigDecimal.ROUND_HALF_UP);
                values.put("qty", newQty);
                values.put("totale", Precision.round((cursor.getDouble(cursor.getColumnIndexOrThrow("prezzo_scontato")) * newQty), 2, BigDecimal.ROUND_HALF_UP));
                getWritableDatabase().update("tb_movimenti_risto", values, "_id = " + cursor.getLong(cursor.getColumnIndexOrThrow("_id")), null);
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Check if new movimento ristorazione can be merge with other similar row
     *
     * @param movimentoRisto MovimentoRisto
     * @return long
     */
    public long checkNewMovimentoRistoRaggruppa(MovimentoRisto movimentoRisto) {
        // Looks for an existing row the new one can be merged into: same product, listino, id_iva,
        // description, discount, type, price, table, sala, bill and turn, not yet sent, with no
        // rows attached. Returns its _id, or -1.
        Cursor cursor = null;
        String select;
        int stampato = 0;
        // Rows of type "O" must already be printed to match; any other type must be unprinted.
        if (movimentoRisto.getTipo().equals("O")) {
            stampato = 1;
        }
        try {
            // Numbers are concatenated; a double goes in through Java's decimal text with a dot,
            // e.g. 2.5, which SQLite reads as a number. Only the description, free text, is bound.
            select = "SELECT _id as idRisto FROM tb_movimenti_risto WHERE " +
                    "id_prodotto = " + movimentoRisto.getIdProdotto() + " AND " +
                    "id_listino = " + movimentoRisto.getIdListino() + " AND " +
                    "id_iva = " + movimentoRisto.getIdIva() + " AND " +
                    "desc_prodotto = ? AND " +
                    "sconto = " + movimentoRisto.getSconto() + " AND " +
                    "tipo = '" + movimentoRisto.getTipo() + "' AND " +
                    "prezzo = " + movimentoRisto.getPrezzo() + " AND " +
                    "id_tavolo = " + movimentoRisto.getIdTavolo() + " AND " +
                    "id_sala = " + movimentoRisto.getIdSala() + " AND " +
                    "nconto = " + movimentoRisto.getnConto() + " AND " +
                    "turno = " + movimentoRisto.getnTurno() + " AND " +
                    "trasmesso = 0 AND " +
                    "stampato = " + stampato + " AND " +
                    //Controllo se la riga non ha righe riferimento attaccate tipo varianti / ingredienti
                    "0 = (SELECT count(*) FROM tb_movimenti_risto WHERE riferimento = idRisto)";
            cursor = rawQuery(select, movimentoRisto.getDescrizioneProdotto());
            while (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Splits qtyDest off a row into a new row; qtyDest must lie strictly between 0 and the current
     * quantity, else -1. The source object is set to qtyDest and copied with the rows under it
     * scaled by qtyDest / qtyOld; the stored source is then re-read and reduced by qtyDest. Qty 5
     * split by 2: the copy gets 2 and a child of 10 becomes 4; the source becomes 3 and its child
     * 6. Returns the copy's id.
     */
    public synchronized long copyMovRistoAndRemoveqta(long idMovimentoRistoSoucers, double qtyDest) {
        //prendo il movimento ristorazione
        MovimentoRisto movimentoRistoGiven = getMovimentoRistoById(idMovimentoRistoSoucers);
        double qtyOld = movimentoRistoGiven.getQty();
        if (qtyDest >= qtyOld || qtyDest <= 0) {
            return -1;
        }
        movimentoRistoGiven.updateQty(qtyDest);
        long idTavolo = copyMovRistoAndRemoveqta(movimentoRistoGiven, qtyOld, qtyDest);
        if (idTavolo > 0) {
            // Re-read because the copy step changed the object's id to the copy's, so the object
            // no longer describes the source.
            movimentoRistoGiven = getMovimentoRistoById(idMovimentoRistoSoucers);
            double qtyNewOld = (movimentoRistoGiven.getQty() - qtyDest);
            movimentoRistoGiven.updateQty(qtyNewOld);
            // true makes updateMovimentoRistoById rescale the source's children by new over old,
            // 3/5 in the example.
            if (!updateMovimentoRistoById(movimentoRistoGiven, true)) {
                return -1;
            }
        }
        return idTavolo;
    }

    /**
     * Aggiorno il turno a tutti i movimenti
     *
     * @param movimentoRisto MovimentoRisto
     * @return boolean
     */
    public synchronized boolean updateTurnoMovimentoRisto(MovimentoRisto movimentoRisto) {
        // Moves the rows under it too.
        return updateTurnoMovimentoRisto(movimentoRisto, true);
    }

    /**
     * Aggiorna il turno di un movimento
     *
     * @param movimentoRisto MovimentoRisto movimento
     * @param withRiferimenti boolean
     * @return boolean
     */
    public synchronized boolean updateTurnoMovimentoRisto(MovimentoRisto movimentoRisto, boolean withRiferimenti) {
        // Sets the turn of a row: with withRiferimenti the rows whose ifnull(riferimento,_id) is
        // in the listIdByRif list move too, without it only the row itself. An MR row always moves
        // with its group, whatever withRiferimenti says. True when at least one row changed.
        try {
            ContentValues values = new ContentValues();
            values.put("turno", movimentoRisto.getnTurno());
            String whereTurno = "ifnull(riferimento,_id) in (" + MovimentiRistoTable.listIdByRif(movimentoRisto.getId()) + ")";
            if (!withRiferimenti) {
                whereTurno = "_id=" + movimentoRisto.getId();
            }
            if (movimentoRisto.getTipo().equalsIgnoreCase("MR")) {
                //Update dei turni dal menù
                whereTurno = "ifnull(riferimento,_id) in (" + MovimentiRistoTable.listIdByRif(movimentoRisto.getId()) + ")";
                return getWritableDatabase().update("tb_movimenti_risto", values, whereTurno, null) > 0;

            }
            return getWritableDatabase().update("tb_movimenti_risto", values, whereTurno, null) > 0;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized int getCurrentTurnoByTavoloAndSalaAndNConto(Tavolo tavolo) {
        // Uses the table's current bill.
        return getCurrentTurnoByTavoloAndSalaAndNConto(tavolo.getId(), tavolo.getCurrentConto().getConto());
    }

    /**
     * Ritorno l'ultimo turno del tavolo
     *
     * @param nTavolo int id tavolo
     * @param nConto  int id conto
     * @return int
     */
    public int getCurrentTurnoByTavoloAndSalaAndNConto(int nTavolo, int nConto) {
        // Current turn of a table's bill, the highest stored in tb_avanza_turni_tavoli. With no
        // stored row the turn is 1, or 0 when the bill has turn-0 rows and the configuration's
        // isTurnoComanda is on, and that value is stored for the bill. The sala is not part of
        // this lookup. Errors give 1.
        Cursor cursor = null;
        int nTurno = 1;
        try {
            cursor = rawQuery("SELECT turno FROM tb_avanza_turni_tavoli WHERE id_tavolo = ? AND nconto = ? ORDER BY turno DESC LIMIT 1", nTavolo, nConto);
            Tavolo tavolo = getTavoloById(nTavolo);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    nTurno = cursor.getInt(0);
                }
            } else {
                if (haveTurno0(tavolo, nConto) && WyNoteApp.getCf(mContext).isTurnoComanda()) {
                    nTurno = 0;
                }
                // updateAvanzaTurnoByTavoloAndNConto reads the bill number from
                // tavolo.getCurrentConto(), and updateConto(nConto) is called on the Tavolo just
                // before it.
                tavolo.updateConto(nConto);
                updateAvanzaTurnoByTavoloAndNConto(tavolo, nTurno);
            }
        } catch (Exception e) {
            DBHelper.getInstance(mContext).manageError(e);
            return 1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nTurno;
    }

    /**
     * Insert nuovo movimento ristorazione
     *
     * @param movimentoRisto MovimentoRisto
     * @return id movimento
     */
    public synchronized long newMovimentoRisto(MovimentoRisto movimentoRisto) {
        // Stores the row built by MovimentiRistoTable.cv and puts the new id in the object;
        // SQLiteDatabase.insert returns -1 on failure, so the object's id then becomes -1.
        try {
            ContentValues values = MovimentiRistoTable.cv(movimentoRisto);
            movimentoRisto.setId(getWritableDatabase().insert("tb_movimenti_risto", null, values));
            return movimentoRisto.getId();
        } catch (Exception e) {
            manageError(e);
        }
        return -1;
    }

    /**
     * Insert nuovo movimento ristorazione; with checkStato, once it is stored, the state of its
     * table is worked out again (MenuCommentiVariantiDialog passes true for the menu header)
     *
     * @param movimentoRisto MovimentoRisto
     * @param checkStato     boolean
     * @return id movimento
     */
    public synchronized long newMovimentoRisto(MovimentoRisto movimentoRisto, boolean checkStato) {
        long id = newMovimentoRisto(movimentoRisto);
        // The state check runs only after a successful insert; a missing table skips it.
        if (checkStato && id > 0) {
            Tavolo tavolo = getTavoloById(movimentoRisto.getIdTavolo());
            if (tavolo != null)
                checkStatoTavolo(tavolo);
        }
        return id;
    }

    /**
     * Copies a row and, recursively, every row under it. The direct children are read with the
     * source id before the object's id is set to 0 and the copy inserted; each child is loaded,
     * scaled by qtyDestination / qtyOld rounded to 3 decimals, pointed at the copy and copied the
     * same way. The ratio always uses the top row's quantities, so every level keeps the same
     * share. Returns the copy's id, or -1 on error.
     */
    private synchronized long copyMovRistoAndRemoveqta(MovimentoRisto movDest, double qtyOld, double qtyDestination) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_movimenti_risto WHERE riferimento = ?", movDest.getId());
            movDest.setId(0);
            newMovimentoRisto(movDest);
            while (cursor.moveToNext()) {
                MovimentoRisto movimentoRisto = getMovimentoRistoById(cursor.getLong(0));
                movimentoRisto.updateQty(Precision.round(((movimentoRisto.getQty() / qtyOld) * qtyDestination), 3, BigDecimal.ROUND_HALF_UP));
                movimentoRisto.setRiferimento(movDest.getId());
                copyMovRistoAndRemoveqta(movimentoRisto, qtyOld, qtyDestination);
            }
            return movDest.getId();
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Prendo il numero di coperti aperti da un tavolo e sala specifica
     *
     * @param tavolo Tavolo
     * @return int
     */
    public int getCopertiFromTavoloAndSala(Tavolo tavolo) {
        // Uses the table's current bill number.
        return getCopertiFromTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentNumConto());
    }

    /**
     * Prendo il numero di coperti aperti da un tavolo e sala specifica
     *
     * @param nTavolo int
     * @param nSala   int
     * @param nConto  int
     * @return int
     */
    public int getCopertiFromTavoloAndSala(int nTavolo, int nSala, int nConto) {
        Cursor cursor = null;
        try {
            // Sum of qty over type "O" rows, for one bill when nConto is above 0 or all bills
            // otherwise.
            cursor = rawQuery((nConto > 0
                    ? "SELECT SUM(qty) FROM tb_movimenti_risto WHERE tipo = ? AND id_tavolo= ? AND id_sala = ? AND nconto = " + nConto
                    : "SELECT SUM(qty) FROM tb_movimenti_risto WHERE tipo = ? AND id_tavolo= ? AND id_sala = ?"), "O", nTavolo, nSala);
            while (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Metodo per calcolare il totale di quello prodotto
     *
     * @param nTavolo    int
     * @param nSala      int
     * @param nConto     int
     * @param idProdotto long
     * @return double
     */
    public double getTotaleQtyProductByTavolo(int nTavolo, int nSala, int nConto, long idProdotto) {
        Cursor cursor = null;
        double totale = 0;
        try {
            // Quantity of one product in one bill not yet sent, over the listed row types, rounded
            // to 3 decimals.
            cursor = rawQuery("SELECT SUM (qty) FROM tb_movimenti_risto WHERE id_prodotto = " + idProdotto
                    + " AND id_tavolo=" + nTavolo + " AND id_sala=" + nSala + " AND nconto = " + nConto
                    + " AND tipo IN ('ME','MR','VE','P','PR','RE','GVF','PVF') AND trasmesso = 0", null);
            if (cursor.moveToNext()) {
                totale = Precision.round(cursor.getDouble(0), 3, 0);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totale;
    }

    /**
     * Method to calculate totale tavolo by sala
     *
     * @param tavolo Tavolo
     * @return totale tavolo
     */
    public double getTotaleTavolo(Tavolo tavolo) {
        // conto 0 sums every bill.
        return getTotaleTavolo(tavolo, 0);
    }

    /**
     * Method to calculate totale conto by tavolo
     *
     * @param tavolo Tavolo
     * @param conto  int
     * @return totale conto tavolo
     */
    public double getTotaleTavolo(Tavolo tavolo, int conto) {
        return getTotaleTavolo(tavolo.getId(), tavolo.getIdSala(), conto);
    }

    /**
     * Method to calculate totale tavolo by
     *
     * @param nTavolo int tavolo
     * @param nSala   sala
     * @param nConto  int conto -- optional
     * @return totale
     */
    public double getTotaleTavolo(int nTavolo, int nSala, int nConto) {
        Cursor cursor = null;
        try {
            // Sum of totale over every row of the table and sala, or of one bill when nConto is
            // above 0, rounded half-up to 2 decimals; 0 on error.
            String where = (nConto > 0
                    ? "SELECT SUM(totale) FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ? AND nconto=" + nConto
                    : "SELECT SUM(totale) FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ?");
            cursor = rawQuery(where, nTavolo, nSala);
            while (cursor.moveToFirst()) {
                return Precision.round(cursor.getDouble(0), 2, BigDecimal.ROUND_HALF_UP);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public synchronized boolean resyncSale(JSONArray salaposJsonArray) {
        try {
            // Bulk-load pattern shared by the resync methods: return false at once when the
            // database lock is held, bind each JSON object into one compiled insert through the
            // table helper inside a single transaction, then close the database. An exception from
            // any element skips setTransactionSuccessful, so endTransaction rolls back every
            // insert of the batch and false is returned.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(SaleTable.insertScript());
                for (int i = 0; i < salaposJsonArray.length(); i++) {
                    JSONObject jsonObject = salaposJsonArray.getJSONObject(i);
                    SaleTable.compileStatement(statement, jsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // After closing, the next getReadableDatabase or getWritableDatabase call reopens the
            // file.
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    public synchronized boolean resyncConfPos(JSONArray jsonArray) {
        try {
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            // Only rows with local_conf = 0 are removed before the load, so rows with any other
            // local_conf value survive it; this delete runs before the transaction starts.
            getWritableDatabase().delete("tb_conf_pos", "_id > 0 AND local_conf = 0", null);
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(ConfPosTable.insertScript());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject posJsonObject = jsonArray.getJSONObject(i);
                    ConfPosTable.compileStatement(statement, posJsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    public synchronized boolean resyncCamerieri(JSONArray camerieriJSONArray) {
        try {
            // Same pattern for waiters, bound through CamerieriTable.compileStatment.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(CamerieriTable.insertScript());
                for (int i = 0; i < camerieriJSONArray.length(); i++) {
                    JSONObject jsonObject = camerieriJSONArray.getJSONObject(i);
                    CamerieriTable.compileStatment(statement, jsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * For each table object, its turn rows are deleted by the JSON "Id", then the table, its
     * "AvanzamentoTurno" rows and its optional "Conti" rows are inserted. A missing
     * "AvanzamentoTurno" array throws and rolls back the whole batch, while a missing "Conti" is
     * treated as empty.
     */
    public synchronized boolean resyncTavoli(JSONArray jsonTavoli) {
        try {
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statementTavoli = database.compileStatement(TavoliTable.insertScript());
                SQLiteStatement statementAvanzaTavoli = database.compileStatement(AvanzaTurniTavoliTable.insertScript());
                SQLiteStatement statementContiTavoli = database.compileStatement(TavoloContoAssociatoTable.insertScript());
                for (int i = 0; i < jsonTavoli.length(); i++) {
                    JSONObject tavoloJsonObject = jsonTavoli.getJSONObject(i);
                    // getWritableDatabase returns the same open database, so this delete runs
                    // inside the transaction and is rolled back with the rest.
                    getWritableDatabase().delete("tb_avanza_turni_tavoli", "id_tavolo = " + tavoloJsonObject.getLong("Id"), null);
                    TavoliTable.compileStatement(statementTavoli, tavoloJsonObject);
                    statementTavoli.execute();

                    JSONArray jsonArrayContiTavoli;

                    if (tavoloJsonObject.has("Conti")) {
                        jsonArrayContiTavoli = tavoloJsonObject.getJSONArray("Conti");
                    } else {
                        jsonArrayContiTavoli = new JSONArray();
                    }
                    JSONArray jsonArrayAvazamentiTavoli = tavoloJsonObject.getJSONArray("AvanzamentoTurno");
                    for (int j = 0; j < jsonArrayAvazamentiTavoli.length(); j++) {
                        AvanzaTurniTavoliTable.compileStatement(statementAvanzaTavoli, jsonArrayAvazamentiTavoli.getJSONObject(j));
                        statementAvanzaTavoli.execute();
                    }
                    for (int j = 0; j < jsonArrayContiTavoli.length(); j++) {
                        TavoloContoAssociatoTable.compileStatement(statementContiTavoli, jsonArrayContiTavoli.getJSONObject(j));
                        statementContiTavoli.execute();
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    public synchronized void resyncAvanzamentoTurni(Tavolo tavolo, JSONArray jsonAvanzamentoTurni) {
        try {
            // Replaces a table's turn rows with the given ones; the delete runs before the
            // transaction, and a held lock returns without any change.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return;
            }
            getWritableDatabase().delete("tb_avanza_turni_tavoli", "id_tavolo=" + tavolo.getId(), null);
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(AvanzaTurniTavoliTable.insertScript());
                for (int i = 0; i < jsonAvanzamentoTurni.length(); i++) {
                    JSONObject jsonObject = jsonAvanzamentoTurni.getJSONObject(i);
                    AvanzaTurniTavoliTable.compileStatement(statement, jsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Metodo che mi prende tutti i prodotti dal JSON restituito dal Server.
     *
     * @param mJsonArray is a JSONArray
     * @return boolean
     */
    public synchronized boolean resyncProdotti(JSONArray mJsonArray) {
        try {
            // Same pattern for products; nothing is deleted first.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(ProductsTable.insertScript());
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject jsonObject = mJsonArray.getJSONObject(i);
                    ProductsTable.compileStatement(statement, jsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Metodo che mi prende tutti i commenti dal JSON restituito dal Server.
     *
     * @param mJsonArray is a JSONArray
     * @return boolean
     */
    public synchronized boolean resyncCommenti(JSONArray mJsonArray) {
        try {
            // Same pattern for catalog comments.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement hasTable = database.compileStatement(CommentiTable.insertScript());
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject jsonObject = mJsonArray.getJSONObject(i);
                    CommentiTable.compileStatement(hasTable, jsonObject);
                    hasTable.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Metodo che mi prende tutte le varianti dal JSON restituito dal Server.
     *
     * @param mJsonArray is a JSONArray
     * @return boolean
     */
    public synchronized boolean resyncVarianti(JSONArray mJsonArray) {
        try {
            // Same pattern for catalog variants.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(VariantiTable.insertScript());
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject jsonObject = mJsonArray.getJSONObject(i);
                    VariantiTable.compileStatement(statement, jsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Metodo che mi prende tutte le varianti dei prodotti dal JSON restituito dal Server.
     *
     * @param mJsonArray is a JSONArray
     * @return boolean
     */
    public synchronized boolean resyncVariantiProdotti(JSONArray mJsonArray) {
        try {
            // Same pattern for product-variant links, which hasVarianti reads.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement hasTable = database.compileStatement(VariantiProdottiTable.insertScript());
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject jsonObject = mJsonArray.getJSONObject(i);
                    VariantiProdottiTable.compileStatement(hasTable, jsonObject);
                    hasTable.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Metodo che mi prende tutti le categorie dal JSON restituito dal Server.
     *
     * @param jsonArray is a JSONArray
     * @return boolean
     */
    public synchronized boolean resyncCategorie(JSONArray jsonArray) {
        try {
            // Same pattern for categories, bound through CategorieTable.compileStatment.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(CategorieTable.insertScript());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CategorieTable.compileStatment(statement, jsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Metodo che mi prende tutti prezzi listini dal JSON restituito dal Server.
     *
     * @param jsonArray is a JSONArray
     * @return boolean
     */
    public synchronized boolean resyncPrezziListino(JSONArray jsonArray) {
        try {
            // Same pattern for listino prices.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(PriceTable.insertScript());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PriceTable.compileStatement(statement, jsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Method to store comande
     *
     * @param jsonArray json array server
     */
    public synchronized boolean resyncStpComande(JSONArray jsonArray) {
        boolean result = false;
        try {
            // Same pattern for print orders; result turns true only after the database is closed.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statements = database.compileStatement(StpComandeTable.insertScript());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    StpComandeTable.compileStatement(statements, jsonObject);
                    statements.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
            result = true;
        } catch (Exception e) {
            manageError(e);
        }
        return result;
    }

    /**
     * Metodo che mi prende tutti i listini dal JSON restituito dal Server.
     *
     * @param mJsonArray is a JSONArray
     * @return boolean
     */
    public synchronized boolean resyncListini(JSONArray mJsonArray) {
        try {
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            // Every listino is deleted before the load; this delete runs before the transaction
            // starts.
            getWritableDatabase().delete("tb_listini", "_id > 0", null);
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement hasTable = database.compileStatement(ListiniTable.insertScript());
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject jsonObject = mJsonArray.getJSONObject(i);
                    ListiniTable.compileStatement(hasTable, jsonObject);
                    hasTable.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Metodo che mi prende tutte le intestazioni dal JSON restituito dal Server.
     *
     * @param mJsonArray is a JSONArray
     * @return boolean
     */
    public synchronized boolean resyncIntestazione(JSONArray mJsonArray) {
        try {
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            // Every header row is deleted before the load, outside the transaction.
            getWritableDatabase().delete("tb_intestazione", "_id > 0", null);
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(IntestazioneTable.insertScript());
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject jsonObject = mJsonArray.getJSONObject(i);
                    IntestazioneTable.compileStatement(statement, jsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Metodo che mi prende la configurazione dal JSON restituito dal Server.
     *
     * @param jsonObject is a JSONObject
     * @return boolean
     */
    public synchronized boolean resyncConfiguration(JSONObject jsonObject) {
        // Replaces the single configuration row. The finally calls the application's resetCf on
        // every path, including the early return when the lock is held.
        boolean result = false;
        try {
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            getWritableDatabase().delete("tb_configurations", "_id > 0", null);
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(ConfigurationTable.insertScript());
                ConfigurationTable.compileStatement(statement, jsonObject);
                statement.execute();
                statement.clearBindings();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
            result = true;
        } catch (Exception e) {
            manageError(e);
        } finally {
            WyNoteApp.resetCf(mContext);
        }
        return result;
    }

    /**
     * Metodo che mi rende le forme di pagamento.
     *
     * @param jsonArray is a JSONArray
     * @return boolean
     */
    public synchronized boolean resyncFormePagamento(JSONArray jsonArray) {
        try {
            // Same pattern for stored payment methods.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(FormePagamentoTable.insertScript());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FormePagamentoTable.compileStatement(statement, jsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Metodo che mi rende le parti dei menù dal JSON restituito dal Server.
     *
     * @param jsonArray is a JSONArray
     * @return boolean
     */
    public synchronized boolean resyncSezioniMenu(JSONArray jsonArray) {
        try {
            // Same pattern for menu sections.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(SezioniMenuTable.insertScript());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SezioniMenuTable.compileStatement(statement, jsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    public synchronized boolean resyncScorte(JSONArray jsonArray) {
        try {
            // Same pattern for stock rows.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(ScorteTable.insertScript());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ScorteTable.compileStatement(statement, jsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Metodo che mi rende la pianificazione dei listini dal JSON restituito dal Server.
     *
     * @param jsonArray is a JSONArray
     * @return boolean
     */
    public synchronized boolean resyncPianificazioneListini(JSONArray jsonArray) {
        try {
            // Same pattern for listino schedules.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(PianificazioneListiniTable.insertScript());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PianificazioneListiniTable.compileStatement(statement, jsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Metodo che mi rende i prodotti delle sezioni dei menù dal JSON restituito dal Server.
     *
     * @param jsonArray is a JSONArray
     * @return boolean
     */
    public synchronized boolean resyncSezioniMenuProdotti(JSONArray jsonArray) {
        try {
            // Same pattern for the product links of menu sections.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(SezioneProdottiMenuTable.insertScript());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SezioneProdottiMenuTable.compileStatement(statement, jsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Metodo che mi prende tutti i parametri cassieri dal JSON restituito dal Server.
     *
     * @param jsonArray is a JSONArray
     * @return boolean
     */
    public synchronized boolean resyncParametriCassieri(JSONArray jsonArray) {
        boolean result = false;
        try {
            // Same pattern for cashier parameters; result turns true only after the database is
            // closed.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement statement = database.compileStatement(ParametriCassieriTable.insertScript());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ParametriCassieriTable.compileStatement(statement, jsonObject);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
            result = true;
        } catch (Exception e) {
            manageError(e);
        }
        return result;
    }

    /**
     * Method to store movimenti remoti
     *
     * @param jsonArray json array server
     */
    public synchronized boolean resyncMovimentiRemoti(JSONArray jsonArray) {
        // Replaces sent rows with the server's: rows with trasmesso = 1 are deleted, so rows still
        // waiting to be sent survive, then the JSON tree is inserted in one transaction starting
        // from parent id 0. The database is opened before the try, so a failure to open throws to
        // the caller.
        boolean result = false;
        SQLiteDatabase database = getWritableDatabase();
        try {
            if (database.isDbLockedByCurrentThread() || database.isDbLockedByOtherThreads()) {
                return false;
            }
            //clean old movimenti
            database.delete("tb_movimenti_risto", "_id > 0 AND trasmesso = 1", null);
            String baseInsertScript = MovimentiRistoTable.insertScript();
            database.beginTransaction();
            try {
                SQLiteStatement parentStatemet = database.compileStatement(baseInsertScript);

                syncMovimentiRemoti(parentStatemet, jsonArray, 0);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
            result = true;
        } catch (Exception e) {
            manageError(e);
        }
        return result;
    }

    /**
     * Inserts each JSON row under idParent, then its "movimenti" children under the new row's
     * local id; executeInsert gives -1 on failure, which skips that row's children. For row A with
     * children B and C, A goes in under 0 and, if it gets id 40, B and C go in under 40.
     * clearBindings stops one row's values from carrying over to the next.
     */
    private void syncMovimentiRemoti(SQLiteStatement parentStatemet, JSONArray arrayMov, long idParent) throws JSONException {
        JSONObject jsonObject;
        long remote_id;
        for (int i = 0; i < arrayMov.length(); i++) {
            jsonObject = arrayMov.getJSONObject(i);
            //insert movimento padre
            MovimentiRistoTable.compileStatement(parentStatemet, jsonObject, idParent);
            remote_id = parentStatemet.executeInsert();
            parentStatemet.clearBindings();
            if (remote_id > 0 && jsonObject.has("movimenti") && jsonObject.getJSONArray("movimenti").length() > 0) {
                syncMovimentiRemoti(parentStatemet, jsonObject.getJSONArray("movimenti"), remote_id);
            }
        }
    }

    /**
     * Metodo che mi prende tutti prodotti menu dal JSON restituito dal Server.
     *
     * @param jsonArray is a JSONArray
     * @return boolean
     */
    public synchronized boolean resyncMenuProdotti(JSONArray jsonArray) {
        try {
            // Same pattern for menu-product links; the binding helper also gets the element's
            // index i.
            if (getWritableDatabase().isDbLockedByCurrentThread() || getWritableDatabase().isDbLockedByOtherThreads()) {
                return false;
            }
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                SQLiteStatement hasTable = database.compileStatement(MenuProdottiTable.insertScript());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MenuProdottiTable.compileStatement(hasTable, jsonObject, i);
                    hasTable.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Passa l'errore alla gestione errori di DBHelper.
     *
     * @param errorString exception to handle
     */
    private void manageError(Exception errorString) {
        // Caught errors in this class end in DBHelper's handler, except in
        // updateDataInsMovimentiRistoByTavoloSalaNCont, which writes to DebugLogger.
        DBHelper.getInstance(mContext).manageError(errorString);
    }

    /**
     * Called by SQLiteOpenHelper when the file is first created; the schema comes from
     * DBHelper.createDb.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        DBHelper.getInstance(mContext).createDb(db);
    }

    /**
     * Called when the stored version is below SCHEMA_VERSION; DBHelper.upgradeDb receives both
     * numbers.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DBHelper.getInstance(mContext).upgradeDb(db, oldVersion, newVersion);
    }


}
