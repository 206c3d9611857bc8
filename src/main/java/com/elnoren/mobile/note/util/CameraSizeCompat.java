/*
 * Looks up the two size-listing methods of Camera.Parameters by reflection once, when the class
 * loads, and routes both public getters through one shared invoke helper. If either lookup fails,
 * both references end up null and both getters return null. Exceptions thrown inside the invoked
 * method are rethrown unwrapped when they are runtime exceptions or errors, and wrapped in a
 * RuntimeException otherwise.
 */
package com.elnoren.mobile.note.util;

import android.hardware.Camera;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraSizeCompat {
    private static Method previewSizesMethod;
    private static Method pictureSizesMethod;

    private CameraSizeCompat() {
    }

    public  static List<Camera.Size> getPictureSizes(Camera.Parameters parameters) {
        return invokeSizes(parameters, pictureSizesMethod);
    }

    public  static List<Camera.Size> getPreviewSizes(Camera.Parameters parameters) {
        return invokeSizes(parameters, previewSizesMethod);
    }

    /**
     * Returns null when the method reference is null or access is refused. The cast to a
     * Camera.Size list is unchecked and relies on the signature of the looked-up method.
     */
    private static List<Camera.Size> invokeSizes(Camera.Parameters parameters, Method method) {
        if (method != null) {
            try {
                return (List<Camera.Size>) method.invoke(parameters);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                // Not accessible: fall through and return null.
            }
        }
        return null;
    }


    static {
        // Runs once per class load, before any getter can be called, so the getters always see the
        // final lookup result.
        initMethods();
    }

    private static void initMethods() {
        try {
            previewSizesMethod = Camera.Parameters.class.getMethod(
                    "getSupportedPreviewSizes");
            pictureSizesMethod = Camera.Parameters.class.getMethod(
                    "getSupportedPictureSizes");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // Both references are cleared even if the preview lookup already succeeded, so the two
            // getters either both work or both return null.
            pictureSizesMethod = null;
            previewSizesMethod = null;

        }
    }
}
