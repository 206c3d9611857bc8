/*
 * Treats a null collection the same as one with no elements.
 */
package com.elnoren.mobile.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection list) {
        return list == null || list.isEmpty();
    }

}
