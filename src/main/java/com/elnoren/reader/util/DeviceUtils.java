/*
 * Reads display size, density and system-bar dimensions, detects screen cutouts, and sets window
 * and system-UI flags for the reader screen. Most lookups either read framework resources by name
 * or reach hidden system properties and vendor classes through reflection; on any failure they log
 * and return a default such as false, 0 or null. Cutout detection uses platform insets or a
 * per-manufacturer check. applyStatusBarStyle picks setImmersiveMode at creation and
 * setFullScreenFlags later. Both use isAllScreenDevice and the eye-protection status-bar color.
 * Every member is static, and the only fields are constants.
 */
package com.elnoren.reader.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.EpubViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

public class DeviceUtils {
    public static final String logTag = "DevicesUtil";

    /**
     * Multiplies by scaledDensity, which includes the user's font scale, then adds 0.5 before the
     * int cast so positive results round to nearest; e.g. 15 sp at 2.75 gives 41.25 + 0.5 = 41.75,
     * truncated to 41.
     */
    public static int spToPx(Context context, float fSp)
    {
        float  fScale = context.getResources().getDisplayMetrics().scaledDensity;
        return   (int) (fSp * fScale + 0.5f);
    }
    /**
     * getIdentifier returns 0 when the framework has no dimen of that name, so the result is 0 in
     * that case; same lookup and result as getStatusBarHeight.
     */
    public static int getStatusBarHeightFromResources(Context context) {
        int statusBarHeight = 0;
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resId);
        }
        return statusBarHeight;
    }

    /**
     * 根据系统配置和mainkeys属性判断是否有导航栏
     */
    public static boolean hasNavigationBar(Context context) {
        // The framework bool config_showNavigationBar gives the starting value; the mainkeys
        // property then overrides it, with "1" forcing false and "0" forcing true, and any other
        // value, or a reflection failure, keeps the config value.
        boolean hasNavigationBar = false;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = resources.getBoolean(id);
        }
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            // get is static, so the receiver passed to invoke is ignored; the result is the
            // property string for the key.
            String mainKeys = (String) systemProperties.getMethod("get", String.class).invoke(systemProperties, "qemu.hw.mainkeys");
            if ("1".equals(mainKeys)) {
                hasNavigationBar = false;
            } else if ("0".equals(mainKeys)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
        }
        return hasNavigationBar;
    }


    /**
     * Counts as a tall screen when the longer side divided by the shorter is at least 1.97;
     * returns false when no window manager is available.
     */
    public static boolean isAllScreenDevice(Context context){
        boolean bRet = false;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if( windowManager != null ) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            // getRealSize includes the system bars, so the ratio reflects the physical panel
            // rather than the app area.
            display.getRealSize(point);
            float width = point.x;
            float height = point.y;
            float temp;
            // Swaps so height is always the longer side, making the test independent of
            // orientation; e.g. 2340x1080 becomes 1080 by 2340, ratio 2.17, true, while 1080x1920
            // gives 1.78, false.
            if(width > height){
                temp=height;
                height=width;
                width=temp;
            }
            if(height/width>=1.97f){
                bRet=true;

            }
            Log.i("DevicesUtils","height/width="+height/width+"isAllScreenDevice:"+bRet);
        }
        return bRet;
    }



    /**
     * Same rounding as spToPx but with density, which ignores font scale; e.g. 10 dp at 2.75 gives
     * 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, int dpValue)
    {
        float  fScale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue*fScale + 0.5f);
    }

    /**
     * Both read resource display metrics, not the real panel size that isAllScreenDevice uses.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * Calls a static no-argument getNotchSize on a vendor class loaded through the context's class
     * loader; on devices without that class, or on any other failure, the preset {0, 0} is
     * returned and the error is logged.
     */
    public static int[] getNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            Class cls = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = cls.getMethod("getNotchSize");
            ret = (int[]) get.invoke(cls);
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(logTag, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(logTag, "getNotchSize Exception");
        }
        return ret;
    }

    /**
     * 获取系统的BuildDisplayId
     * @return 系统的BuildDisplayId
     */
    public static String getBuildDisplayId(){
        return getSystemProperty("ro.build.display.id","");
    }

    /**
     * 获取系统mainkeys属性
     * @return 系统mainkeys属性
     */
    public static String getMainKeysProperty() {
        String property = null;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method= systemProperties.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            property = (String) method.invoke(null, "qemu.hw.mainkeys");
        }
        catch (Exception ignored) {
        }
        return property;
    }

    /**
     * The framework dimen is returned whether or not the bar is shown; in this file the value is
     * only logged.
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height","dimen", "android");
        if (id > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(id);
        }
        return navigationBarHeight;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            return statusBarHeight;
        }
        return statusBarHeight;
    }

    /**
     * Return values of getRomType; callers compare against these constants.
     */
    public static final String miuiRomId = "sys_miui";
    public static final String emuiRomId = "sys_emui";
    public static final String flymeRomId = "sys_flyme";

    /**
     * 获取rom类型
     * @return 类型
     */
    public static String getRomType() {
        // Loads build.prop under the system root directory and checks for the presence of property
        // keys: the first group of three wins, then the second group. Only when neither group
        // matches does it test the display id. Returns null when nothing matches or when opening
        // or reading the file throws IOException, which is logged and skips the display-id check.
        String type = null;
        try {
            Properties prop = new Properties();
            try (FileInputStream inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                prop.load(inputStream);
            }
            if (prop.getProperty(miuiVersionCodeProp, null) != null ||
                    prop.getProperty(miuiVersionNameProp, null) != null ||
                    prop.getProperty(miuiStorageProp, null) != null) {
                type = miuiRomId;
            } else if (prop.getProperty(emuiApiLevelProp, null) != null ||
                    prop.getProperty(emuiVersionProp, null) != null ||
                    prop.getProperty(huaweiSystemVersionProp, null) != null) {
                type = emuiRomId;
            }else{
                // The display id is lowercased so the substring test ignores case.
                if(getBuildDisplayId().toLowerCase().contains("flyme")){
                    type = flymeRomId;
                }
            }
        } catch (IOException e) {
            Log.e(logTag, Log.getStackTraceString(e));
        }
        return type;
    }

    /**
     * Only whether these keys exist in build.prop matters to getRomType; their values are never
     * read.
     */
    public static final String miuiVersionCodeProp = "ro.miui.ui.version.code";
    public static final String miuiVersionNameProp = "ro.miui.ui.version.name";
    public static final String miuiStorageProp = "ro.miui.internal.storage";
    public static final String emuiApiLevelProp = "ro.build.hw_emui_api_level";
    public static final String emuiVersionProp = "ro.build.version.emui";
    public static final String huaweiSystemVersionProp = "ro.confg.hw_systemversion";

    /**
     * 根据key查找对应属性，找不到时则返回默认值
     * @param key 系统属性key
     * @param defaultValue 默认属性Value
     * @return 系统属性Value
     */
    public static String getSystemProperty(String key, String defaultValue) {
        // The default is set before the try so it is returned when reflection fails; for a missing
        // key, the two-argument get returns the default itself.
        String property = defaultValue;
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);
            property = (String) method.invoke(spClz, key, defaultValue);
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
        }
        return property;
    }

    /**
     * 判断当前系统是否使用【虚拟按键】
     * @param context 上下文
     * @return 当前系统是否有【虚拟按键】
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean isNavigationBarVisible(Context context){
        // The initial true is overwritten on every path.
        boolean isShowNavigatorBar = true;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        //通过判断设备是否有菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
        if (id == 0) {
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
        isShowNavigatorBar = resources.getBoolean(id);
        // Same override rule as hasNavigationBar: "1" forces false, "0" forces true, null or other
        // values keep the config value.
        String property = getMainKeysProperty();
        if ("1".equals(property)) {
            isShowNavigatorBar = false;
        } else if ("0".equals(property)) {
            isShowNavigatorBar = true;
        }
        return isShowNavigatorBar;
    }

    /**
     * Loads a vendor utility class through the activity's class loader and calls its static
     * hasNotchInScreen; where the class is absent, or on any other failure, the exception is
     * logged and the result is false.
     */
    public static boolean hasHuaweiNotch(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
        }
        return ret;
    }


    /**
     * With newMgmt false on API 28 or later, only the platform DisplayCutout decides, and that
     * branch returns on every path. Otherwise Build.MANUFACTURER, compared ignoring case, selects
     * one vendor check, and an empty or unmatched manufacturer gives false.
     */
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    public static boolean hasNotch(Activity activity, boolean newMgmt) {
        boolean ret = false;
        if (!newMgmt && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decor = activity.getWindow().getDecorView();
            // getRootWindowInsets is null while the decor view is not attached, which is reported
            // as no cutout.
            WindowInsets info = decor.getRootWindowInsets();
            if (info != null) {
                DisplayCutout cutout = info.getDisplayCutout();
                if (cutout != null)
                {
                    List<Rect> rectList = cutout.getBoundingRects();
                    // A cutout object with no bounding rects is also treated as no cutout.
                    if (rectList != null && rectList.size() > 0)
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        final String manufacturer = Build.MANUFACTURER;
        Log.i(logTag, manufacturer);
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        // 华为
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            return hasHuaweiNotch(activity);
        }
        // 小米
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            return isXiaomiNotch();
        }
        // OPPO
        if (manufacturer.equalsIgnoreCase("oppo")) {
            return hasOppoNotch(activity);
        }
        // VIVO
        if (manufacturer.equalsIgnoreCase("vivo")) {
           return  isVivoNotch();
        }

        if(manufacturer.equalsIgnoreCase("MEIZU")){
            return isMeizuFringeDevice();
        }

        return false;
    }
    /**
     * Scans the declared methods for the first one named isFeatureSupport, ignoring case, and
     * invokes it statically with the flag value; no parameter types are matched up front, so a
     * signature mismatch shows up as an exception that is logged and leaves false.
     */
    public static boolean isFtFeatureSupported(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method[] methods = ftFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method ;
                    method = methods[i];
                    if (method != null) {
                        String methodName = method.getName();
                        if(methodName.equalsIgnoreCase("isFeatureSupport")) {
                            ret = (boolean)method.invoke(ftFeature, 0x00000020);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
        }
        return ret;
    }

    /**
     * 魅族是否是刘海屏
     * @return true:是 false:否
     */
    public static boolean isMeizuFringeDevice() {
        // Reads a static boolean field, hence the null receiver; false when the class or field is
        // absent.
        boolean round = false;
        try {
            Class clazz = Class.forName("flyme.config.FlymeFeature");
            Field field = clazz.getDeclaredField("IS_FRINGE_DEVICE"); //静态变量
            round = (boolean) field.get(null);
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
        }

        return round;
    }

    /**
     * 判断是否存在OPPO刘海
     * @param activity Activity
     * @return true存在，false不存在
     */
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    public static boolean hasOppoNotch(Activity activity) {
        // Checks a system feature string through PackageManager instead of reflection.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断是否存在vivo刘海
     */
    public static boolean isVivoNotch() {
        // Unlike isFtFeatureSupported, this looks up isFeatureSupport(int) by its exact signature
        // and passes the same flag value.
        boolean ret = false;
        try {
            Class ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) method.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
        }
        return ret;
    }

    /**
     * 判断是否存在小米刘海
     */
    public static boolean isXiaomiNotch() {
        // Calls SystemProperties.getInt(key, 0) and is true only when the value is exactly 1, so a
        // missing property yields 0 and false.
        boolean ret = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = "ro.miui.notch";
            // The boxed Integer 0 is unboxed by reflection into the int parameter.
            valueArgs[1] = 0;
            ret = (Integer)get.invoke(SystemProperties, valueArgs) == 1;
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
        }
        return  ret;
    }

    /**
     * Same threshold as the literal SDK_INT >= 23 checks in the flag setters below.
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /** Width and height of the screen the window can draw on (the notch left out). */
    public static int[] getScreenSize(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // An empty visible frame falls back to resource display metrics, still ordered {width,
        // height}.
        if (frame.isEmpty()) {
            return new int[]{getScreenWidth(activity), getScreenHeight(activity)};
        }
        return new int[]{frame.width(), frame.height()};
    }


    /**
     * Does nothing below API 23. It reads the current system UI visibility and ORs or masks out
     * bit 8192, keeping the other bits. Both branches then make the status bar transparent, and
     * when eye protection is on the protection color replaces it.
     */
    public static void  setStatusBarLightMode(Activity activity, boolean dark) {

        Window window = activity.getWindow();
        View decor = window.getDecorView();
        if (Build.VERSION.SDK_INT >= 23) {
            if (dark) {
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | 8192);
                window.setStatusBarColor(0);
                if (AppLifecycleManager.getInstance().isProtectionEnabled()){
                    window.setStatusBarColor(activity.getResources().getColor(R.color.lib_reader_color_eyes_protect_color));
                }
            }else{
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~8192);
                window.setStatusBarColor(0);
                if (AppLifecycleManager.getInstance().isProtectionEnabled()){
                    window.setStatusBarColor(activity.getResources().getColor(R.color.lib_reader_color_eyes_protect_color));
                }
            }
        }
    }

    public static void applyStatusBarStyle(Activity activity, EpubViewModel model, boolean onCreate) {
        // A display mode of 3 is treated as night mode; a null model, reader or settings anywhere
        // in the chain counts as not night.
        boolean isNightMode = model != null && model.getReader() != null && model.getReader().ensureSettings() != null && model.getReader().ensureSettings().getDisplayMode() == 3;
        if (onCreate) {
            setImmersiveMode(activity, isNightMode);
        } else {
            setFullScreenFlags(activity, false, isNightMode);
        }
    }


    /**
     * navHeight and isShowNavigate are only logged. Below API 23 both branches only add
     * FLAG_FULLSCREEN to the window attributes. The isShown branch never adds
     * SYSTEM_UI_FLAG_FULLSCREEN, so the status bar stays visible there.
     */
    public static void setFullScreenFlags( Activity activity, boolean isShown,boolean isNightMode) {
        int navHeight = getNavigationBarHeight(activity);
        boolean isShowNavigate = isNavigationBarVisible(activity);
        Log.i("DeviceUtils", navHeight + " isShowNavigate = " + isShowNavigate);
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        if (isShown) {
            if (Build.VERSION.SDK_INT >= 23) {
                int flags = 0
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                // LIGHT_STATUS_BAR was just set, so the XOR in night mode always clears it rather
                // than toggling an unknown state.
                flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (isNightMode){
                    //去除白底以后，状态栏文字和图标变为白色
                    flags = flags^View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR ;
                }
                // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
                // and FLAG_TRANSLUCENT_STATUS cleared, so these two calls must come before the
                // color is set.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Transparent first; when eye protection is on the protection color overrides it.
                window.setStatusBarColor(0);
                if (AppLifecycleManager.getInstance().isProtectionEnabled()){
                    window.setStatusBarColor(activity.getResources().getColor(R.color.lib_reader_color_eyes_protect_color));
                }
                //窗口铺满全屏
                decorView.setSystemUiVisibility(flags
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                WindowManager.LayoutParams params = window.getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(params);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                int flags = 0
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        /*状态栏文字颜色为黑色*/
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

               window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (isNightMode){
                    //去除白底以后，状态栏文字和图标变为白色
                  flags = flags ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                window.setStatusBarColor(0);
                if (AppLifecycleManager.getInstance().isProtectionEnabled()){
                    window.setStatusBarColor(activity.getResources().getColor(R.color.lib_reader_color_eyes_protect_color));
                }
                // Only screens under the 1.97 ratio hide the status bar; taller screens keep it
                // and lay content out behind it.
                if (!isAllScreenDevice(activity)) {
                    flags = flags | View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                //窗口铺满全屏
                decorView.setSystemUiVisibility(flags
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            } else {
                WindowManager.LayoutParams params = window.getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(params);
            }
        }

    }

    /**
     * Like the hide branch of setFullScreenFlags, but LIGHT_STATUS_BAR is added only in day mode
     * instead of being set and then XORed out.
     */
    public static void setImmersiveMode(Activity activity,boolean isNightMode) {
        int navHeight = getNavigationBarHeight(activity);
        boolean isShowNavigate = isNavigationBarVisible(activity);
        Log.i(logTag, navHeight + " isShowNavigate = " + isShowNavigate);

        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= 23) {
            int flags = 0
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            if (!isNightMode) {
                flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Unlike setFullScreenFlags, the color is not reset to transparent first, so without
            // eye protection the window keeps whatever status-bar color it already had.
            if (AppLifecycleManager.getInstance().isProtectionEnabled()){
                window.setStatusBarColor(activity.getResources().getColor(R.color.lib_reader_color_eyes_protect_color));
            }
            if (!isAllScreenDevice(activity)) {
                flags = flags | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            //窗口铺满全屏
            decorView.setSystemUiVisibility(flags
                    |View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        } else {
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
        }
    }
}
