/*
 * Looks up a Field by class and name through ReflectUtil.findField, passing its reflection
 * exceptions straight to the caller.
 */
package com.elnoren.mobile.librarys.common;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import app.callbacks.FieldFinder;

public class ReflectFieldProvider implements FieldFinder {
    @Override
    public Field findField(Class<?> clz, String name) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        return com.macoli.reflect_helper.ReflectUtil.findField(clz, name);
    }
}
