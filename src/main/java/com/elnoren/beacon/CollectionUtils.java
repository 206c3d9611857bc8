/*
 * Treats a null collection as empty, so callers need no separate null check.
 */
package com.elnoren.beacon;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection collection) {
        return collection == null || (collection.isEmpty());
    }
}
