/*
 * Inserts an element into a list already sorted by the comparator, keeps the order, and returns
 * the index used.
 */
package com.zendavel.qsyncpro.transferstatus;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionsUtil {
    private CollectionsUtil() {
    }

    public static <T> int addInOrder(List<T> list, final T target, Comparator comparator) {
        int insertIndex = Collections.binarySearch(list, target, comparator);
        // binarySearch returns -(point)-1 when there is no match, so -3 becomes index 2; a match
        // at i inserts at i+1.
        if (insertIndex < 0)
            insertIndex = -(insertIndex + 1);
        else
            insertIndex++;
        list.add(insertIndex, target);
        return insertIndex;
    }
}
