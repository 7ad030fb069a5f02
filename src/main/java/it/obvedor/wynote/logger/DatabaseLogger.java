/*
 * A process-wide logger for database events. Each message is mirrored to the debug logger and
 * appended as a "date;message" line to database.log, and any failure is sent to the debug logger
 * instead of being thrown.
 */
package it.obvedor.wynote.logger;

import android.content.Context;

import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.FileWriter;

public class DatabaseLogger extends Logger implements LoggerDefault {
    public static final String LOG_FILE = "database.log";
    private static DatabaseLogger instance;

    protected DatabaseLogger(Context context) {
        super(context);
    }

    /**
     * Lazy singleton that is not synchronized. The context from the first call is kept, and
     * contexts passed later are ignored.
     */
    public static DatabaseLogger getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseLogger(context);
        }
        return instance;
    }

    @Override
    public void writeLog(String msg) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, msg.trim());
            // Opening in append mode keeps earlier lines. checkFile may first recreate an
            // oversized file.
            FileWriter fw = new FileWriter(checkFile(LOG_FILE), true);
            fw.write(DateController.internToday() + ";" + msg.trim() + "\r\n");
            fw.flush();
            fw.close();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
