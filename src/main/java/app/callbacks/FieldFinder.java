/*
 * Defines a reflective Field lookup by class and name, with the checked reflection exceptions
 * passed on to the caller.
 */
package app.callbacks;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public interface FieldFinder {

    /**
     * Returns null for every class and name, so callers must be ready for a missing field.
     */
    class NoopFieldFinder implements FieldFinder {
        @Override
        public Field findField(Class<?> clz, String name) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            return null;
        }
    }

    FieldFinder DEFAULT = new NoopFieldFinder();

    Field findField(Class<?> clz, String name) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException;

}
