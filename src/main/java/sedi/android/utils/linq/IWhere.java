package sedi.android.utils.linq;

/**
 * Filter for QueryList: true keeps the item.
 */
public interface IWhere<T> {
    boolean Condition(T item);
}
