/*
 * Sync completion callback, passing an int result code and the progress dialog to close.
 */
package it.obvedor.wynote.interfaces;

import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;

public interface ISyncResult {
    void CompleteOperazione(int result, CustomProgressDialog customProgressDialog);
}
