/*
 * Filters a list with a caller-supplied test, returning a fresh list and leaving the input
 * unchanged.
 */
package com.tapadoo.mydublinbus.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * A single-method test interface, so callers can pass a lambda.
     */
    public interface Predicate<T> {
        boolean test(T item);
    }

    /**
     * Returns a new list of the items that pass the predicate, in their original order.
     */
    public static <T> List<T> filter(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        for (T item : list) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        // An empty input, or one where nothing passes, gives an empty list, never null.
        return result;
    }
}
