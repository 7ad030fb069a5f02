/*
 * Checks DBHandler on the Robolectric application's database: the schema a fresh database reports,
 * a cash-server payload written through the resync methods and read back through the getters, a
 * resync that fails part way, and a waiter lookup by PIN.
 */
package it.obvedor.wynote.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.obvedor.wynote.models.Tavolo;

/**
 * DATA is written with single quotes, which org.json's parser accepts; each waiter gets flags()
 * appended after Password, so both have all permissions set to 1.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {
    /** A SYNC_DATA "Data" object as the cash server sends it. */
    private static final String DATA = "{'NewCamerieri':["
            + "{'Id':1,'Nominativo':'MARIO','Password':'1234'" + flags() + "},"
            + "{'Id':2,'Nominativo':'ANNA','Password':'5678'" + flags() + "}],"
            + "'Tavoli':[{'Id':10,'Descrizione':'T1','IdSala':1,'IdUnitoSorgente':0,'IdUnitoDesinatario':0,'Ordinamento':1,'Attivo':1,"
            + "'AvanzamentoTurno':[{'IdTavolo':10,'NConto':1,'NTurno':1}],'Conti':[{'IdTavolo':10,'NConto':1,'Descrizione':'CONTO 1','Stato':1}]}],"
            + "'Configurazione':{'TipoUpdate':0,'ContoRomana':0,'DescrizioneCoperto':'COPERTO','TipoDescPulsante':0,'Preferiti':0},"
            + "'Sale':[{'Id':1,'Descrizione':'SALA','ImportoCoperto':2.0,'IdListino':1,'CopertoObbligatorio':1,'Attiva':1}],"
            + "'Prodotti':[{'Id':100,'Codice':'P100','Descrizione':'PIZZA','DescrizionePulsante':'PIZZA','IdIva':1,'IdCategoria':5,'EscludiFiscale':0,"
            + "'Abilitato':1,'APeso':0,'BackgroundColor':-1,'ForegroundColor':0,'Ordinamento':1,'EscludiPreconto':0,'Preferito':0,'OrdinamentoPreferito':0}],"
            + "'PrezziListini':[{'Id':1,'IdProdotto':100,'IdListino':1,'Importo':6.5}],"
            + "'Listini':[{'Id':1,'Descrizione':'LISTINO 1'}]}";

    /**
     * Builds ",'K':1" for each of the 22 permission keys, ready to continue a waiter object after
     * its Password field.
     */
    private static String flags() {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"AnnulloComande", "AltriTavoli", "Preconto", "SvuotaTavoli", "DividiTavoli", "SpostaTavoli", "UnisciTavoli",
                "Messaggi", "Ristampa", "Configurazioni", "SvuotaTabelle", "VariantiPersonalizzate", "CommentiPersonalizzati", "MessaggiPersonalizzati",
                "RistampaTurni", "AvanzaTurno", "ModificaRigo", "ShowMessaggi", "StampaBluetooth", "EliminaRigo", "CambioListino", "SaltaCoperto"})
            sb.append(",'").append(k).append("':1");
        return sb.toString();
    }

    private DBHandler db;

    @Before
    public void setUp() {
        db = DBHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The same calls SyncDataWorker makes for each key of "Data". */
    private void sync() throws Exception {
        JSONObject data = new JSONObject(DATA);
        // Each table is emptied before its resync, so rows replace the old ones rather than add to
        // them; Listini is written without an erase.
        db.ereaseCamerieri();
        assertTrue(db.resyncCamerieri(data.getJSONArray("NewCamerieri")));
        db.ereaseTavoli();
        // Tables and transmitted movements are cleared together before Tavoli, whose entries also
        // carry AvanzamentoTurno and Conti.
        db.ereaseMovimentiTrasmessi();
        assertTrue(db.resyncTavoli(data.getJSONArray("Tavoli")));
        // Configurazione comes as one object, not an array.
        assertTrue(db.resyncConfiguration(data.getJSONObject("Configurazione")));
        db.ereaseSale();
        assertTrue(db.resyncSale(data.getJSONArray("Sale")));
        db.ereaseProdotti();
        assertTrue(db.resyncProdotti(data.getJSONArray("Prodotti")));
        db.ereasePrezziListino();
        assertTrue(db.resyncPrezziListino(data.getJSONArray("PrezziListini")));
        assertTrue(db.resyncListini(data.getJSONArray("Listini")));
    }

    @Test
    public void freshDatabaseHasTheSchema() {
        SQLiteDatabase sql = db.getReadableDatabase();
        // The test fails as soon as the schema version differs from 96.
        assertEquals(96, sql.getVersion());
        // count(*) over the eight names reaches 8 only if every one of those tables exists.
        try (Cursor c = sql.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN "
                + "('tb_licence','tb_activation','tb_camerieri','tb_tavoli','tb_movimenti_risto','tb_prodotti','cl_prezzi','tb_conf_pos')", null)) {
            c.moveToFirst();
            assertEquals(8, c.getInt(0));
        }
    }

    @Test
    public void syncDataIsReadBack() throws Exception {
        sync();
        assertEquals("SALA", db.getSale(false).get(0).getDescrizione());
        Tavolo tavolo = db.getTavoliByIdSala(1, true).get(0);
        assertEquals("T1", tavolo.getDescrizione());
        assertEquals(1, db.getContiTavolo(10).get(0).getStato());
        assertEquals("COPERTO", db.getConfiguration().getDescrizioneCoperto());
        // Product 100 on list 1 takes the 6.5 given in PrezziListini.
        assertEquals(6.5, db.getProductsWithPrezzo(100, 1).getPrezzo(), 0);
        assertEquals("LISTINO 1", db.getListini().get(0).getDescrizione());
    }

    @Test
    public void aFailedResyncIsRolledBackAndTheNextOneStillWrites() throws Exception {
        JSONObject data = new JSONObject(DATA);
        // A table without AvanzamentoTurno makes resyncTavoli return false; the empty read shows
        // none of it stayed, and the following resyncSale shows the database still accepts writes.
        data.getJSONArray("Tavoli").getJSONObject(0).remove("AvanzamentoTurno");
        assertFalse(db.resyncTavoli(data.getJSONArray("Tavoli")));
        assertTrue(db.getTavoliByIdSala(1, true).isEmpty());
        assertTrue(db.resyncSale(data.getJSONArray("Sale")));
        assertEquals("SALA", db.getSale(false).get(0).getDescrizione());
    }

    @Test
    public void waiterIsFoundByPin() throws Exception {
        sync();
        assertEquals("ANNA", db.getCameriereByPsw("5678").getNominativo());
        // An unknown PIN gives null, not an exception.
        assertNull(db.getCameriereByPsw("0000"));
    }
}
