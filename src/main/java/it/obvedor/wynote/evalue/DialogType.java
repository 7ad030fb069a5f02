/*
 * Severity levels passed to MessageController when building a user message.
 */
package it.obvedor.wynote.evalue;

public enum DialogType {
    SUCCESS,
    INFO,
    WARNING,
    ERROR
}
