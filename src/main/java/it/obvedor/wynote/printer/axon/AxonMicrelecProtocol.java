/*
 * Wraps the library's socket protocol master as a shared, lazily created instance. Its init always
 * uses port 9101 and the app's main logger. Callers fetch the instance through getInstance and
 * drop it through destroyIstance, so the next fetch builds a fresh one.
 */
package it.obvedor.wynote.printer.axon;

import android.content.Context;

import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.axon.socket.AxonMicrelecSocketPrinterProtocolMaster;
import it.obvedor.wynote.logger.MainLogger;

public class AxonMicrelecProtocol extends AxonMicrelecSocketPrinterProtocolMaster {

    public void init(String ipAddress, boolean displayEnabled, boolean log, Context context, int cols) {
        super.init(ipAddress, 9101, context, displayEnabled, log, MainLogger.getInstance(context), cols);
    }

    public static IAxonMicrelecProtocol getInstance(){
        if(axonMicrelecPrinterProtocolMasterInstance == null)
            axonMicrelecPrinterProtocolMasterInstance = new AxonMicrelecProtocol();
        return axonMicrelecPrinterProtocolMasterInstance;
    }

    public static void destroyIstance(){
        axonMicrelecPrinterProtocolMasterInstance = null;
    }

}
