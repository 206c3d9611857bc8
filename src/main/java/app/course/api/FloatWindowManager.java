/*
 * Tracks small floating windows and picks screen positions for them. Static helpers read the real
 * display size, status and navigation bars, and an optional initial size in dp, then turn these
 * into pixel x/y offsets. A lazily created singleton keeps the shown windows by id, plus the first
 * window added, which acts as an anchor. getWindowToShow tests each stored window against three
 * fixed slots stacked down the right edge and returns the first free slot. placeNewWindow instead
 * stacks a window below the lowest one or starts a column to the left of the anchor.
 */
package app.course.api;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.office.utils.RomUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FloatWindowManager {

    /**
     * Holds a window's top-left corner in pixels. The overlap and slot tests also use height as
     * the window's width, so each window is treated as a square. The setters return this so a
     * config can be built in one chained expression.
     */
    public static class FloatWindowConfig {
        public int height;
        public int x;
        public int y;

        public int getHeight() {
            return height;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public FloatWindowConfig setHeight(int size) {
            this.height = size;
            return this;
        }

        public FloatWindowConfig setX(int x) {
            this.x = x;
            return this;
        }

        public FloatWindowConfig setY(int y) {
            this.y = y;
            return this;
        }
    }
    public static final String FLOAT_WINDOW_POSITION_KEY = "FloatWindowPosition";
    public static final int WINDOW_SIZE_LARGE = 100;
    public static final int WINDOW_SIZE_MEDIUM = 100;
    public static final int WINDOW_SIZE_SMALL = 100;

    /**
     * Picks a settings key through the RomUtils vendor checks: one key for the first vendor, the
     * gesture key for two others, a hide-bar key when Build.BRAND matches one brand, and the min
     * key otherwise. If the setting is missing, 0 is read.
     */
    public static boolean hasNavigationBar(Context context) {
        String settingKey;
        if (RomUtils.isXiaomi()) {
            settingKey = FORCE_FSG_NAV_BAR_KEY;
        } else if (!RomUtils.isHuawei()) {
            settingKey = (RomUtils.isVivo() || RomUtils.isOppo()) ? NAVIGATION_GESTURE_KEY : "SAMSUNG".equalsIgnoreCase(Build.BRAND) ? NAVBAR_HIDE_BAR_KEY : NAVBAR_MIN_KEY;
        } else {
            settingKey = NAVBAR_MIN_KEY_ALT;
        }
        int navBarSetting;
        // Whether the Secure or the Global table is read depends on Build.BRAND, tested apart from
        // the RomUtils checks that chose the key.
        if (Build.BRAND.equalsIgnoreCase("VIVO") || Build.BRAND.equalsIgnoreCase("OPPO")) {
            navBarSetting = Settings.Secure.getInt(context.getContentResolver(), settingKey, 0);
        } else {
            navBarSetting = Settings.Global.getInt(context.getContentResolver(), settingKey, 0);
        }
        // On long screens a value of exactly 1 in the setting means no navigation bar, and any
        // other value, including the default 0, means one is present. On other screens the setting
        // is ignored and hasSystemBars decides.
        return isLongScreen(context) ? navBarSetting != 1 : hasSystemBars(context);
    }
    public static final String FORCE_FSG_NAV_BAR_KEY = "force_fsg_nav_bar";
    public static volatile FloatWindowManager instance;
    public static volatile boolean longScreen = false;

    public static final int MAX_HEIGHT_DP = 380;
    public static final int MIN_HEIGHT_DP = 140;
    public static final int MIN_OFFSET_DP = 140;
    public static final String NAVBAR_HIDE_BAR_KEY = "navigationbar_hide_bar_enabled";
    public static final String NAVBAR_MIN_KEY = "navigationbar_is_min";
    public static final String NAVBAR_MIN_KEY_ALT = "navigationbar_is_min";
    public static final String NAVIGATION_GESTURE_KEY = "navigation_gesture_on";
    public static final int ZERO_OFFSET = 0;
    public static final int ITEM_HEIGHT_DP = 210;
    public static final int DEFAULT_WIDTH_DP = 76;
    public static final int SPACING_DP = 60;
    /**
     * Shown windows keyed by the caller's id. Only placeNewWindow and getWindowToShow read the
     * map.
     */
    public Map<String, FloatWindowConfig> windows = new HashMap();
    /**
     * Set by putWindow when it adds to an empty map. removeWindow leaves it in place, so later
     * placements still measure from the first window even after that window is gone.
     */
    public FloatWindowConfig anchorWindow;

    /**
     * Double-checked locking: instance is volatile, so a thread that sees it non-null also sees
     * the fully built object, and the lock is taken only while it is still null.
     */
    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }


    /**
     * getRealMetrics reports the whole panel, system bar areas included, so offsets worked out
     * from this height count from the physical bottom edge.
     */
    public static int getScreenHeight(Context context) {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);

            return displayMetrics.heightPixels;
        }
    public static int getScreenWidth(Context context) {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);

            return displayMetrics.widthPixels;
    }
    // Long screen: long side at least 1.97 times the short side; once set it stays set.
    public static boolean isLongScreen(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getRealSize(point);
            int x = point.x;
            int y = point.y;
            float longSide = x < y ? y : (float) x;
            if (x >= y) {
                x = y;
            }
            // x now holds the short side. A 1080x2340 panel gives 2340/1080 ≈ 2.17 and is long,
            // while 1080x1920 gives about 1.78 and leaves the flag unchanged.
            if (longSide / ((float) x) >= 1.97f) {
                longScreen = true;
            }
        }
        return longScreen;
    }

    // True when the real display is larger than the usable area, i.e. system bars take space.
    public static boolean hasSystemBars(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(realMetrics);
        int realHeight = realMetrics.heightPixels;
        int realWidth = realMetrics.widthPixels;
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        int height = metrics.heightPixels;
        // getMetrics leaves out the system decoration area. For example, a real height of 2340
        // against a usable 2208 gives true.
        return realWidth - metrics.widthPixels > 0 || realHeight - height > 0;
    }

        /**
         * initHeight is in dp. With density 3 and a 72px status bar: initHeight 100 (≤140) returns
         * 420−72=348. initHeight 200 on a 2340px screen gives 600px, which is 72 when isFromTop
         * and 2340−600−72=1668 otherwise. A height at or above the screen height falls back to
         * screen−140dp−status bar.
         */
        public static int getInitialY(Context context, int initHeight, boolean isFromTop) {
            int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
            if (initHeight <= 140) {
                return (int) (DimensionUtils.dpToPx(context, 140) - statusBarHeight);
            }
            int screenHeight = getScreenHeight(context);
            int heightPx = (int) DimensionUtils.dpToPx(context, initHeight);
            return heightPx >= screenHeight ? (int) ((screenHeight - DimensionUtils.dpToPx(context, 140)) - ((float) statusBarHeight)) : isFromTop ? heightPx - statusBarHeight : (screenHeight - heightPx) - statusBarHeight;
        }



    /**
     * The result is the left edge that puts a window of initWidth dp flush with the right side. On
     * a 1080px screen at density 3, 50dp gives 1080−150=930, while 0, a negative width or one
     * wider than the screen gives 1080−228=852 (76dp).
     */
    public static int getInitialX(Context context, int initWidth) {
        int screenWidth = getScreenWidth(context);
        int dpToPx = (int) DimensionUtils.dpToPx(context, initWidth);
        return initWidth > 0 && dpToPx < screenWidth ? screenWidth - dpToPx : (int) (screenWidth - DimensionUtils.dpToPx(context, DEFAULT_WIDTH_DP));
    }

    /**
     * Same as getInitialY, except that bottom-anchored offsets also subtract the navigation bar
     * height. The isFromTop branch returns before the screen height is read, so it is not capped
     * at the screen size the way getInitialY caps it.
     */
    public static int getDefaultY(Context context, int initHeight, boolean isFromTop) {
        int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
        if (initHeight <= 140) {
            return (int) (DimensionUtils.dpToPx(context, 140) - statusBarHeight);
        }
        int heightPx = (int) DimensionUtils.dpToPx(context, initHeight);
        if (isFromTop) {
            return heightPx - statusBarHeight;
        }
        int navBarHeight;
        // hasNavigationBar depends on vendor settings, so the bar height is subtracted only when
        // that check says a bar is shown.
        if (hasNavigationBar(context)) {
            navBarHeight = ScreenUtil.getNavigationBarHeight(context);
        } else {
            navBarHeight = 0;
        }
        int screenHeight = getScreenHeight(context);
        return heightPx >= screenHeight ? (int) (screenHeight - DimensionUtils.dpToPx(context, 140) - statusBarHeight - navBarHeight) : (screenHeight - heightPx) - statusBarHeight - navBarHeight;
    }

    /**
     * Without stored windows it returns a 72dp window at the given x/y. With windows present it
     * sorts copies of the map's values to find the lowest window (largest y) and the rightmost
     * window (largest x), then stacks or wraps relative to the anchor. The comparators subtract
     * coordinates, which suits screen-sized values.
     */
    public FloatWindowConfig placeNewWindow(Context context, int x, int y) {
        if (this.windows.size() >= 1) {
            // A copy of the anchor, so that returning it cannot let a caller change the stored
            // anchor.
            FloatWindowConfig anchorCopy = new FloatWindowConfig().setHeight(this.anchorWindow.getHeight()).setX(this.anchorWindow.getX()).setY(this.anchorWindow.getY());
            Collection<FloatWindowConfig> values = this.windows.values();
            int displayHeight = ScreenUtil.getDisplaySize(ScreenUtil.getDisplay(context)).getHeight();
            ArrayList byY = new ArrayList();
            byY.addAll(values);
            Collections.sort(byY, new Comparator<FloatWindowConfig>() {

                @Override
                public int compare(FloatWindowConfig floatWindowConfig, FloatWindowConfig floatWindowConfig2) {
                    return floatWindowConfig.y - floatWindowConfig2.y;
                }
            });
            FloatWindowConfig lowestWindow = (FloatWindowConfig) byY.get(byY.size() - 1);
            ArrayList byX = new ArrayList();
            byX.addAll(values);
            Collections.sort(byX, new Comparator<FloatWindowConfig>() {

                @Override
                public int compare(FloatWindowConfig floatWindowConfig, FloatWindowConfig floatWindowConfig2) {
                    return floatWindowConfig.x - floatWindowConfig2.x;
                }
            });
            FloatWindowConfig rightmostWindow = (FloatWindowConfig) byX.get(byX.size() - 1);
            // Stacking happens only when every window lies at or below the anchor's y and none
            // lies to the right of its x.
            if (lowestWindow.getY() >= anchorCopy.getY() && rightmostWindow.getX() <= anchorCopy.getX()) {
                // If the lowest window still starts on screen, the new window goes 10dp below its
                // bottom at the caller's x. Otherwise it starts a new column at the anchor's y,
                // one anchor-width plus 10dp to the left, clamped at 0. For example, anchor x=900
                // with height 216 and 30px for 10dp gives x=654.
                return lowestWindow.y < displayHeight ? new FloatWindowConfig().setX(x).setY((int) (((float) lowestWindow.y) + lowestWindow.getHeight() + DimensionUtils.dpToPx(context, 10))) : new FloatWindowConfig().setX(x).setY((int) (((float) lowestWindow.y) + lowestWindow.getHeight() + DimensionUtils.dpToPx(context, 10))).setY(this.anchorWindow.getY()).setX(this.anchorWindow.getX() - this.anchorWindow.getHeight() - DimensionUtils.dpToPx(context, 10) > 0.0f ? (int) ((this.anchorWindow.getX() - this.anchorWindow.getHeight()) - DimensionUtils.dpToPx(context, 10)) : 0);
            }
            rightmostWindow.getX();
            anchorCopy.getX();
            // In every other layout the anchor's own position is returned, so the new window sits
            // on top of it.
            return anchorCopy;
        }
        return new FloatWindowConfig().setHeight((int) DimensionUtils.dpToPx(context, 72)).setX(x).setY(y);
    }


    /**
     * Right-edge column start: display width minus 87dp, and 92dp down minus the status bar. At
     * density 3 on a 1080px display this is x=819 and y=276−status bar.
     */
    public FloatWindowConfig getWindowToShow(Context context) {
        int defaultX = (int) ((((float) ScreenUtil.getDisplaySize(ScreenUtil.getDisplay(context)).getWidth()) - DimensionUtils.dpToPx(context, 87)));
        int defaultY = (int) (DimensionUtils.dpToPx(context, 92) - ScreenUtil.getStatusBarHeight(context));

        FloatWindowConfig fallbackConfig = new FloatWindowConfig()
                .setHeight((int) DimensionUtils.dpToPx(context, 72))
                .setX(defaultX)
                .setY(defaultY);
        // The fallback is used only when all three slots are taken. It copies the anchor when
        // there is one, and otherwise matches the first slot.
        if (anchorWindow != null) {
            fallbackConfig = new FloatWindowConfig()
                    .setHeight(anchorWindow.getHeight())
                    .setX(anchorWindow.getX())
                    .setY(anchorWindow.getY());
        }
        List<FloatWindowConfig> defaultPositions = buildDefaultPositions(context, defaultX, defaultY);



        if (!windows.isEmpty()) {
            for (FloatWindowConfig window : windows.values()) {
                if (isOverlapping(context, window, defaultX, defaultY)) {
                    // Each overlapping window takes up a default position.
                    removeOverlapping(defaultPositions, window);
                }
            }
        }
        // Slots keep their top-to-bottom order, so the highest free slot wins.
        return !defaultPositions.isEmpty() ? defaultPositions.get(0) : fallbackConfig;
    }
    /**
     * Three 72dp slots in one column at defaultX, with 10dp gaps. At density 3 the heights are
     * 216px and the gaps 30px, so the y values are defaultY, defaultY+246 and defaultY+492.
     */
    public final List<FloatWindowConfig> buildDefaultPositions(Context context, int defaultX, int defaultY) {
        int windowHeight = (int) DimensionUtils.dpToPx(context, 72);
        ArrayList<FloatWindowConfig> defaultPositions = new ArrayList<>();

        defaultPositions.add(new FloatWindowConfig()
                .setX(defaultX)
                .setY(defaultY)
                .setHeight((int) DimensionUtils.dpToPx(context, 72)));

        defaultPositions.add(new FloatWindowConfig()
                .setX(defaultX)
                .setY((int) (defaultY + windowHeight + DimensionUtils.dpToPx(context, 10)))
                .setHeight((int) DimensionUtils.dpToPx(context, 72)));

        defaultPositions.add(new FloatWindowConfig()
                .setX(defaultX)
                .setY((int) (defaultY + 2 * windowHeight + DimensionUtils.dpToPx(context, 20)))
                .setHeight((int) DimensionUtils.dpToPx(context, 72)));



        return defaultPositions;
    }

    /**
     * Only a non-null window added to an empty map becomes the anchor. Later puts, and re-puts
     * under the same id, leave the anchor unchanged.
     */
    public void putWindow(String id, FloatWindowConfig window) {
        if (this.windows.isEmpty() && window != null) {
            this.anchorWindow = window;
        }
        this.windows.remove(id);
        this.windows.put(id, window);
    }

    /**
     * The anchor is not cleared here, even when the map becomes empty. The next putWindow into the
     * empty map replaces it.
     */
    public void removeWindow(String id) {
        if (!this.windows.isEmpty()) {
            this.windows.remove(id);
        }
    }
    /**
     * Checks three vertical bands that follow the three slots, but sizes them with the window's
     * own height and not the 72dp slot height. A band matches when the window's right edge passes
     * defaultX and its vertical span overlaps the band. Nothing is checked to the right of the
     * column.
     */
    public final boolean isOverlapping(Context context, FloatWindowConfig showWindow, int defaultX, int defaultY) {
        if (showWindow.getX() + showWindow.getHeight() > defaultX &&
                showWindow.getY() < defaultY + showWindow.getHeight() &&
                showWindow.getY() + showWindow.getHeight() > defaultY) {
            return true;
        } else if (showWindow.getX() + showWindow.getHeight() > defaultX &&
                showWindow.getY() < defaultY + 2 * showWindow.getHeight() + DimensionUtils.dpToPx(context, 10) &&
                showWindow.getY() + showWindow.getHeight() > defaultY + showWindow.getHeight() + DimensionUtils.dpToPx(context, 10)) {
            return true;
        } else return showWindow.getX() + showWindow.getHeight() > defaultX &&
                showWindow.getY() < defaultY + 3 * showWindow.getHeight() + DimensionUtils.dpToPx(context, 20) &&
                showWindow.getY() + showWindow.getHeight() > defaultY + 2 * showWindow.getHeight() + DimensionUtils.dpToPx(context, 20);
    }
    /**
     * Removes the first slot whose square, with inclusive edges, contains the window's top-left
     * corner, then stops. Each window frees at most one slot, and a window that overlaps a band
     * but has its corner outside every slot removes none.
     */
    public final void removeOverlapping(List<FloatWindowConfig> defaultPositions, FloatWindowConfig showWindow) {
        Iterator<FloatWindowConfig> iterator = defaultPositions.iterator();
        while (iterator.hasNext()) {
            FloatWindowConfig config = iterator.next();
            if (showWindow.getX() >= config.getX() &&
                    showWindow.getX() <= config.getX() + config.getHeight() &&
                    showWindow.getY() >= config.getY() &&
                    showWindow.getY() <= config.getY() + config.getHeight()) {
                iterator.remove();
                break;
            }
        }
    }
}
