/*
 * A process-wide logger for one terminal integration. Each message is mirrored to the debug logger
 * and appended as a "date;message" line to dojo.log, and any failure is sent to the debug logger.
 */
package it.obvedor.wynote.logger;

import android.content.Context;

import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.FileWriter;

public class DojoLogger extends Logger implements LoggerDefault {
    public static final String LOG_FILE = "dojo.log";
    protected static DojoLogger instance;

    protected DojoLogger(Context context) {
        super(context);
    }

    /**
     * Lazy singleton that is not synchronized. Only the context from the first call is kept.
     */
    public static DojoLogger getInstance(Context context) {
        if (instance == null) {
            instance = new DojoLogger(context);
        }
        return instance;
    }

    @Override
    public void writeLog(String msg) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, msg.trim());
            // Appends to the existing file after checkFile has created it if it was absent or
            // recreated it if it was oversized.
            FileWriter fw = new FileWriter(checkFile(LOG_FILE), true);
            fw.write(DateController.internToday() + ";" + msg.trim() + "\r\n");
            fw.flush();
            fw.close();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
