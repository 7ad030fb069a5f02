/*
 * A process-wide logger for one payment integration. Each message is mirrored to the debug logger
 * and appended as a "date;message" line to bf.log, and any failure is sent to the debug logger.
 */
package it.obvedor.wynote.logger;

import android.content.Context;

import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.FileWriter;

public class FabrickLogger extends Logger implements LoggerDefault {
    public static final String LOG_FILE = "bf.log";
    protected static FabrickLogger instance;

    protected FabrickLogger(Context context) {
        super(context);
    }

    /**
     * Lazy singleton that is not synchronized. The context given on the first call is the one kept
     * for the file manager.
     */
    public static FabrickLogger getInstance(Context context) {
        if (instance == null) {
            instance = new FabrickLogger(context);
        }
        return instance;
    }

    @Override
    public void writeLog(String msg) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, msg.trim());
            // Append mode preserves earlier lines. checkFile may have just created or recreated
            // the file.
            FileWriter fw = new FileWriter(checkFile(LOG_FILE), true);
            fw.write(DateController.internToday() + ";" + msg.trim() + "\r\n");
            fw.flush();
            fw.close();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
