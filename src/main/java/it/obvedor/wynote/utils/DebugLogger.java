package it.obvedor.wynote.utils;

import android.util.Log;

import it.brasabex.utilslibrary.interfaces.LogDebug;

/**
 * The app's debug log: writes each line to the Android log (logcat) under the tag "WyNote".
 */
public class DebugLogger implements LogDebug {
    private static final String TAG = "WyNote";
    private static final DebugLogger instance = new DebugLogger();

    private DebugLogger() {
    }

    public static DebugLogger getInstance() {
        return instance;
    }

    @Override
    public void write(String tag, String text) {
        Log.d(TAG, tag + " : " + text);
    }

    @Override
    public void writeException(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
