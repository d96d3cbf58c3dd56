package sedi.android.utils.linq;

/**
 * Sort key for QueryList ordering. Keys of one list must be comparable with each other.
 */
public interface IOrderBy<T> {
    Comparable OrderBy(T item);
}
