// Stand-in for the reflect_helper library (com.macoli.reflect_helper): finds a declared field by name.
package com.macoli.reflect_helper;

import java.lang.reflect.Field;

public class ReflectUtil {
    /** The field declared by the class or the nearest superclass, or null when there is none. */
    public static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
