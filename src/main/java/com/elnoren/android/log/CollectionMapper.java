package com.elnoren.android.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Iterator;

/**
 * Formats a collection with one element per line, each indented four spaces.
 */
public class CollectionMapper<E> implements Formatter2<Collection<E>> {
    /**
     * Returns a string representation of the specified element object, or {@code null} if the
     * element is {@code null}.
     */
    @Nullable
    public String mapElement(E e) {
        return e != null ? e.toString() : null;
    }

    /**
     * Returns a string representation of the specified collection, one element per line.
     */
    @Nullable
    @Override
    public String map(@NonNull Collection<E> collection) {
        // An empty collection returns "[]" without newlines, unlike the multi-line form.
        if (collection.size() == 0) {
            return "[]";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("[\n");
        Iterator<E> iterator = collection.iterator();
        while (iterator.hasNext()) {
            E e = iterator.next();
            builder.append("    ");
            builder.append(mapElement(e));
            // A line ends with a comma only when another element follows.
            builder.append(iterator.hasNext() ? ",\n" : "\n");
        }
        builder.append("]");
        return builder.toString();
    }
}
