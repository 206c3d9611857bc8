package com.elnoren.android.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Formats an array on one line; each element goes through mapElement, which subclasses can
 * override.
 */
public class ArrayMapper<E> implements Formatter2<E[]> {
    /**
     * Returns a string representation of the specified array, e.g. {@code [a, b, c]}.
     */
    @Nullable
    @Override
    public String map(@NonNull E[] es) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < es.length; i++) {
            builder.append(mapElement(es[i]));
            // The comma goes after every element except the last.
            builder.append(i < es.length - 1 ? ", " : "");
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Returns a string representation of the specified element object, or {@code null} if the
     * element is {@code null}.
     */
    @Nullable
    public String mapElement(E e) {
        // A null element appears as "null" once appended.
        return e != null ? e.toString() : null;
    }
}
