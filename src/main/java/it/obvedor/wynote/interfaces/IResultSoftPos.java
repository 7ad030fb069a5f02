/*
 * Result of a soft-POS payment: amount, error flag and message, cancel flag and receipt text.
 */
package it.obvedor.wynote.interfaces;

public interface IResultSoftPos {

    double getAmount();

    boolean haveError();

    String messageToShow();

    boolean isCancel();

    String getRicevuta();
}
