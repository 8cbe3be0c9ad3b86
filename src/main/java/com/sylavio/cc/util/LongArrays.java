/*
 * Copies a list of boxed Long values into a primitive long array of the same length.
 */
package com.sylavio.cc.util;

import java.util.List;

public class LongArrays {

    public static long[] toArray(List<Long> values) {
        long[] array = new long[values.size()];
        for (int i = 0; i < array.length; i++) {
            // Unboxing a null element throws NullPointerException.
            array[i] = values.get(i);
        }
        return array;
    }
}
