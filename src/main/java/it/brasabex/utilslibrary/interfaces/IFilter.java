package it.brasabex.utilslibrary.interfaces;

/**
 * A condition on one item: true when the item matches.
 */
public interface IFilter<T> {
    boolean compareTo(T obj);
}
