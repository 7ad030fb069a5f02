/*
 * A shared base for file loggers: it resolves the log directory through the file manager and
 * ensures a log file exists and stays below a size limit. Subclasses call checkFile before
 * appending and implement writeLog.
 */
package it.obvedor.wynote.logger;

import android.content.Context;

import it.obvedor.wynote.controller.FileManagerController;

import java.io.File;
import java.io.IOException;

public abstract class Logger {
    protected final Context mContext;
    protected final FileManagerController fileManagerController;

    protected Logger(Context context) {
        mContext = context;
        fileManagerController = FileManagerController.getInstance(mContext);
    }

    protected  String basePath() {
        return fileManagerController.getLog();
    }

    /**
     * Creates the file when it is absent. The name is joined to basePath with no separator added,
     * so the directory string must already end with one.
     */
    protected File checkFile(String file) throws IOException {
        File f = new File(basePath() + file);
        if (!f.exists()) {
            f.createNewFile();
        } else {
            // recreate the file once it exceeds 200 MB
            if (f.length() > 209715200L) {
                f.delete();
                f.createNewFile();
            }
        }
        return f;
    }

    public abstract void writeLog(String msg);
}
