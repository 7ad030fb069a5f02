/*
 * A table operation callback: Success passes back the progress dialog, and the other methods
 * report a failure kind or an authorization refusal.
 */
package it.obvedor.wynote.interfaces;

import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;

public interface IOperationTavolo {
    void Success(CustomProgressDialog customProgressDialog);

    void ConnectionError();

    void ErrorDefulat();

    void Exception();

    void TimeOut();

    void Unauthorized();
}
