/*
 * Keeps one app-wide manager that owns the overlay assistant window and decides when it appears
 * over course screens. showForActivity must run first: it checks overlay permission, registers
 * activityCallback with AppLifecycleManager, creates the window once and stores the activity as
 * context, which openRobot later uses to start activities. The suppressed flag is set by the two
 * click handlers, cleared by resetAndShow and read by onActivityShown before it re-shows the
 * window. release removes the window and listener and drops the singleton, so the next getInstance
 * builds a fresh manager.
 */
package com.elnoren.mobile.course;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.library.app.ActivityResumeListener;
import com.elnoren.library.app.ActivityStateListener;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.TeacherUnitActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.robot.RobotActivity;
import com.elnoren.study.account.AccountManager;

import app.util4.SpUtils;

import permission.FloatWindowPermission;

public class CourseAssistantManager {
    public static CourseAssistantManager instance;
    public Context context;
    public SmartAssistantFloatWindow floatWindow;

    /**
     * Smart Assistant 是否已被用户手动关闭/缩小。
     * true  -> 已被压制/关闭，页面回到前台时不再自动 show，直到下一次调用 showForActivity。
     */
    public boolean suppressed = false;

    /**
     * Re-shows the window when one of the four listed activity types comes to the foreground and
     * hides it when any activity leaves. Until showForActivity has created floatWindow, both
     * callbacks do nothing.
     */
    public ActivityStateListener activityCallback = new ActivityResumeListener() {
        @Override
        public void onActivityShown(Activity activity) {
            // 仅当悬浮窗已创建，并且是“感兴趣”的页面时，才显示。
            if (floatWindow != null && (activity instanceof FragmentContainerActivity
                    || activity instanceof TeacherUnitActivity
                    || activity instanceof StudentCourseActivity
                    || activity instanceof TeacherCourseActivity)
                    && !suppressed) {
                floatWindow.showAssistant();    // ← 回到课程页时自动显示
            }
        }

        @Override
        public void onActivityHidden(Activity activity) {
            // 不改动 suppressed，这样真正用户关闭的标记保持生效
            if (floatWindow != null) {
                floatWindow.hideWithAnimation();   // 仅隐藏 UI
            }
        }
    };

    public static CourseAssistantManager getInstance() {
        if (instance == null) {
            synchronized (CourseAssistantManager.class) {
                if (instance == null) {
                    instance = new CourseAssistantManager();
                }
            }
        }
        return instance;
    }

    /**
     * 释放内存，防止内存泄漏
     */
    public void release() {
        // The listener is removed only when a window exists. A manager that stopped at the
        // permission check never registered it, because showForActivity returns before calling
        // addFrontBackSwitchListener.
        if (null != floatWindow) {
            floatWindow.removeFromWindow();
            floatWindow = null;
            AppLifecycleManager.getInstance().removeFrontBackSwitchListener(activityCallback);
        }
        instance = null;
        context = null;
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideFloatWindow() {
        if (floatWindow != null) {
            floatWindow.hideWithAnimation();
        }
    }

    /**
     * 是否启用了AI小助手
     */
    public boolean isAssistantEnabled(Context context) {
        // The key is the account puid followed by "course_assistant", with false as the default.
        // SmartAssistantFloatWindow.showAssistant sets the same key to true on its first show, so
        // this returns true once the window has been shown for that account.
        return SpUtils.getBooleanDefault(context, AccountManager.getInstance().getAccount().getPuid() + "course_assistant", false);
    }

    /**
     * 判断悬浮窗是否已经显示
     */
    public boolean isFloatWindowShowing() {
        if (floatWindow != null) {
            return floatWindow.isAssistantShown();
        }
        return false;
    }

    /**
     * Has the shape of DialogInterface.OnClickListener so the permission dialog's positive button
     * can forward to it; it only opens the overlay permission settings screen.
     */
    public static void openOverlaySettings(Activity activity, DialogInterface dialog, int which) {
        activity.startActivity(FloatWindowPermission.getSettingsIntent(activity));
    }

    public final void openRobot() {
        // Uses the context stored by the last showForActivity, so that call must have happened
        // since the last release. The window is then hidden without touching suppressed, which the
        // icon handler has already set.
        Intent intent = new Intent(context, RobotActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        hideFloatWindow();
    }

    public void showForActivity(final Activity activity) {
        context = activity;
        // 检查悬浮窗功能权限
        if (!FloatWindowPermission.hasPermission(activity)) {
            // Without permission the method stops here. The non-cancelable dialog offers the
            // settings screen, and nothing is created or registered until a later call finds the
            // permission granted.
            new AlertDialog.Builder(context).setTitle(R.string.alert_title_float_window_permission).setMessage(R.string.alert_message_float_window_permission).setPositiveButton(R.string.alert_ok_float_window_permission, (dialog, which) -> openOverlaySettings(activity, dialog, which)).setNegativeButton(R.string.alert_cancel_float_window_permission, null).setCancelable(false).show();
            return;
        }
        // 监听当前页面状态
        AppLifecycleManager.getInstance().addFrontBackSwitchListener(activityCallback);
        // show
        if (floatWindow == null) {
            // The window is built once, with the first activity as its context; later calls reuse
            // it and only reset suppression and show it again.
            floatWindow = new SmartAssistantFloatWindow(context);
            floatWindow.setup(true);
            resetAndShow();
        } else {
            resetAndShow();
        }
        // 点击事件
        floatWindow.setOnClickListener(new SmartAssistantFloatWindow.AssistantClickListener() {
            @Override
            public void onContainerClick() {
                suppressed = true;
                floatWindow.hideWithAnimation();
            }

            @Override
            public void onIconClick() {
                // 用户要与 AI 交互，视为主动使用，同样压制自动显示
                suppressed = true;
                openRobot();
            }
        });
    }

    public final void resetAndShow() {
        // 用户再次主动显示时，清除压制，恢复自动显示逻辑
        suppressed = false;
        // Needs floatWindow to be non-null, which showForActivity guarantees by creating it before
        // both calls.
        floatWindow.showAssistant();
    }
}
