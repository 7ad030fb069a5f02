/*
 * A single-method callback that delivers the typed result of an asynchronous operation.
 */
package it.obvedor.wynote.interfaces;

public interface IGenericOp<T> {
    void operationComplete(T result);
}
