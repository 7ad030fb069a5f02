/*
 * Application object that opens the DBHandler once at startup and closes it on termination. It
 * also keeps process-wide caches of the Configuration and ActivationObject read from that
 * database. getCf and getAo load each cache lazily on first use, and the reset methods clear it so
 * the next read goes back to the database. Two further instance fields hold the current generic
 * POS configuration and payment listener for other components to set and read.
 */
package it.obvedor.wynote.activities;

import android.app.Application;
import android.content.Context;

import it.obvedor.wynote.controller.PosController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.models.Configuration;
import it.obvedor.wynote.models.pos.AbstractPosCF;

public class WyNoteApp extends Application {
    private DBHandler instance;
    /**
     * Static, so the loaded value is shared by every caller in the process until resetAo clears
     * it.
     */
    private static ActivationObject ao;
    private static Configuration configuration;
    private AbstractPosCF genericPosConfiguration;
    private PosController.PagamentoListner pagamentoListner;
    /**
     * Reads from the database only while the cache is null; later calls return the same object
     * even if the stored data has changed since.
     */
    public static Configuration getCf(Context ctx) {
        if (configuration == null)
            configuration = DBHandler.getInstance(ctx).getConfiguration();
        return configuration;
    }

    public static ActivationObject getAo(Context ctx) {
        if (ao == null)
            ao = DBHandler.getInstance(ctx).getActivationObject();
        return ao;
    }

    /**
     * Clearing before calling getAo forces a fresh database read, and the newly loaded object is
     * returned.
     */
    public static ActivationObject resetAo(Context ctx) {
        ao = null;
        return getAo(ctx);
    }

    public static Configuration resetCf(Context ctx) {
        configuration = null;
        return getCf(ctx);
    }

    public void setGenericPosConfiguration(AbstractPosCF genericPosConfiguration) {
        this.genericPosConfiguration = genericPosConfiguration;
    }

    public AbstractPosCF getGenericPosConfiguration() {
        return genericPosConfiguration;
    }

    public PosController.PagamentoListner getPagamentoListner() {
        return pagamentoListner;
    }

    public void setPagamentoListner(PosController.PagamentoListner pagamentoListner) {
        this.pagamentoListner = pagamentoListner;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the handler returned for this context so getDBHandler can hand it out and
        // onTerminate can close it.
        instance = DBHandler.getInstance(this);
    }

    public DBHandler getDBHandler() {
        return instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (instance != null)
            instance.close();
    }
}
