/*
 * A generic match check: the implementer reports whether it matches the given value of type T.
 */
package it.obvedor.wynote.interfaces;

public interface FilterItem<T> {
    boolean oCondront(T o2);
}
