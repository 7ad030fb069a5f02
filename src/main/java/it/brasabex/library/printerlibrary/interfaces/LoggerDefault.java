package it.brasabex.library.printerlibrary.interfaces;

/**
 * A log the printer and payment libraries write their lines to (the app's file loggers).
 */
public interface LoggerDefault {
    void writeLog(String msg);
}
