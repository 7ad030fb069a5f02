package it.brasabex.utilslibrary.interfaces;

/**
 * Turns one item into the text that stands for it.
 */
public interface IString<T> {
    String mapto(T obj);
}
