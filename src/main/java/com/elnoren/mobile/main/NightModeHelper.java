/*
 * Two parts work together here: static night-mode state shared by every caller, and a per-instance
 * overlay view. setMode changes the shared mode and notifies registered listeners. getSkinColor
 * and getSkinResId resolve a resource through resolveSkinResId under the current mode, mapping it
 * to a same-typed resource whose name adds "_n" and caching the ids found. Instances are used as
 * create().attach(activity) before showFloat or setFloatStatus, because showFloat needs the
 * activity and window manager that attach sets. hideFloat removes the overlay again.
 */
package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NightModeHelper {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_NIGHT = 1;

    public static final String SKIN_PREF_KEY = "appSkin";
    public static final String NIGHT_RES_SUFFIX = "_n";
    /**
     * Static and shared by all callers; a listener stays registered, and referenced, until
     * removeListener is called.
     */
    public static List<NightModeListener> listeners = new LinkedList<>();
    /**
     * Outer key is the resource type name such as "color"; the inner map goes from entry name plus
     * "_n" to the id getIdentifier returned, which is 0 when no such resource exists.
     */
    public static HashMap<String, HashMap<String, Integer>> resourceIdCache =
            new HashMap<String, HashMap<String, Integer>>();
    public static int nightMode = MODE_NORMAL;
    public Activity activity;
    public WindowManager windowManager;
    public View floatView = null;
    public boolean floatShown;

    public NightModeHelper() {
    }

    /**
     * 获取资源id对应的皮肤颜色
     *
     * @param colorResId 资源id
     */
    public static int getSkinColor(Context context, int colorResId) {
        // The id comes from getSkinResId, so the colour follows whatever mode setMode last stored.
        return context.getResources().getColor(getSkinResId(context, colorResId));
    }

    /**
     * 获取对应 mode 下的颜色
     */
    public static int getColorForMode(Context context, int colorResId, int mode) {
        return context.getResources().getColor(resolveSkinResId(context, colorResId, mode));
    }

    public static int getMode() {
        return nightMode;
    }

    public static int getSkinResId(final Context context, final int colorResId) {
        return resolveSkinResId(context, colorResId, getMode());
    }

    /**
     * Only MODE_NORMAL returns the id unchanged; any other mode value is treated as night.
     * Example: a color named "title" leads to a lookup of "title_n" of type "color". If that
     * exists, its id is cached and returned; if not, 0 is cached and the original id is returned.
     */
    public static int resolveSkinResId(final Context context, final int colorResId, final int mode) {
        final int normalResId = colorResId;
        if (mode == MODE_NORMAL) {
            return normalResId;
        }
        // These two calls sit outside the try, so a NotFoundException for an id that is not a
        // resource reaches the caller.
        String name = context.getResources().getResourceEntryName(normalResId);
        String type = context.getResources().getResourceTypeName(normalResId);
        HashMap<String, Integer> idCache = resourceIdCache.get(type);
        if (idCache == null) {
            // A new inner map is stored in resourceIdCache only after the getIdentifier call
            // below.
            idCache = new HashMap<String, Integer>();
        }
        Integer cacheId = idCache.get(name + NIGHT_RES_SUFFIX);
        // A cached 0 does not count as a hit, so a missing "_n" variant is looked up again on
        // every call.
        if (cacheId != null && cacheId != 0) {
            return cacheId;
        }
        try {
            // getIdentifier returns 0 rather than throwing when the name is absent; in that case
            // the normal id is returned instead.
            int recId = context.getResources().getIdentifier(name + NIGHT_RES_SUFFIX, type, context.getPackageName());
            idCache.put(name + NIGHT_RES_SUFFIX, recId);
            resourceIdCache.put(type, idCache);
            return recId != 0 ? recId : normalResId;
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
        return normalResId;
    }

    /**
     * Returns a helper with no activity; attach must be called before the overlay methods.
     */
    public static NightModeHelper create() {
        return new NightModeHelper();
    }

    /**
     * The contains check prevents duplicates, so each listener is notified at most once per mode
     * change.
     */
    public static void addListener(NightModeListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Listeners run only when the value actually changes; setting the current mode again notifies
     * nobody. The list is iterated directly, so listeners must not add or remove listeners from
     * inside onNightModeChanged.
     */
    public static void setMode(int status) {
        if (nightMode != status) {
            nightMode = status;
            if (listeners.size() > 0) {
                for (NightModeListener listener : listeners) {
                    listener.onNightModeChanged();
                }
            }
        }
    }

    public static void removeListener(NightModeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * MODE_NORMAL hides the overlay and every other value shows it.
     */
    public void setFloatStatus(int mode) {
        if (mode == MODE_NORMAL) {
            hideFloat();
        } else {
            showFloat();
        }
    }

    /**
     * Does nothing when no overlay is present; after removal, the cleared fields let showFloat add
     * a new view.
     */
    public void hideFloat() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
            floatShown = false;
        }
    }

    /**
     * The floatShown check keeps a second overlay from being stacked; windowManager must already
     * be set by attach.
     */
    public void showFloat() {
        if (floatShown) {
            return;
        }
        // Not focusable and not touchable, so input passes through to the windows underneath.
        int flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        int type;
        // TYPE_PHONE is used before Android O and TYPE_APPLICATION_OVERLAY from O on, because O is
        // where the application overlay type applies to apps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // This three-argument constructor gives a full-screen, MATCH_PARENT-sized window with a
        // transparent pixel format.
        final WindowManager.LayoutParams floatParams = new WindowManager.LayoutParams(
                type, flag, PixelFormat.TRANSPARENT);
        floatParams.gravity = Gravity.BOTTOM;
        // With bottom gravity, y offsets the view 10 pixels up from the bottom edge.
        floatParams.y = 10;
        floatView = new View(activity);
        // The overlay is a plain view whose background colour tints everything beneath it.
        floatView.setBackgroundResource(R.color.night_float_color);
        windowManager.addView(floatView, floatParams);
        floatShown = true;
    }

    /**
     * Returns this so it can be chained after create().
     */
    public NightModeHelper attach(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        return this;
    }

    public interface NightModeListener {
        public void onNightModeChanged();
    }
}
