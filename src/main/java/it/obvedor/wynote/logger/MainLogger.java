/*
 * The main application logger. Every entry is mirrored to the debug logger and appended to
 * wynote.log with a timestamp plus optional waiter and table columns. The overloads without a
 * waiter or table leave those columns empty. writeVersion writes a framed header with the app name
 * and build.
 */
package it.obvedor.wynote.logger;

import android.content.Context;

import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.FileWriter;

public class MainLogger extends Logger implements LoggerDefault {
    public static final String LOG_FILE = "wynote.log";
    private static MainLogger instance;

    protected MainLogger(Context context) {
        super(context);
    }

    /**
     * Lazy singleton that is not synchronized. Only the first call's context is kept.
     */
    public static MainLogger getInstance(Context context) {
        if (instance == null) {
            instance = new MainLogger(context);
        }
        return instance;
    }

    public void writeLog(Cameriere c, Tavolo t, String msg) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, msg.trim());
            FileWriter fw = new FileWriter(checkFile(LOG_FILE), true);
            // Line layout is "time;name - id;description - id;message". A null waiter or table
            // gives an empty column but keeps its separator, for example "time;;;text".
            fw.write(DateController.timeLog() + ";" + (c != null ? c.getNominativo() + " - " + c.getId() : "") + ";" + (t != null ? t.getDescrizione() + " - " + t.getId() : "") + ";" + msg.trim() + "\r\n");
            fw.flush();
            fw.close();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void writeLog(String msg) {
        // Delegates with null waiter and table, so both columns are written empty.
        writeLog(null, null,  msg);
    }

    public void writeLog(Cameriere c, String msg) {
        writeLog(c, null,  msg);
    }

    public void writeVersion(Context context) {
        writeLog("--------------------------------");
        String appNameVersion = context.getString(R.string.app_name) + " - Vers.3.0.2.4";
        // Each header line is centered to a width of 32 to line up with the dashed frame lines.
        writeLog(Utils.centerString(appNameVersion, 32));
        writeLog(Utils.centerString("BUILD TIME 260608.0943", 32));
        writeLog("--------------------------------");
    }
}
