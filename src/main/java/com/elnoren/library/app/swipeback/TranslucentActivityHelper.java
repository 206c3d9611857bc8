/*
 * Switches an Activity's window between translucent and opaque by calling Activity's hidden
 * convertFromTranslucent and convertToTranslucent methods through reflection. The to-translucent
 * path first reads the activity's options. It then finds the nested type whose simple name
 * contains TranslucentConversionListener and wraps the caller's listener in a dynamic proxy backed
 * by TranslucentInvocationHandler, which forwards a true first argument to
 * onTranslucentConversion. Every reflective failure is caught, so where these members are absent
 * the calls simply do nothing.
 */
package com.elnoren.library.app.swipeback;

import android.app.Activity;
import android.app.ActivityOptions;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TranslucentActivityHelper {
    /**
     * Invoke convertFromTranslucent through {@link #convertFromTranslucentWithListener}
     *
     * @param activity activity
     * @param listener listener
     * @return always false
     */
    public static boolean tryConvertFromTranslucent(Activity activity, TranslucentListener listener) {
        convertFromTranslucentWithListener(activity, listener);
        return false;
    }

    /**
     * Invoke convertFromTranslucent through reflection; the listener is not passed on
     *
     * @param activity activity
     * @param listener listener
     * @return true on success
     */
    public static boolean convertFromTranslucentWithListener(Activity activity, TranslucentListener listener) {
        try {
            // getDeclaredMethod searches only members declared on Activity itself, and
            // setAccessible is needed before a non-public method can be invoked.
            Method convertFromTranslucentMethod = Activity.class.getDeclaredMethod("convertFromTranslucent");
            convertFromTranslucentMethod.setAccessible(true);
            convertFromTranslucentMethod.invoke(activity);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Invoke convertToTranslucent through {@link #convertToTranslucentWithListener}
     *
     * @param activity activity
     * @param listener listener
     */
    public static void convertToTranslucent(Activity activity, TranslucentListener listener) {
        convertToTranslucentWithListener(activity, listener);
    }

    /**
     * Invoke convertToTranslucent through reflection, passing a listener proxy and the activity options
     *
     * @param activity activity
     * @param listener listener
     */
    public static void convertToTranslucentWithListener(Activity activity, TranslucentListener listener) {
        try {
            @SuppressWarnings("JavaReflectionMemberAccess") Method method = Activity.class.getDeclaredMethod("getActivityOptions");
            Method getActivityOptions = method;
            getActivityOptions.setAccessible(true);
            // The options are read before the conversion so they can be passed as its second
            // argument.
            Object options = getActivityOptions.invoke(activity);

            Class<?>[] classes = Activity.class.getDeclaredClasses();
            @SuppressWarnings("rawtypes") Class translucentConversionListenerClass = null;
            // If several nested types match, the last one found wins; if none match, the class
            // stays null and building the proxy below throws, so no conversion happens.
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClass = clazz;
                }
            }
            // The listener is held only weakly, so the proxy does not keep it reachable; once it
            // is collected, callbacks are dropped.
            TranslucentInvocationHandler invocationHandler = new TranslucentInvocationHandler(new WeakReference<>(listener));
            // The proxy is defined in Activity's class loader so that it can implement the nested
            // interface found above.
            Object translucentListener = Proxy.newProxyInstance(Activity.class.getClassLoader(), new Class[]{translucentConversionListenerClass}, invocationHandler);
            // Lookup needs the exact parameter types, so a differing signature ends in the catch
            // below.
            @SuppressWarnings("JavaReflectionMemberAccess") Method convertToTranslucentWithListener = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClass, ActivityOptions.class);
            convertToTranslucentWithListener.setAccessible(true);
            convertToTranslucentWithListener.invoke(activity, translucentListener, options);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Invocation handler for handling conversion after translucent
     */
    public static class TranslucentInvocationHandler implements InvocationHandler {
        public WeakReference<TranslucentListener> listenerRef;

        public TranslucentInvocationHandler(WeakReference<TranslucentListener> listenerRef) {
            this.listenerRef = listenerRef;
        }

        @Override
        public Object invoke(Object o, Method method, Object[] args) throws Throwable {
            try {
                // The first argument is treated as a success flag; missing arguments or a
                // non-boolean first argument throw and land in the catch, so nothing is forwarded.
                if ((boolean) args[0]) {
                    if (listenerRef.get() != null) {
                        listenerRef.get().onTranslucentConversion();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Listener for translucent conversion
     */
    public interface TranslucentListener {
        void onTranslucentConversion();
    }
}
