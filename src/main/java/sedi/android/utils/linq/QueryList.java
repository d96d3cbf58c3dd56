package sedi.android.utils.linq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * ArrayList with LINQ-like queries. Queries return new lists and leave this one unchanged; only
 * RemoveAll changes it.
 */
public class QueryList<T> extends ArrayList<T> {

    public QueryList() {
    }

    public QueryList(T[] items) {
        super(Arrays.asList(items));
    }

    public QueryList<T> Where(IWhere<T> where) {
        QueryList<T> result = new QueryList<T>();
        for (T item : this) {
            if (where.Condition(item))
                result.add(item);
        }
        return result;
    }

    public boolean Contains(IWhere<T> where) {
        return FirstIndex(where) >= 0;
    }

    /**
     * Null when the list is empty.
     */
    public T FirstOrDefault() {
        return isEmpty() ? null : get(0);
    }

    /**
     * The first item that matches, or null when none does.
     */
    public T FirstOrDefault(IWhere<T> where) {
        int index = FirstIndex(where);
        return index >= 0 ? get(index) : null;
    }

    public T LastOrDefault() {
        return isEmpty() ? null : get(size() - 1);
    }

    public void RemoveAll(IWhere<T> where) {
        Iterator<T> iterator = iterator();
        while (iterator.hasNext()) {
            if (where.Condition(iterator.next()))
                iterator.remove();
        }
    }

    /**
     * Highest key first. Items with equal keys keep their order; a null key counts as the lowest.
     */
    public QueryList<T> OrderByDescending(final IOrderBy<T> orderBy) {
        QueryList<T> result = new QueryList<T>();
        result.addAll(this);
        Collections.sort(result, new Comparator<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(T item1, T item2) {
                Comparable key1 = orderBy.OrderBy(item1);
                Comparable key2 = orderBy.OrderBy(item2);
                if (key1 == null || key2 == null)
                    return key1 == key2 ? 0 : (key1 == null ? 1 : -1);
                return key2.compareTo(key1);
            }
        });
        return result;
    }

    public <TResult> QueryList<TResult> Select(ISelect<T, TResult> select) {
        QueryList<TResult> result = new QueryList<TResult>();
        for (T item : this)
            result.add(select.Select(item));
        return result;
    }

    /**
     * 0 for an empty list.
     */
    public double Sum(IMath<T> math) {
        double sum = 0;
        for (T item : this)
            sum += math.GetValue(item);
        return sum;
    }

    /**
     * Equal items (equals) are kept once, at the place of their first occurrence.
     */
    public QueryList<T> Distinct() {
        QueryList<T> result = new QueryList<T>();
        result.addAll(new LinkedHashSet<T>(this));
        return result;
    }

    private int FirstIndex(IWhere<T> where) {
        for (int i = 0; i < size(); i++) {
            if (where.Condition(get(i)))
                return i;
        }
        return -1;
    }
}
