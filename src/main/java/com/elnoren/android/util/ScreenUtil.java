package com.elnoren.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.util.Size;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Screen measures. The callers reach the display by several names (getDisplay, getDefaultDisplay,
 * getDisplayInfo, getDisplayMetrics, getScreenMetrics) and its size by several (getScreenSize,
 * getSize, getDisplaySize, toSize); each pair is the same thing.
 */
public class ScreenUtil {

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static Display getDisplay(WindowManager windowManager) {
        return windowManager.getDefaultDisplay();
    }

    public static Display getDisplay(Context context) {
        return getDisplay(getWindowManager(context));
    }

    public static Display getDefaultDisplay(WindowManager windowManager) {
        return getDisplay(windowManager);
    }

    public static Display getDefaultDisplay(Context context) {
        return getDisplay(context);
    }

    public static Display getDisplayInfo(WindowManager windowManager) {
        return getDisplay(windowManager);
    }

    public static Display getDisplayInfo(Context context) {
        return getDisplay(context);
    }

    public static Display getDisplayMetrics(Context context) {
        return getDisplay(context);
    }

    public static Display getScreenMetrics(Context context) {
        return getDisplay(context);
    }

    /** The size of the area apps draw in (the screen less the system bars it always shows). */
    public static Size getScreenSize(Display display) {
        Point point = new Point();
        display.getSize(point);
        return new Size(point.x, point.y);
    }

    public static Size getScreenSize(WindowManager windowManager) {
        return getScreenSize(getDisplay(windowManager));
    }

    public static Size getScreenSize(Context context) {
        return getScreenSize(getDisplay(context));
    }

    public static Size getSize(Display display) {
        return getScreenSize(display);
    }

    public static Size getDisplaySize(Display display) {
        return getScreenSize(display);
    }

    public static Size getDisplaySize(Context context) {
        return getScreenSize(context);
    }

    public static Size toSize(Display display) {
        return getScreenSize(display);
    }

    /** The whole physical screen, system bars included. */
    public static Size getRealSize(Display display) {
        Point point = new Point();
        display.getRealSize(point);
        return new Size(point.x, point.y);
    }

    public static int getStatusBarHeight(Context context) {
        return getDimensionPixelSize(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimensionPixelSize(context, "navigation_bar_height");
    }

    private static int getDimensionPixelSize(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The activity a (possibly wrapped) context belongs to, or null. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The activity's context when there is one, else the context given. */
    public static Context getWindowContext(Context context) {
        Activity activity = getActivity(context);
        return activity != null ? activity : context;
    }

    public static ViewGroup getDecorView(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }
}
