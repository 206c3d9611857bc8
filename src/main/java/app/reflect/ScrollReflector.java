/*
 * Reads a View's vertical scroll extent, offset and range by calling the protected compute methods
 * through reflection. findMethod walks up from the view's runtime class until some class declares
 * the method. It then makes that method accessible before returning it, so every getter can invoke
 * it.
 */
package app.reflect;

import android.view.View;

import java.lang.reflect.Method;

public class ScrollReflector {

    public static int getVerticalScrollExtent(View view) throws Exception {
        Method method = findMethod(view.getClass(), "computeVerticalScrollExtent");
        return (int) method.invoke(view);
    }

    public static int getVerticalScrollOffset(View view) throws Exception {
        Method method = findMethod(view.getClass(), "computeVerticalScrollOffset");
        return (int) method.invoke(view);
    }


    public static int getVerticalScrollRange(View view) throws Exception {
        Method method = findMethod(view.getClass(), "computeVerticalScrollRange");
        method.setAccessible(true);
        return (int) method.invoke(view);
    }


    /**
     * Recursion stops at Object, whose superclass is null. If no class in the chain declares a
     * matching method, the result is null and the getter's invoke call throws
     * NullPointerException.
     */
    public static Method findMethod(Class cur_class, String methodName, Class<?>... parameterTypes) {
        Method result = null;
        try {
            result = cur_class.getDeclaredMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            // ignore
        }
        if (result == null && cur_class.getSuperclass() != null) {
            return findMethod(cur_class.getSuperclass(), methodName, parameterTypes);
        }
        if (result != null) {
            result.setAccessible(true);
        }
        return result;
    }
}
