/*
 * Sorts a list in place: it copies the list to an array, sorts the array with the comparator, and
 * writes each element back through a ListIterator, so the list needs only to support set.
 */
package com.quasavio.ee.ui.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class MapUtil {

    public static <T> void sort(List<T> links, Comparator<? super T> comparator) {
        Object[] a = links.toArray();
        Arrays.sort((T[]) a, comparator);
        ListIterator<T> i = links.listIterator();
        for (int j = 0; j < a.length; j++) {
            i.next();
            i.set((T) a[j]);
        }
    }
}
