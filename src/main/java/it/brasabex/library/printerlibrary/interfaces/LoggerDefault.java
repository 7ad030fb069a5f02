package it.brasabex.library.printerlibrary.interfaces;

/**
 * A log that takes one message at a time.
 */
public interface LoggerDefault {
    void writeLog(String msg);
}
