/*
 * Checks and requests the permission to draw over other apps. The request paths show a
 * confirmation dialog through showPermissionDialog. Its OK button opens the system overlay
 * settings page for this package through a startPermissionIntent overload and then calls
 * OverlayCallback.onConfirm, while its cancel button calls onCancel. When the standard settings
 * intent cannot start, buildOverlaySettingsIntent supplies a vendor settings screen if exactly one
 * activity handles it. The Activity and Fragment overloads return the result to their own
 * onActivityResult; the Context overload opens settings in a new task and returns no result.
 */
package app.util4;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.library.R;
import com.elnoren.library.app.CustomDialog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

/**
 * 悬浮窗权限相关辅助类
 */
public class NightModeHelper {

    /**
     * 判断是否有悬浮窗权限
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            // Settings.canDrawOverlays needs API 23, so older versions query app-ops by reflection
            // with op code 24.
            return isOpAllowed(context, 24);
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    public static boolean isOpAllowed(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        boolean isAllowed = false;
        try {
            Class clazz = manager.getClass();
            // checkOp(int, int, String) is found by reflection. Any failure, such as the method
            // not existing, leaves the result false.
            Method method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            // When no incoming IPC is being handled, Binder.getCallingUid returns this process's
            // own uid, so the check applies to this app.
            int value = (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            isAllowed = value == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAllowed;
    }

    /**
     * 生成ColorOS设置悬浮窗权限的Intent
     */
    public static Intent buildOverlaySettingsIntent(Context context, String action) {
        try {
            // Only the overlay permission action has a fallback; every other action gets null.
            if (Objects.equals(action, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // An explicit component in a vendor security-center package. The NEW_TASK flag
                // lets the Context overload start it from a non-Activity context.
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                int size = 0;
                if (infos != null) {
                    size = infos.size();
                }
                // The intent is returned only when exactly one activity resolves, so nothing is
                // launched on a device without that screen.
                if (size == 1) {
                    return intent;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 申请悬浮窗权限
     *
     * @param activity    {@link Activity}
     * @param requestCode the request code. once finished, the result will be delivered to
     *                    {@link Activity#onActivityResult(int, int, Intent)}.
     */
    public static void requestOverlayPermission(final Activity activity, final int requestCode) {
        requestOverlayPermissionWithCallback(activity, requestCode, null);
    }

    public static void requestOverlayPermissionWithCallback(final Activity activity, final int requestCode, final OverlayCallback callback) {
        // The dialog comes first, and settings open only when the user taps OK.
        showPermissionDialog(activity, callback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The settings screen is launched before onConfirm runs, so the permission may not
                // yet be granted when the callback fires.
                startPermissionIntent(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, requestCode);
                if (callback != null) {
                    callback.onConfirm();
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * 手动跳转到app的系统权限设置中心
     */
    public static void openOverlaySettings(Context context) {
        openOverlaySettingsWithCallback(context, null);
    }

    public static void openOverlaySettingsWithCallback(final Context context, final OverlayCallback callback) {
        // Only an Activity can host the dialog.
        if (context instanceof Activity) {
            showPermissionDialog((Activity) context, callback, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The application context is used here, and the NEW_TASK flag set in that
                    // overload lets it start an activity.
                    startPermissionIntent(context.getApplicationContext(), Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    if (callback != null) {
                        callback.onConfirm();
                    }
                    dialog.dismiss();
                }
            });

        } else {
            // A context that is not an Activity opens settings directly, with no dialog, and never
            // invokes the callback.
            startPermissionIntent(context.getApplicationContext(), Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        }
    }

    /**
     * 在fragment中申请悬浮窗权限
     *
     * @param requestCode the request code. once finished, the result will be delivered to
     *                    {@link Fragment#onActivityResult(int, int, Intent)}.
     */
    public static void requestOverlayPermission(final Fragment fragment, final int requestCode) {
        requestOverlayPermissionWithCallback(fragment, requestCode, null);
    }

    public static void requestOverlayPermissionWithCallback(final Fragment fragment, final int requestCode, final OverlayCallback callback) {
        // getActivity is null when the fragment is detached, and showPermissionDialog then shows
        // nothing.
        showPermissionDialog(fragment.getActivity(), callback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPermissionIntent(fragment, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, requestCode);
                if (callback != null) {
                    callback.onConfirm();
                }
                dialog.dismiss();
            }
        });
    }

    public static void startPermissionIntent(final Activity activity, String action, int requestCode) {
        try {
            Intent intent = new Intent(action);
            // The "package:" URI points the settings screen at this app's own entry.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // If this launch throws, for example because no activity handles the action, the
            // vendor fallback is tried with the same request code.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = buildOverlaySettingsIntent(activity, action);
                if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void startPermissionIntent(final Context context, String action) {
        try {
            Intent intent = new Intent(action);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // Starting an activity from a non-Activity context, such as the application context,
            // requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = buildOverlaySettingsIntent(context, action);
                if (intent != null) {
                    context.startActivity(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void startPermissionIntent(final Fragment fragment, String action, int requestCode) {
        try {
            // A detached fragment starts nothing and raises no exception.
            if (fragment.getActivity() != null) {
                Intent intent = new Intent(action);
                intent.setData(Uri.parse("package:" + fragment.getActivity().getPackageName()));
                fragment.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // If getContext is null, buildOverlaySettingsIntent catches the resulting error
                // and returns null, so nothing starts.
                Intent intent = buildOverlaySettingsIntent(fragment.getContext(), action);
                if (intent != null) {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * In the code shown, onConfirm runs after the OK button launches settings, and only the cancel
     * button calls onCancel.
     */
    public interface OverlayCallback {
        void onConfirm();

        void onCancel();
    }

    public static void showPermissionDialog(Activity activity, final OverlayCallback callback, DialogInterface.OnClickListener okListener) {
        // A null Activity, as from a detached fragment, returns without showing a dialog or
        // calling the callback.
        if (activity == null) {
            return;
        }
        CharSequence charSequence = "悬浮窗权限：可用于直播、课堂活动、云帆学堂、录音打点悬浮球、专题悬浮球";
        CharSequence highlightTitle = "悬浮窗权限";
        int start = 0;
        // The bold span covers the first highlightTitle.length() characters, which are that
        // title's own text at the start of the message.
        int end = highlightTitle.length();
        SpannableString ss = new SpannableString(charSequence);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        // SPAN_INCLUSIVE_EXCLUSIVE extends the bold to text inserted at the start but not at the
        // end.
        ss.setSpan(bold, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        CustomDialog dialog = new CustomDialog(activity)
                .setTitleText("请授权必要的权限")
                .addMessageSequence(ss)
                .setOkButton("去开启", okListener)
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                        dialog.dismiss();
                    }
                });
        // tvMessage comes from CustomDialog's layout after the message is set. It is resized to
        // 13sp and its gravity is cleared before the dialog shows.
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvMessage.setGravity(Gravity.NO_GRAVITY);
        dialog.show();
    }


}
