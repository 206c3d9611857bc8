/*
 * Decides whether the app may draw overlay windows and, when it may not, asks the user through a
 * confirmation dialog before opening a settings screen. Both requestPermissionWithCallback and
 * hasPermission branch first on API level. Below 23 they pick a per-ROM helper from the RomChecker
 * tests. From 23 on they use the platform overlay setting, except for one ROM that is always
 * routed to its own helper. Every request path shows the shared dialog first, and only a tap on
 * its positive button launches the settings screen and reports true to the caller. Because the
 * single dialog field is shared across calls, a new prompt dismisses any earlier one still
 * showing.
 */
package app.floatwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.floatwindow.rom.HuaweiOverlayHelper;
import app.floatwindow.rom.MeizuOverlayHelper;
import app.floatwindow.rom.MiuiOverlayHelper;
import app.floatwindow.rom.OtherOverlayHelper;
import app.floatwindow.rom.QihooOverlayHelper;
import app.floatwindow.rom.RomChecker;

public class FloatWindowManager {
    public static final String TAG = "FloatWindowManager";
    /**
     * Request code passed to startActivityForResult when the context is an Activity, so that
     * activity's onActivityResult can recognise the return from the settings screen.
     */
    public static final int REQUEST_CODE_OVERLAY = 63222;
    /**
     * Created lazily by getInstance with double-checked locking; volatile so other threads see the
     * fully built object once the reference is set.
     */
    public volatile static FloatWindowManager instance;

    /**
     * Reads the settings action through reflection on Settings. If the field is absent,
     * NoSuchFieldException propagates to the caller; requestPermissionForAndroid6 catches it and
     * reports false.
     */
    public static void requestOverlayPermission(Context context) throws NoSuchFieldException, IllegalAccessException {
        //尝试用ACTION_MANAGE_OVERLAY_PERMISSION方式去请求权限
        Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        Intent intent = new Intent(field.get(null).toString());
        // The new-task flag is what lets startOverlayIntent use a plain startActivity when the
        // context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package URI names this app, so the settings screen opens on its own entry.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        startOverlayIntent(context, intent);
    }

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
     * Receives the outcome of a prompt. true means the user accepted the dialog and the settings
     * screen was launched, not that the permission is now granted.
     */
    public interface PermissionCallback {
        void onResult(boolean result);
    }

    /**
     * Latest dialog shown by showPermissionDialog, kept so that a second prompt can dismiss the
     * first.
     */
    public Dialog dialog;

    /**
     * A null callback is allowed because every path checks the caller's callback before invoking
     * it.
     */
    public void requestPermission(Context context) {
        requestPermissionWithCallback(context, null);
    }

    /**
     * Below API 23 the first matching ROM test wins, in the order shown. If none matches, no
     * dialog is shown and the callback is never invoked.
     */
    public void requestPermissionWithCallback(Context context, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomChecker.isMiui()) {
                requestPermissionForMiui(context, callback);
            } else if (RomChecker.isMeizu()) {
                requestPermissionForMeizu(context, callback);
            } else if (RomChecker.isHuawei()) {
                requestPermissionForHuawei(context, callback);
            } else if (RomChecker.is360()) {
                requestPermissionFor360(context, callback);
            } else if (RomChecker.isOther()) {
                requestPermissionForOther(context, callback);
            }
        } else {
            requestPermissionForAndroid6(context, callback);
        }
    }

    /**
     * Mirrors the branching of requestPermissionWithCallback. When no ROM test matches below API
     * 23, it falls back to checkOverlayPermission, which returns true there.
     */
    public boolean hasPermission(Context context) {
        boolean result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomChecker.isMiui()) {
                result = checkPermissionForMiui(context);
            } else if (RomChecker.isMeizu()) {
                result = checkPermissionForMeizu(context);
            } else if (RomChecker.isHuawei()) {
                result = checkPermissionForHuawei(context);
            } else if (RomChecker.is360()) {
                result = checkPermissionFor360(context);
            } else if (RomChecker.isOther()) {
                result = checkPermissionForOther(context);
            } else {
                result = checkOverlayPermission(context);
            }
        } else {
            result = checkOverlayPermission(context);
        }
        return result;
    }

    //6.x 系统申请
    public final void requestPermissionForAndroid6(final Context context, final PermissionCallback callback) {
        //魅族系统特殊处理
        if (RomChecker.isMeizu()) {
            // This ROM goes to its own helper regardless of API level, matching the same special
            // case in checkOverlayPermission.
            requestPermissionForMeizu(context, callback);
            return;
        }

        // On older releases this method does nothing, and the callback is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showDefaultPermissionDialog(context, new PermissionCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        try {
                            // The callback gets true only if launching the settings intent did not
                            // throw. Any exception, including a missing Settings field, is logged
                            // and reported as false.
                            requestOverlayPermission(context);
                            if (callback != null) {
                                callback.onResult(result);
                            }
                        } catch (Exception e) {
                            LogFacade.createWriter().e(TAG, null, e);
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    } else {
                        LogFacade.createWriter().d(TAG, "user manually refuse OVERLAY_PERMISSION");
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
            });
        }
    }

    //6.x 版本检测权限
    public final boolean checkOverlayPermission(Context context) {
        // Starts at true, so below API 23, or when the reflective call fails, the method reports
        // the permission as granted.
        boolean result = true;
        if (RomChecker.isMeizu()) {
            result = checkPermissionForMeizu(context);
            return result;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                // Settings.canDrawOverlays is reached by reflection with a null receiver, since it
                // is static. The returned Boolean is then unboxed.
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                LogFacade.createWriter().e(TAG, null, e);
            }
        }
        return result;
    }

    public static void startOverlayIntent(Context context, Intent intent) {
        // Only an Activity can receive a result. Other contexts start the intent plainly, which
        // relies on the caller having set FLAG_ACTIVITY_NEW_TASK, as requestOverlayPermission
        // does.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, REQUEST_CODE_OVERLAY);
        } else {
            context.startActivity(intent);
        }
    }


    // 以下为各个ROM检测与申请浮窗权限
    //==========================Huawei ROM==============================================
    public final boolean checkPermissionForHuawei(Context context) {
        return HuaweiOverlayHelper.checkPermission(context);
    }

    /**
     * Each per-ROM request method below has the same shape: show the default dialog, then either
     * launch that helper's settings screen and report true, or log the refusal and report false.
     */
    public final void requestPermissionForHuawei(final Context context, final PermissionCallback callback) {
        showDefaultPermissionDialog(context, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    HuaweiOverlayHelper.requestPermission(context);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                } else {
                    LogFacade.createWriter().e(TAG, "ROM:huawei, user manually refuse OVERLAY_PERMISSION");
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }


    //==========================Meizu ROM==============================================
    public final boolean checkPermissionForMeizu(Context context) {
        return MeizuOverlayHelper.checkPermission(context);
    }

    public final void requestPermissionForMeizu(final Context context, final PermissionCallback callback) {
        showDefaultPermissionDialog(context, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    MeizuOverlayHelper.requestPermission(context);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                } else {
                    LogFacade.createWriter().e(TAG, "ROM:meizu, user manually refuse OVERLAY_PERMISSION");
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    //==========================MIUI ROM==============================================

    public final boolean checkPermissionForMiui(Context context) {
        return MiuiOverlayHelper.checkPermission(context);
    }

    public final void requestPermissionForMiui(final Context context, final PermissionCallback callback) {
        showDefaultPermissionDialog(context, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    MiuiOverlayHelper.requestPermission(context);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                } else {
                    LogFacade.createWriter().e(TAG, "ROM:miui, user manually refuse OVERLAY_PERMISSION");
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }


    //==========================Other ROM==============================================
    public final void requestPermissionForOther(final Context context, final PermissionCallback callback) {
        showDefaultPermissionDialog(context, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    OtherOverlayHelper.requestPermission(context);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                } else {
                    LogFacade.createWriter().e(TAG, "ROM:miui, user manually refuse OVERLAY_PERMISSION");
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    public final boolean checkPermissionForOther(Context context) {
        return OtherOverlayHelper.checkPermission(context);
    }

    //==========================360 ROM==============================================

    public final boolean checkPermissionFor360(Context context) {
        return QihooOverlayHelper.checkPermission(context);

    }

    public final void requestPermissionFor360(final Context context, final PermissionCallback callback) {
        showDefaultPermissionDialog(context, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    QihooOverlayHelper.requestPermission(context);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                } else {
                    LogFacade.createWriter().e(TAG, "ROM:360, user manually refuse OVERLAY_PERMISSION");
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }


    /**
     * 尺寸密度转换
     */
    public final int dpToPx(Context context, float dp) {
        // Density is the display scale factor; adding 0.5 before truncation rounds to the nearest
        // pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    //======================弹窗相关==================
    public final void showPermissionDialog(Context context, String title, final PermissionCallback callback) {
        // Dismissing a still-visible earlier prompt keeps at most one permission dialog from this
        // manager on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // callback must be non-null here, because both buttons call it without a check; the
        // wrappers in this class always pass one.
        dialog = new CustomerDialog(context).addMessage(title)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(true);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false);
                    }
                });
        dialog.show();
    }

    public final void showDefaultPermissionDialog(Context context, final PermissionCallback callback) {
        // Every request path uses this fixed prompt text, which asks the user to enable the
        // overlay permission and then try again.
        showPermissionDialog(context, "此功能需开启悬浮窗权限\n请开启后重试", callback);
    }
}
