/*
 * Transfer callback: an int error code on failure, or the dialog type, table ids and comanda flag
 * on success.
 */
package it.obvedor.wynote.interfaces;

import it.obvedor.wynote.evalue.DialogType;

public interface ITrasnferComplete {
    public void ErrorCode(int code);

    public void Success(DialogType dialog, String idTavoli, boolean comanda);
}
