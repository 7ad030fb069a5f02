/*
 * Shift transmission callback, passing a result code and a map from string keys to integer ids.
 */
package it.obvedor.wynote.interfaces;

import java.util.HashMap;

public interface ITurnoResult {
    void CompleteTransmitTurno(int result, HashMap<String, Integer> idProdToid);
}
