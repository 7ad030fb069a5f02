/*
 * Logging contract taking tagged text or exceptions; isDebug reports false unless overridden.
 */
package it.brasabex.utilslibrary.interfaces;

@SuppressWarnings("unused")
public interface LogDebug {
    void write(String tag, String text);

    void writeException(Exception e);

    default boolean isDebug() {
        return false;
    }
}
