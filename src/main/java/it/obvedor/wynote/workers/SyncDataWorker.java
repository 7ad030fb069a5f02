/*
 * Pulls a full data snapshot from the server over a SocketConnection and rebuilds the local
 * database tables from it in a background task. onPreExecute shows a progress dialog,
 * doInBackground sends one SYNC_DATA request and checks connectivity, the reply, the licensed
 * version and the server Result code before touching any table, then erases and refills each table
 * named in the Data object. Every outcome is reduced to a single integer code. onPostExecute hands
 * that code and the still-open dialog to the ISyncResult callback.
 */
package it.obvedor.wynote.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.VersioneType;
import it.obvedor.wynote.interfaces.ISyncResult;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.socketconnection.SocketConnection;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncDataWorker extends AsyncTask<Void, Integer, Integer> {
    private final Context mContext;
    private CustomProgressDialog progressDialog;
    private final DBHandler dbHandler;
    /**
     * Receives the result code and the progress dialog once the task finishes.
     */
    private final ISyncResult iSyncResult;

    public SyncDataWorker(Context context, ISyncResult iSyncResult) {
        this.mContext = context;
        this.iSyncResult = iSyncResult;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new CustomProgressDialog(mContext, "Attendere", "Sincronizzazione dati in corso...");
        progressDialog.show();
    }


    @Override
    protected Integer doInBackground(Void... voids) {
        // Codes returned: 0 or the server's own Result value, -3 no connectivity, -1 no reply
        // object, -555 version refused, -6 at least one table failed to resync, -19 I/O failure,
        // -2 any other exception.
        int retValue = 0;
        SocketConnection connection = null;
        try {
            if (!Utils.checkConnectivity(mContext)) {
                // Returning inside the try still runs the finally block; connection is still null
                // there, so nothing is disconnected.
                return -3;
            }
            ActivationObject ao = WyNoteApp.getAo(mContext);
            connection = new SocketConnection(ao);
            connection.connect();

            // One request returns the whole payload, and every table below is rebuilt from this
            // single reply.
            JSONObject obj = connection.doOperation(mContext, "SYNC_DATA");
            if (obj != null) {
                retValue = obj.getInt("Result");
                VersioneType versione;
                // A reply without Versione is treated as BASIC for the permission check.
                if(obj.has("Versione")){
                    versione = VersioneType.byInt(obj.getInt("Versione"));
                }else{
                    versione = VersioneType.BASIC;
                }
                // This check runs before Result is looked at, so a refused version yields -555
                // even when the server reported success.
                if (WynoteController.canUseWycash(mContext, versione)) {
                    // A non-zero Result from the server is returned as is and the local database
                    // is left unchanged.
                    if (retValue == 0) {
                        if (obj.has("Data")) {
                            // obj is replaced by the Data object, so every key below is read from
                            // Data, not from the outer reply; without Data the method returns 0
                            // and changes nothing.
                            obj = obj.getJSONObject("Data");
                        } else {
                            return retValue;
                        }
                        if (obj.has("NewCamerieri")) {
                            // Each section follows the same pattern: the array is read first, so a
                            // wrong type throws before anything is deleted; an empty array leaves
                            // the existing rows in place; otherwise the table is erased and
                            // refilled. A failed resync sets -6, but the remaining sections still
                            // run.
                            JSONArray arrayCamerieri = obj.getJSONArray("NewCamerieri");
                            if (arrayCamerieri.length() > 0) {
                                // Nothing in this method restores the erased rows if the resync
                                // that follows returns false.
                                dbHandler.ereaseCamerieri();
                                if (!dbHandler.resyncCamerieri(arrayCamerieri)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("Tavoli")) {
                            JSONArray arrayTavoli = obj.getJSONArray("Tavoli");
                            if (arrayTavoli.length() > 0) {
                                dbHandler.ereaseTavoli();
                                // ereaseMovimentiTrasmessi runs together with the Tavoli reset,
                                // and only when the Tavoli array is non-empty.
                                dbHandler.ereaseMovimentiTrasmessi();
                                if (!dbHandler.resyncTavoli(arrayTavoli)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("Configurazione")) {
                            // Configurazione is a single object rather than an array and has no
                            // erase step here; the whole object is passed to resyncConfiguration.
                            if (!dbHandler.resyncConfiguration(obj.getJSONObject("Configurazione"))) {
                                retValue = -6;
                            }
                        }

                        if (obj.has("StpComande")) {
                            JSONArray arrayStpComande = obj.getJSONArray("StpComande");
                            if (arrayStpComande.length() > 0) {
                                dbHandler.ereaseStpComande();
                                if (!dbHandler.resyncStpComande(arrayStpComande)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("Sale")) {
                            JSONArray arraySale = obj.getJSONArray("Sale");
                            if (arraySale.length() > 0) {
                                dbHandler.ereaseSale();
                                if (!dbHandler.resyncSale(arraySale)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("Prodotti")) {
                            JSONArray arrayProdotti = obj.getJSONArray("Prodotti");
                            if (arrayProdotti.length() > 0) {
                                dbHandler.ereaseProdotti();
                                if (!dbHandler.resyncProdotti(arrayProdotti)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("Varianti")) {
                            JSONArray arrayVarianti = obj.getJSONArray("Varianti");
                            if (arrayVarianti.length() > 0) {
                                dbHandler.ereaseVarianti();
                                if (!dbHandler.resyncVarianti(arrayVarianti)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("Commenti")) {
                            JSONArray arrayCommenti = obj.getJSONArray("Commenti");
                            if (arrayCommenti.length() > 0) {
                                dbHandler.ereaseCommenti();
                                if (!dbHandler.resyncCommenti(arrayCommenti)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("Categorie")) {
                            JSONArray arrayCategorie = obj.getJSONArray("Categorie");
                            if (arrayCategorie.length() > 0) {
                                dbHandler.ereaseCategorie();
                                if (!dbHandler.resyncCategorie(arrayCategorie)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("PrezziListini")) {
                            JSONArray arrayPrezzi = obj.getJSONArray("PrezziListini");
                            if (arrayPrezzi.length() > 0) {
                                dbHandler.ereasePrezziListino();
                                if (!dbHandler.resyncPrezziListino(arrayPrezzi)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("VariantiProdotti")) {
                            JSONArray arrayVarianti = obj.getJSONArray("VariantiProdotti");
                            if (arrayVarianti.length() > 0) {
                                dbHandler.ereaseVariantiProdotti();
                                if (!dbHandler.resyncVariantiProdotti(arrayVarianti)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("Intestazioni")) {
                            JSONArray arrayIntestazioni = obj.getJSONArray("Intestazioni");
                            if (arrayIntestazioni.length() > 0) {
                                dbHandler.ereaseIntestazione();
                                if (!dbHandler.resyncIntestazione(arrayIntestazioni)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("Listini")) {
                            JSONArray arrayListino = obj.getJSONArray("Listini");
                            if (arrayListino.length() > 0) {
                                // Listini is resynced without an erase call here, unlike the other
                                // array sections.
                                if (!dbHandler.resyncListini(arrayListino)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("SezioneMenu")) {
                            JSONArray arraySezioneMenu = obj.getJSONArray("SezioneMenu");
                            if (arraySezioneMenu.length() > 0) {
                                dbHandler.ereaseSezioneMenu();
                                if (!dbHandler.resyncSezioniMenu(arraySezioneMenu)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("SezioneMenuProdotti")) {
                            JSONArray arraySezioneMenuProdotti = obj.getJSONArray("SezioneMenuProdotti");
                            if (arraySezioneMenuProdotti.length() > 0) {
                                dbHandler.ereaseSezioneMenuProdotti();
                                if (!dbHandler.resyncSezioniMenuProdotti(arraySezioneMenuProdotti)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("MenuProdotti")) {
                            JSONArray arrayMenuProdoti = obj.getJSONArray("MenuProdotti");
                            if (arrayMenuProdoti.length() > 0) {
                                dbHandler.ereaseMenuProdotti();
                                if (!dbHandler.resyncMenuProdotti(arrayMenuProdoti)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("ParametriCassieri")) {
                            JSONArray arrayParametri = obj.getJSONArray("ParametriCassieri");
                            if (arrayParametri.length() > 0) {
                                dbHandler.ereaseParmCassieri();
                                if (!dbHandler.resyncParametriCassieri(arrayParametri)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("FormePagamento")) {
                            JSONArray arrayFormePagamento = obj.getJSONArray("FormePagamento");
                            if (arrayFormePagamento.length() > 0) {
                                dbHandler.ereaseFormePagamento();
                                if (!dbHandler.resyncFormePagamento(arrayFormePagamento)) {
                                    retValue = -6;
                                }
                            }
                        }

                        if (obj.has("PianificazioneListini")) {
                            // This erase has no length check, so a present but empty array still
                            // clears the table before resync is called.
                            dbHandler.ereasePianificazioneListini();
                            if (!dbHandler.resyncPianificazioneListini(obj.getJSONArray("PianificazioneListini"))) {
                                retValue = -6;
                            }
                        }

                        if (obj.has("Scorte")) {
                            // Same as PianificazioneListini: the key being present is enough for
                            // the erase, even for an empty array.
                            dbHandler.ereaseScorte();
                            if (!dbHandler.resyncScorte(obj.getJSONArray("Scorte"))) {
                                retValue = -6;
                            }
                        }

                        if (obj.has("ConfPos")) {
                            // ConfPos, like Listini, has no erase step and is passed on even when
                            // empty.
                            if (!dbHandler.resyncConfPos(obj.getJSONArray("ConfPos"))) {
                                retValue = -6;
                            }
                        }
                    }
                } else {
                    retValue = -555;// non puoi usare wycash
                }
            } else {
                // A null reply from doOperation is reported as -1 with no database change.
                retValue = -1;
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e.getMessage());
            // IOException is caught before the general Exception so connection failures get their
            // own code. An exception in the middle of the sections replaces any earlier -6 and
            // skips the remaining sections, leaving tables already erased as they are.
            retValue = -19;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MAIN SYNC - ERROR - " + e.getMessage());
            retValue = -2;
        } finally {
            if (connection != null) {
                // The socket is closed on every path once it has been created, including the early
                // returns inside the Data branch.
                connection.disconnect();
            }
        }
        return retValue;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // The worker never dismisses its own dialog; the callback receives it together with the
        // code and is where it gets closed.
        iSyncResult.CompleteOperazione(integer, progressDialog);
    }
}
