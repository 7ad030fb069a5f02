/*
 * Creates and migrates the app's SQLite schema, and also supplies two SQL text builders. createDb
 * runs each table class's create script and then builds the indexes. upgradeDb applies ALTER,
 * CREATE, RENAME and DROP statements in blocks chosen by comparing the old version with the
 * thresholds 80, 87, 94 and 96. Every failure goes to manageError, which logs it through two
 * loggers using the Context held by the single shared instance, so schema work does not throw to
 * the caller. createAllIndex, createIndex and deleteAllIndex are index helpers shared by both
 * paths.
 */
package it.obvedor.wynote.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import it.obvedor.wynote.logger.DatabaseLogger;
import it.obvedor.wynote.utils.DebugLogger;

import java.util.Arrays;

/**
 * The constructor is private, so code outside the class obtains an instance only through
 * getInstance; the two query builders are static and need no instance.
 */
class DBHelper {
    /**
     * Context passed to DatabaseLogger by manageError; it is the one given to the first
     * getInstance call.
     */
    private final Context mContext;
    /**
     * Name of the recursive CTE built by getSelectCategorieWithProduct; its rows carry the columns
     * listed in CategorieTable.COLUMNS.
     */
    public static final String TB_CATEGORIE_PRESENT = "tb_categorie_present";

    /**
     * Created lazily on the first getInstance call and kept for the rest of the process.
     */
    private static DBHelper _instance = null;

    /**
     * The first call builds the instance with its Context. Later calls return that same instance
     * and ignore the Context they pass, so the logger keeps using the first caller's Context.
     */
    public static DBHelper getInstance(Context mContext) {
        if (_instance == null)
            _instance = new DBHelper(mContext);
        return _instance;
    }

    private DBHelper(Context _mContext) {
        mContext = _mContext;
    }

    public synchronized void createDb(SQLiteDatabase db) {
        // One try covers every statement, so if one create script fails, the scripts after it and
        // the index creation are skipped. The error is logged and not rethrown.
        try {
            db.execSQL(LicenceTable.createTableScript());
            db.execSQL(VariantiPersonalizzateTable.createTableScript());
            db.execSQL(CommentiPersonalizzatiTable.createTableScript());
            db.execSQL(ConfigurationTable.createTableScript());
            db.execSQL(VariantiProdottiTable.createTableScript());
            db.execSQL(MessaggiTable.createTableScript());
            db.execSQL(AliquoteTable.createTableScript());
            db.execSQL(ProductsTable.createTableScript());
            db.execSQL(CamerieriTable.createTableScript());
            db.execSQL(CommentiTable.createTableScript());
            db.execSQL(ListiniTable.createTableScript());
            db.execSQL(VariantiTable.createTableScript());
            db.execSQL(StpComandeTable.createTableScript());
            db.execSQL(SaleTable.createTableScript());
            db.execSQL(TavoliTable.createTableScript());
            db.execSQL(AvanzaTurniTavoliTable.createTableScript());
            db.execSQL(ActivationTable.createTableScript());
            db.execSQL(CategorieTable.createTableScript());
            db.execSQL(PriceTable.createTableScript());
            db.execSQL(MovimentiRistoTable.createTableScript());
            db.execSQL(IntestazioneTable.createTableScript());
            db.execSQL(SezioniMenuTable.createTableScript());
            db.execSQL(SezioneProdottiMenuTable.createTableScript());
            db.execSQL(MenuProdottiTable.createTableScript());
            db.execSQL(ParametriCassieriTable.createTableScript());
            db.execSQL(FormePagamentoTable.createTableScript());
            db.execSQL(TavoloContoAssociatoTable.createTableScript());
            db.execSQL(PianificazioneListiniTable.createTableScript());
            db.execSQL(ScorteTable.createTableScript());
            db.execSQL(ConfPosTable.createTableScript());
            // Indexes are built last because each index statement needs its table to exist
            // already.
            createAllIndex(db);
        } catch (Exception ex) {
            manageError(ex);
        }
    }

    public synchronized void upgradeDb(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An equal or lower new version leaves the schema untouched; only a real upgrade runs the
        // blocks below.
        if (newVersion > oldVersion) {
            DebugLogger.getInstance().write("Versione DB ", "O :" + oldVersion + " N :" + newVersion);
            // The version blocks are independent ifs, not else-ifs, so an old database runs every
            // block above its version in order. For example, old 79 to new 96 runs the <80, <87,
            // <94 and <96 blocks, while old 90 runs only the <94 and <96 blocks.
            if (oldVersion < 80) {
                // The five columns share one try, so if the first ALTER fails (for example because
                // the column already exists), the remaining four are not attempted.
                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN configurazioni INTEGER NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN svuota_tabelle INTEGER NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN varianti_personalizzate INTEGER NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN commenti_personalizzati INTEGER NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN messaggi_personalizzati INTEGER NOT NULL DEFAULT 1");
                } catch (Exception ex) {
                    manageError(ex);
                }

                // Most steps have their own try so that an error from one statement, such as
                // adding a column that is already present, is logged and the later steps still
                // run.
                try {
                    db.execSQL("ALTER TABLE tb_prodotti ADD COLUMN background_color INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }
                try {
                    db.execSQL("ALTER TABLE tb_prodotti ADD COLUMN foreground_color INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_categorie ADD COLUMN background_color INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }
                try {
                    db.execSQL("ALTER TABLE tb_categorie ADD COLUMN foreground_color INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN ristampa INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    // Runs a create script again during the upgrade; if it errors, for instance
                    // because the table is already there, the error is only logged.
                    db.execSQL(MessaggiTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }

                // This runs only when the target version is below 65, for example 60 to 64. In
                // that case tb_activation is dropped and rebuilt from its create script, which
                // loses its rows. An upgrade from 60 to 96 skips it.
                if (newVersion < 65) {
                    try {
                        db.execSQL("DROP TABLE tb_activation");
                        db.execSQL(ActivationTable.createTableScript());
                    } catch (Exception ex) {
                        manageError(ex);
                    }
                }
                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN preconto INTEGER DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }
                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN svuota_tavoli INTEGER DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }
                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN dividi_tavoli INTEGER NOT NULL DEFAULT 1");
                } catch (Exception ex) {
                    manageError(ex);
                }
                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN sposta_tavoli INTEGER NOT NULL DEFAULT 1");
                } catch (Exception ex) {
                    manageError(ex);
                }
                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN unisci_tavoli INTEGER NOT NULL DEFAULT 1");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN messaggi INTEGER NOT NULL DEFAULT 1");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    // Existing rows receive 99999, so in ascending order they come after any row
                    // given a smaller ordering value.
                    db.execSQL("ALTER TABLE tb_tavoli ADD COLUMN ordinamento INTEGER DEFAULT 99999");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_categorie ADD COLUMN ordinamento INTEGER DEFAULT 99999");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN beep INTEGER DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN text_size INTEGER DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL(ConfigurationTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN type INTEGER DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL(LicenceTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_prodotti ADD COLUMN ordinamento INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_categorie ADD COLUMN ordinamento_prodotti INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL(AvanzaTurniTavoliTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN ristampa_turni INTEGER NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN avanza_turni INTEGER NOT NULL DEFAULT 1");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    // Existing licence rows get an empty token, because NOT NULL on an added
                    // column needs a non-null default.
                    db.execSQL("ALTER TABLE tb_licence ADD COLUMN wycash_authtoken TEXT NOT NULL DEFAULT ''");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN modifica_rigo INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN show_messaggi INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_tavoli ADD COLUMN active INTEGER NOT NULL DEFAULT 1");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_sale ADD COLUMN active INTEGER NOT NULL DEFAULT 1");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN stampa_bluetooth INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL(IntestazioneTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_prodotti ADD COLUMN escludi_preconto INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN cambia_listino INTEGER NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN elimina_rigo INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL(ListiniTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_prodotti ADD COLUMN descrizione_pulsante TEXT NOT NULL DEFAULT ''");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    // In tb_configurations this column is an INTEGER, while the column of the same
                    // name added to tb_prodotti above is TEXT.
                    db.execSQL("ALTER TABLE tb_configurations ADD COLUMN descrizione_pulsante INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_configurations ADD COLUMN visualizza_preferiti INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_prodotti ADD COLUMN preferito INTEGER NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE tb_prodotti ADD COLUMN ordinamento_preferito INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN salta_coperto INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL(SezioniMenuTable.createTableScript());
                    db.execSQL(SezioneProdottiMenuTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL(MenuProdottiTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN id_sezione_menu INTEGER NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN extra_menu INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_prodotti ADD COLUMN tipo_menu INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN visualizza_menu INTEGER NOT NULL DEFAULT 1");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN varianti_imp_zero INTEGER NOT NULL DEFAULT 1");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN invia_senza_stampare INTEGER NOT NULL DEFAULT 1");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN stampa_fiscale INTEGER NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN id_cassiere_associato INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL(ParametriCassieriTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL(FormePagamentoTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }

                // Only databases older than 64 rebuild tb_tavoli. Within the enclosing <80 block,
                // old versions 64 to 79 keep their existing table.
                if (oldVersion < 64) {
                    try {
                        // The rename has its own inner try, so if it fails, the create script
                        // below is still attempted.
                        try {
                            db.execSQL("ALTER TABLE tb_tavoli RENAME TO tmp_tb_tavoli");
                        } catch (Exception ex) {
                            manageError(ex);
                        }
                        // The new tb_tavoli is built from the current script; the previous rows
                        // stay in tmp_tb_tavoli.
                        db.execSQL(TavoliTable.createTableScript());
                    } catch (Exception ex) {
                        manageError(ex);
                    }
                }

                try {
                    db.execSQL(TavoloContoAssociatoTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_configurations ADD COLUMN stampa_importo_zero INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_configurations ADD COLUMN raggruppa_movimenti INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_prodotti ADD COLUMN turno_immediato INTEGER NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE tb_prodotti ADD COLUMN check_chiusura INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    // Existing configuration rows receive this literal text as their value.
                    db.execSQL("ALTER TABLE tb_configurations ADD COLUMN desc_uscita_immediata TEXT NOT NULL DEFAULT 'USCITA IMMEDIATA'");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_configurations ADD COLUMN stampa_comanda_turni INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                // Unlike the other steps, errors from these two ALTERs are swallowed without being
                // logged.
                try {
                    db.execSQL("ALTER TABLE tb_sezioni_menu ADD COLUMN ordiamento_prodotti INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ignore) {
                }

                try {
                    db.execSQL("ALTER TABLE tb_sezioni_prodotti_menu ADD COLUMN ordimaneto INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ignore) {
                }
                try {
                    db.execSQL(PianificazioneListiniTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL(ScorteTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN visualizza_scorte INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }
                try {
                    db.execSQL("ALTER TABLE tb_configurations ADD COLUMN gest_frazionamento_arrondamento INTEGER NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE tb_configurations ADD COLUMN gest_frazionamento_varianti INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_prodotti ADD COLUMN listino_conf_frazionamento INTEGER NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE tb_prodotti ADD COLUMN conf_prezzo_frazionamento INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    // Existing waiter rows receive 2, unlike the 0 or 1 defaults used for the
                    // other flags.
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN stampa_annulla_comanda INTEGER NOT NULL DEFAULT 2");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN modifica_mov_trasmesso INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_categorie ADD COLUMN id_padre INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN show_coperti INTEGER NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN show_totale INTEGER NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN show_ult_op INTEGER NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN show_turni INTEGER NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN show_timer INTEGER NOT NULL DEFAULT 1");
                } catch (Exception ex) {
                    manageError(ex);
                }
            }

            // Applies to any database below 87, including those that just ran the <80 block.
            if (oldVersion < 87) {
                try {
                    db.execSQL("ALTER TABLE tb_camerieri ADD COLUMN use_pos_cf INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }
                try {
                    db.execSQL(ConfPosTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }
                // The rename must come first, because the new table reuses the name
                // tb_movimenti_risto. These four steps share one try, so a failed rename (for
                // example if tmp_tb_movimenti_risto already exists) skips the create, index and
                // update steps.
                try {
                    db.execSQL("ALTER TABLE tb_movimenti_risto RENAME TO tmp_tb_movimenti_risto");
                    db.execSQL(MovimentiRistoTable.createTableScript());
                    String[] sql1 = MovimentiRistoTable.createIndex();
                    createIndex(db, sql1);
                    // Runs only after the new table and its indexes exist; it executes
                    // MovimentiRistoTable's update script.
                    db.execSQL(MovimentiRistoTable.updateTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }
                try {
                    db.execSQL("ALTER TABLE tb_prodotti ADD COLUMN show_as_button INTEGER NOT NULL DEFAULT 1");
                } catch (Exception ex) {
                    manageError(ex);
                }
                // Drops every index in the database and rebuilds the full set, so index
                // definitions match the current table classes after the rebuild above.
                deleteAllIndex(db);
                createAllIndex(db);
                try {
                    db.execSQL("ALTER TABLE tb_configurations ADD COLUMN show_auto_varianti INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }
            }

            // Applies to databases below 94. Here tb_conf_pos is dropped and recreated, so its
            // rows are lost even if the <87 block created it moments earlier.
            if (oldVersion < 94) {
                try {
                    // There is no IF EXISTS, so the drop fails when the table is absent; the
                    // failure is logged and the create step below still runs.
                    db.execSQL("DROP TABLE tb_conf_pos");
                } catch (Exception ex) {
                    manageError(ex);
                }

                try {
                    db.execSQL(ConfPosTable.createTableScript());
                } catch (Exception ex) {
                    manageError(ex);
                }
                try {
                    db.execSQL("ALTER TABLE tb_configurations ADD COLUMN piva TEXT NOT NULL DEFAULT '-'");
                } catch (Exception ex) {
                    manageError(ex);
                }
                // Each index helper is wrapped separately, so a failure while dropping does not
                // prevent the indexes from being rebuilt.
                try {
                    deleteAllIndex(db);
                } catch (Exception ex) {
                    manageError(ex);
                }
                try {
                    createAllIndex(db);
                } catch (Exception ex) {
                    manageError(ex);
                }
            }

            if (oldVersion < 96) {
                try {
                    db.execSQL("ALTER TABLE tb_prodotti ADD COLUMN tipo_codici_bilancia INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }
                // The five tb_conf_pos columns share one try, so if the ip column already exists,
                // porta, copie, configurazione_aggiuntive and local_conf are not added either.
                try {
                    db.execSQL("ALTER TABLE tb_conf_pos ADD COLUMN ip TEXT NOT NULL DEFAULT ''");

                    db.execSQL("ALTER TABLE tb_conf_pos ADD COLUMN porta INTEGER NOT NULL DEFAULT 0");

                    db.execSQL("ALTER TABLE tb_conf_pos ADD COLUMN copie INTEGER NOT NULL DEFAULT 0");

                    // Existing rows default to the text of an empty JSON object.
                    db.execSQL("ALTER TABLE tb_conf_pos ADD COLUMN configurazione_aggiuntive TEXT NOT NULL DEFAULT '{}'");

                    db.execSQL("ALTER TABLE tb_conf_pos ADD COLUMN local_conf INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ex) {
                    manageError(ex);
                }
            }
        }
    }

    /**
     * Each table's list goes through its own createIndex call, so an error in one table's list
     * stops only that table's remaining indexes and the next table still runs.
     */
    private synchronized void createAllIndex(SQLiteDatabase db) {
        createIndex(db, TavoliTable.createIndex());
        createIndex(db, TavoloContoAssociatoTable.createIndex());
        createIndex(db, VariantiTable.createIndex());
        createIndex(db, VariantiPersonalizzateTable.createIndex());
        createIndex(db, VariantiProdottiTable.createIndex());
        createIndex(db, AvanzaTurniTavoliTable.createIndex());
        createIndex(db, CamerieriTable.createIndex());
        createIndex(db, ListiniTable.createIndex());
        createIndex(db, PriceTable.createIndex());
        createIndex(db, PianificazioneListiniTable.createIndex());
        createIndex(db, ProductsTable.createIndex());
        createIndex(db, MenuProdottiTable.createIndex());
        createIndex(db, SezioniMenuTable.createIndex());
        createIndex(db, SezioneProdottiMenuTable.createIndex());
        createIndex(db, ScorteTable.createIndex());
        createIndex(db, CategorieTable.createIndex());
        createIndex(db, SaleTable.createIndex());
        createIndex(db, MovimentiRistoTable.createIndex());
    }

    // Recursive query: categories holding products, together with all their parent categories
    public static StringBuilder getSelectCategorieWithProduct(boolean isShowMenu) {
        // The order of this array fixes the CTE's column list and both SELECT lists. It must
        // include id_padre, ordinamento and descrizione, because the recursion, the final filter
        // and the sort refer to them.
        final String[] full_columns = CategorieTable.COLUMNS;
        final String table_tmp = DBHelper.TB_CATEGORIE_PRESENT;
        // The anchor takes the categories that own at least one product; when isShowMenu is false,
        // only products with tipo_menu = 0 count. The recursive step then adds each found
        // category's parent, walking up the id_padre chain, so the chain must not loop back on
        // itself. DISTINCT removes rows that UNION ALL repeats. For example, if a product is in
        // category 7, whose parent is 3, whose id_padre is 0, then binding 0 returns category 3
        // and binding 3 returns 7. Results are sorted by ordinamento, then descrizione.
        return new StringBuilder("WITH RECURSIVE ")
                .append(table_tmp)
                .append(" (").append(TextUtils.join(",", full_columns)).append(") AS ")
                .append("(SELECT e.").append(TextUtils.join(",e.", full_columns))
                .append(" FROM tb_categorie e WHERE e._id IN ")
                .append("(SELECT DISTINCT tb_prodotti.id_categoria FROM tb_prodotti")
                .append(isShowMenu ? "" : " WHERE tipo_menu = 0 ").append(")")
                .append(" UNION ALL ")
                .append("SELECT e.").append(TextUtils.join(",e.", full_columns))
                .append(" FROM tb_categorie e JOIN ").append(table_tmp).append(" p ON p.id_padre = e._id)")
                .append(" SELECT DISTINCT * FROM ").append(table_tmp)
                .append(" WHERE id_padre = ? ")
                .append(" ORDER BY ordinamento ASC ,descrizione");
    }

    /**
     * Runs each statement of one table's index list in order.
     */
    private void createIndex(final SQLiteDatabase db, final String[] indexes) {
        try {
            // The try wraps the whole loop, so the first failing statement ends the loop and the
            // statements after it in this list are not run.
            for (final String index : indexes) {
                db.execSQL(index);
            }
        } catch (Exception ex) {
            manageError(ex);
        }
    }

    /**
     * Lists every index recorded in sqlite_master and drops each one by name.
     */
    private void deleteAllIndex(final SQLiteDatabase db) {
        // try-with-resources closes the cursor even when a drop throws. Any exception ends the
        // loop early and is logged, leaving the later indexes in place.
        try (final Cursor c = db.rawQuery("Select name from sqlite_master where type = 'index'", null)) {
            while (c.moveToNext())
                db.execSQL("DROP INDEX if EXISTS " + c.getString(0));
        } catch (Exception ex) {
            manageError(ex);
        }
    }

    /**
     * Writes the exception to the debug log, and writes its message and flattened stack trace to
     * the database log using the Context captured by getInstance.
     */
    void manageError(final Exception ex) {
        DebugLogger.getInstance().writeException(ex);
        DatabaseLogger.getInstance(mContext).writeLog("Eccezione DB - "+ex.getMessage()+" | "+ Arrays.toString(ex.getStackTrace()));
    }

    /**
     * Template with {0}, {1} and {2} placeholders. {0} sits directly before the ifnull test, so it
     * must be empty or end with a connective. {1} is compared with riferimento, where NULL counts
     * as 0. {2} is appended after. For example, {0} = "id_tavolo = 5 AND ", {1} = "0" and {2} = ""
     * yields WHERE id_tavolo = 5 AND ifnull(riferimento,0) = 0.
     */
    public static final StringBuilder SELECT_MOVIMENTI_RISTO = new StringBuilder()
            .append("SELECT DISTINCT * FROM tb_movimenti_risto")
            .append(" WHERE {0} ")
            .append("ifnull(riferimento,0) = {1} {2}");
}
