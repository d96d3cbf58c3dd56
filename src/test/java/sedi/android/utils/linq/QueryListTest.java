package sedi.android.utils.linq;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The queries the app runs on its order, contact and tariff lists. */
public class QueryListTest {
    private static final IWhere<String> LONG = new IWhere<String>() {
        @Override
        public boolean Condition(String item) {
            return item.length() > 3;
        }
    };

    @Test
    public void filtersFindAndRemoveByCondition() {
        QueryList<String> list = new QueryList<>(new String[] {"a", "four", "bb", "seven"});
        assertEquals(Arrays.asList("four", "seven"), list.Where(LONG));
        assertEquals(4, list.size());
        assertTrue(list.Contains(LONG));
        assertEquals("four", list.FirstOrDefault(LONG));
        assertEquals("a", list.FirstOrDefault());
        assertEquals("seven", list.LastOrDefault());

        list.RemoveAll(LONG);
        assertEquals(Arrays.asList("a", "bb"), list);
        assertFalse(list.Contains(LONG));
        assertNull(list.FirstOrDefault(LONG));
        assertNull(new QueryList<String>().FirstOrDefault());
        assertNull(new QueryList<String>().LastOrDefault());
    }

    @Test
    public void orderByDescendingPutsTheHighestKeyFirstAndKeepsTiesInOrder() {
        QueryList<String> list = new QueryList<>(new String[] {"bb", "a", "cc", "ddd"});
        QueryList<String> sorted = list.OrderByDescending(new IOrderBy<String>() {
            @Override
            public Comparable OrderBy(String item) {
                return item.length();
            }
        });
        assertEquals(Arrays.asList("ddd", "bb", "cc", "a"), sorted);
        assertEquals("bb", list.get(0));
    }

    @Test
    public void selectSumAndDistinct() {
        QueryList<String> list = new QueryList<>(new String[] {"5", "7", "5"});
        QueryList<Integer> numbers = list.Select(new ISelect<String, Integer>() {
            @Override
            public Integer Select(String item) {
                return Integer.valueOf(item);
            }
        });
        assertEquals(Arrays.asList(5, 7, 5), numbers);
        assertEquals(Arrays.asList(5, 7), numbers.Distinct());
        IMath<Integer> value = new IMath<Integer>() {
            @Override
            public double GetValue(Integer item) {
                return item;
            }
        };
        assertEquals(17.0, numbers.Sum(value), 0);
        assertEquals(0.0, new QueryList<Integer>().Sum(value), 0);
    }
}
