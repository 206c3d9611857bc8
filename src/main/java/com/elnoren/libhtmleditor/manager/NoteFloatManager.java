/*
 * Shows and hides one overlay button that returns the user to a note left mid-edit, and asks
 * through a dialog whether to continue editing or keep a draft. showFloatView creates the view and
 * wires its click to remove the overlay and hand noteBundle to a listener or the audio-record
 * callback. It then places the window either fixed at the bottom-right or at remembered or
 * computed top-left coordinates. removeFloatView saves the dragged position so the next show can
 * reuse it. The static helpers read the device brand, system settings, notch features and display
 * metrics to estimate how much room system bars take when choosing that first position. Callers
 * set noteBundle, noteId, mode and listener before showing, and reset clears them.
 */
package com.elnoren.libhtmleditor.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import app.callback2.CallBackHub;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.office.utils.RomUtils;

import app.floatwindow.rom.RomChecker;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.record.view.CreateNewNoteFloatView;
import com.gartetor.util.StringUtils3;

import java.lang.reflect.Method;

public class NoteFloatManager {

    public static NoteFloatManager instance;
    /**
     * Used in computeMaxHeight both as the threshold for a short offset and as the value
     * substituted for it.
     */
    public static final int SHORT_LIMIT_DP = 100;
    public static final int DEFAULT_OFFSET_DP = 100;
    /**
     * Both the width and the height of the overlay window.
     */
    public static final int FLOAT_SIZE_DP = 60;
    /**
     * Default distance kept above the bottom when the initial vertical position is computed.
     */
    public static final int BOTTOM_MARGIN_DP = 140;
    /**
     * Measured from the right edge: getFloatX places the window's left side this far in from the
     * screen width.
     */
    public static final int LEFT_MARGIN_DP = 76;
    public OnContinueEditListener listener;
    public Context appContext;
    public Bundle noteBundle;
    public String noteId;
    public boolean visible;
    public int mode; // 当前mode
    public CreateNewNoteFloatView floatView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * -1 in both coordinates means no saved position, so showFloatView computes default
     * coordinates in movable mode.
     */
    public int lastX = -1;
    public int lastY = -1;
    /**
     * Setting names read by hasNavigationBar; the Huawei key and the default key are the same
     * string.
     */
    public static final String KEY_NAV_BAR_MIN = "navigationbar_is_min";
    public static final String KEY_NAV_BAR_MIN_ALT = "navigationbar_is_min";
    public static final String KEY_NAV_HIDE_BAR = "navigationbar_hide_bar_enabled";
    public static final String KEY_NAV_GESTURE_ON = "navigation_gesture_on";
    public static final String KEY_FORCE_FSG_NAV = "force_fsg_nav_bar";

    /**
     * visible starts true; reset is what sets it false.
     */
    public NoteFloatManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.visible = true;
    }

    public synchronized static NoteFloatManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteFloatManager(context);
        }
        return instance;
    }

    /**
     * Chooses a settings key by ROM, then reads it from Settings.Secure when the brand is VIVO or
     * OPPO and from Settings.Global otherwise, with 0 as the default. On tall screens the setting
     * decides and a value of 1 means no navigation bar. On other screens the result comes from
     * comparing the real display size with the usable size.
     */
    public static boolean hasNavigationBar(Context context) {
        String brand = Build.BRAND;
        String key = KEY_NAV_BAR_MIN;
        if (RomChecker.isMiui()) {
            key = KEY_FORCE_FSG_NAV;
        } else if (RomChecker.isHuawei()) {
            key = KEY_NAV_BAR_MIN_ALT;
        } else if (RomUtils.isVivo() || RomUtils.isOppo()) {
            key = KEY_NAV_GESTURE_ON;
        } else if ("SAMSUNG".equalsIgnoreCase(brand)) {
            key = KEY_NAV_HIDE_BAR;
        }

        boolean isHw = brand.equalsIgnoreCase("VIVO");
        isHw = isHw || brand.equalsIgnoreCase("OPPO");
        // check override settings
        int val = isHw ? Settings.Secure.getInt(context.getContentResolver(), key, 0)
                : Settings.Global.getInt(context.getContentResolver(), key, 0);

        if (isTallScreen(context)) {
            // check override settings
            return val != 1;
        }
        return hasNavBarSpace(context);
    }

    /**
     * Looks up the vendor notch helper by reflection. A missing class or method, or any invocation
     * failure, leaves the result false.
     */
    public static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null) {
                ret = (Boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Invokes the first declared method whose name matches isFeatureSupport, ignoring case, with
     * the flag shown. It returns false when the class or method cannot be found or the call
     * throws.
     */
    public static boolean hasFtNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method[] methods = ftFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if (method != null && method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        return (boolean) method.invoke(ftFeature, 0x00000020);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Despite the name, this only checks for a Xiaomi device on API 26 or later with a positive
     * status bar height.
     */
    public static boolean hasMiuiNavBar(Context context) {
        return isXiaomi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && ScreenUtil.getStatusBarHeight(context) > 0;
    }

    /**
     * Checks stop at the first true result in the order Huawei, Ft, Oppo, Xiaomi.
     */
    public static boolean hasAnyNotch(Context context) {
        return hasHuaweiNotch(context) || hasFtNotch(context) || hasOppoNotch(context) || hasMiuiNavBar(context);
    }

    /**
     * Uses the real size including system bars and takes min and max, so the result is the same in
     * both orientations. For example, 1080x2340 gives about 2.17, which counts as tall, while
     * 1080x1920 gives about 1.78, which does not.
     */
    public static boolean isTallScreen(Context context) {
        boolean ret = false;
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager != null) {
            Display mDisplay = mWindowManager.getDefaultDisplay();
            Point size = new Point();
            mDisplay.getRealSize(size);
            int widthPixels;
            int heightPixels;
            widthPixels = size.x;
            heightPixels = size.y;
            int shortSize = Math.min(widthPixels, heightPixels);
            int longSize = Math.max(widthPixels, heightPixels);
            ret = (float) longSize / (float) shortSize >= 1.97F;
        }
        return ret;
    }

    public static boolean isLandscape(Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        // Only 90 and 270 degree rotations count as landscape, measured against the display's
        // natural orientation.
        boolean isLandscapeScreen = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        return isLandscapeScreen;
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * getRealMetrics includes the areas taken by system decorations and getMetrics excludes them,
     * so any positive gap in either dimension is read as room taken by a navigation bar.
     */
    public static boolean hasNavBarSpace(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * Turns a dp offset from the bottom into a pixel offset from the top. navBarHeight actually
     * holds the status bar height. For example, with density 3, offset 140, screen height 2340,
     * status bar 72 and nav bar 132, dpAsPx is 420 and the result is 2340-420-72-132 = 1716. An
     * offset that converts to at least the screen height is replaced by the 140dp margin.
     */
    public static int computeMaxHeight(Context context, int offset, boolean shouldIgnoreNavBar) {
        // offset是从屏幕底部的偏移量
        // 返回的是从屏幕顶部的偏移量
        int navBarHeight = ScreenUtil.getStatusBarHeight(context);
        // Offsets up to 100dp return the 100dp pixel value minus the status bar height, without
        // subtracting it from the screen height.
        if (offset <= SHORT_LIMIT_DP) {
            return (int) (DimensionUtils.dpToPx(context, SHORT_LIMIT_DP) - navBarHeight);
        }
        int dpAsPx = (int) (DimensionUtils.dpToPx(context, offset));
        if (shouldIgnoreNavBar) {
            return dpAsPx - navBarHeight;
        }

        int bottomOffset = 0;
        if (hasNavigationBar(context)) bottomOffset = ScreenUtil.getNavigationBarHeight(context);
        int height = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(context)).getHeight();

        //返回从height的顶部的偏移
        if (dpAsPx >= height) {
            return (int) (height - DimensionUtils.dpToPx(context, BOTTOM_MARGIN_DP) - navBarHeight - bottomOffset);
        } else {
            return height - dpAsPx - navBarHeight - bottomOffset;
        }
    }

    /**
     * The combined condition reduces to floatView == null, so a view is created only when none is
     * held. Fixed mode disables dragging and pins the window 16dp from the right and 80dp from the
     * bottom. Movable mode reuses lastX/lastY or computes defaults.
     */
    public void showFloatView() {
        if ((floatView == null || !floatView.isShown())
                && floatView == null) {
            floatView = new CreateNewNoteFloatView(appContext);
        }
        if (mode == CommonConstants.FLOAT_MODE_FIXED) {
            lastX = -1;
            lastY = -1;
            floatView.setCanMove(false);
        } else {
            floatView.setCanMove(true);
        }
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The overlay is removed before the callbacks run, and reset clears noteBundle
                // only after it has been passed on.
                removeFloatView();
                if (listener != null) {
                    listener.onContinueEdit(noteBundle);
                } else {
                    CallBackHub.getAudioRecordCallBack().onRestoreState(noteBundle);
                }
                reset();
            }

        });
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Before API 26 the overlay type is replaced with TYPE_SYSTEM_ALERT.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Touches outside the small window reach the app below, and the overlay never takes focus
        // or keyboard input.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (mode == CommonConstants.FLOAT_MODE_FIXED) {
            layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            lastX = (int) DimensionUtils.dpToPx(appContext, 16);
            lastY = (int) DimensionUtils.dpToPx(appContext, 80);
        } else {
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            if (lastX < 0 && lastY < 0) {
                lastX = getFloatX(appContext);
                lastY = getFloatY(appContext);
            }
        }
        layoutParams.x = lastX;
        layoutParams.y = lastY;
        layoutParams.width = (int) DimensionUtils.dpToPx(appContext, FLOAT_SIZE_DP);
        layoutParams.height = (int) DimensionUtils.dpToPx(appContext, FLOAT_SIZE_DP);
        // A freshly created view is not yet shown, so it is added; an attached, shown view only
        // has its layout updated.
        if (floatView != null && floatView.isShown()) {
            windowManager.updateViewLayout(floatView, layoutParams);
        } else {
            windowManager.addView(floatView, layoutParams);
        }
    }

    /**
     * A null activity falls back to the top activity, and no dialog appears when there is none.
     * Continue restores from the audio recorder's extras when it holds a pending target, otherwise
     * from noteBundle, then resets and reports true. Keep draft discards the draft and reports
     * false.
     */
    public void showContinueDialog(Activity activity, final OnDraftChoiceListener listener) {
        if (activity == null) activity = AppLifecycleManager.getInstance().getTopActivity();
        if (activity == null) return;
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setTitleText("当前有正在编辑的笔记，是否继续编辑？");
        dialog.setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeFloatView();
                if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getExtrasValue() != null && !StringUtils3.isEmpty(AudioRecordManager.getPendingTargetValue())) {
                    CallBackHub.getAudioRecordCallBack().onRestoreState(AudioRecordManager.peekInstance().getExtrasValue());
                } else {
                    CallBackHub.getAudioRecordCallBack().onRestoreState(noteBundle);
                }
                reset();
                if (listener != null) {
                    listener.onChoice(true);
                }
            }
        });
        dialog.setNegativeButton("暂存草稿", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                discardDraft();
                if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getExtrasValue() != null && !StringUtils3.isEmpty(AudioRecordManager.getPendingTargetValue())) {
                    AudioRecordManager.releaseInstance();
                }
                if (listener != null) {
                    listener.onChoice(false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Clears the stored note and removes the overlay, which saves its position first. noteId
     * becomes empty rather than null, and mode is left unchanged.
     */
    public void reset() {
        this.noteBundle = null;
        removeFloatView();
        this.noteId = "";
        this.visible = false;
        listener = null;
    }

    /**
     * Runs the callback at once when one is given.
     */
    public void notifyDismiss(Activity activity, OnDismissCallback callback) {
        if (callback != null) {
            callback.onDone();
        }
    }

    public Bundle getNoteBundle() {
        return noteBundle;
    }

    public String getNoteId() {
        return noteId;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Saves the position only for top-left gravity, which is movable mode. Fixed mode clears it to
     * -1 so defaults are computed next time. Removal errors are swallowed, and floatView is nulled
     * in finally so the next show builds a new view.
     */
    public void removeFloatView() {
        if (floatView != null) {
            if (layoutParams != null && layoutParams.gravity == (Gravity.LEFT | Gravity.TOP)) {
                lastX = layoutParams.x;
                lastY = layoutParams.y;
            } else {
                lastX = -1;
                lastY = -1;
            }
            try {
                windowManager.removeViewImmediate(floatView);
            } catch (Exception e) {

            } finally {
                floatView = null;
            }
        }
    }

    /**
     * The callback receives noteId before reset empties it. reset's own removeFloatView call finds
     * floatView already null and does nothing. The mode returns to 0.
     */
    public void discardDraft() {
        CallBackHub.getAudioRecordCallBack().onNoteCidReady(noteId);
        removeFloatView();
        setMode(0);
        reset();
        if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getExtrasValue() != null && !StringUtils3.isEmpty(AudioRecordManager.getPendingTargetValue())) {
            AudioRecordManager.releaseInstance();
        }
    }

    public void setNoteBundle(Bundle noteBundle) {
        this.noteBundle = noteBundle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setListener(OnContinueEditListener listener) {
        this.listener = listener;
    }

    /**
     * In portrait the window's left edge is the screen width minus 76dp. For example, at density 3
     * on a 1080px width that gives 1080-228 = 852. The 180px-wide view then ends 48px (16dp) from
     * the right. Landscape further subtracts the status bar height for notched non-Oppo devices
     * and the navigation bar height when one is detected.
     */
    public final int getFloatX(Context context) {
        if (context == null) {
            LogFacade.createWriter().warn("setNoteFloatViewX context is null");
            return 0;
        }
        int x = (int) DimensionUtils.dpToPx(context, LEFT_MARGIN_DP) + 0;
        int maxWidth = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(context)).getWidth();
        if (isLandscape(context)) {
            x = maxWidth - x;
            if (hasAnyNotch(context) && !hasOppoNotch(context))
                x -= ScreenUtil.getStatusBarHeight(context);
            if (hasNavigationBar(context))
                x -= ScreenUtil.getNavigationBarHeight(context);
            return x;
        } else {
            return maxWidth - x;
        }
    }

    /**
     * Portrait delegates to computeMaxHeight with the 140dp margin. Landscape subtracts only that
     * margin and the status bar height from the screen height.
     */
    public final int getFloatY(Context context) {
        if (context == null) {
            LogFacade.createWriter().warn("setNoteFloatViewY context is null");
            return 0;
        }
        boolean isLandscape = isLandscape(context);
        if (!isLandscape) {
            return computeMaxHeight(context, BOTTOM_MARGIN_DP, false);
        }
        int maxHeight = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(context)).getHeight();
        return (int) (maxHeight - DimensionUtils.dpToPx(context, BOTTOM_MARGIN_DP) - ScreenUtil.getStatusBarHeight(context));
    }

    // 继续编辑回调
    public interface OnContinueEditListener {
        /**
         * @param bundle 笔记所在参数
         */
        void onContinueEdit(Bundle bundle);
    }

    // 丢弃回调
    public interface OnDismissCallback {
        void onDone();
    }

    /**
     * Receives true from the continue button and false from the keep-draft button, each after the
     * note state has been handled.
     */
    public interface OnDraftChoiceListener {
        /**
         * @param isContinueEdit 是否继续编辑
         */
        void onChoice(boolean isContinueEdit);
    }
}
