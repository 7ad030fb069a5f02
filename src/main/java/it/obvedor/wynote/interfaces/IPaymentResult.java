/*
 * Payment completion callback, passing an int result code and the progress dialog shown during the
 * operation.
 */
package it.obvedor.wynote.interfaces;

import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;

public interface IPaymentResult {
    void CompleteOperazione(int result, CustomProgressDialog dialog);
}
