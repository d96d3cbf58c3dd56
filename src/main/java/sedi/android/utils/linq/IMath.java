package sedi.android.utils.linq;

/**
 * Numeric value of an item for QueryList aggregates such as Sum.
 */
public interface IMath<T> {
    double GetValue(T item);
}
