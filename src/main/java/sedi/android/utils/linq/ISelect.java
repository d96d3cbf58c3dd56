package sedi.android.utils.linq;

/**
 * Projection for QueryList.Select: maps one item to one result.
 */
public interface ISelect<T, TResult> {
    TResult Select(T item);
}
