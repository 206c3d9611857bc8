/*
 * Builds a ParameterizedType at run time from a raw class and type arguments, for code that needs
 * a generic type object such as List<String>.
 */
package com.elnoren.mobile.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeUtils {
    /**
     * e.g. <pre>newParameterizedType(List.class, String.class)</pre>
     */
    public static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                // Null owner: the type is treated as top level.
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }
        };
    }
}
