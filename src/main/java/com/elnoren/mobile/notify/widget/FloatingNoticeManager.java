/*
 * Shows a single notice as a system overlay strip, 90dp tall, at the top of the screen, built from
 * a MessageProfile. One app-wide instance holds the current view; show replaces any earlier view,
 * and removeView detaches it and clears a saved notice id for the account. App foreground and
 * background callbacks show or hide the view. slideOut moves the view up 700px and removes it at
 * the end, unless a newer view has replaced it in the meantime. DismissHandler calls slideOut for
 * message 20.
 */
package com.elnoren.mobile.notify.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.ActivityResumeListener;
import com.elnoren.library.app.ActivityStateListener;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.push.PushMessageListener;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;

public class FloatingNoticeManager {
    /**
     * Milliseconds, used by both slideIn and slideOut.
     */
    public static final int ANIMATION_DURATION = 600;
    private NoticeFloatingWindowView floatingView;
    private Context context;
    private WindowManager windowManager;
    /**
     * Created by the first getInstance call and then kept; it holds only the application context.
     */
    private static FloatingNoticeManager instance;
    /**
     * DismissHandler uses Handler's no-argument constructor, which binds it to the creating
     * thread's Looper. The first getInstance call must therefore come from a thread with a Looper,
     * or construction throws.
     */
    private Handler handler = new DismissHandler(this);
    private static final int DISMISS_WHAT = 20;
    public static final int DISPLAY_DURATION = 2000;

    private FloatingNoticeManager(Context context) {
        this.context = context;
        AppLifecycleManager.getInstance().addFrontBackSwitchListener(lifecycleCallback);
    }

    /**
     * The context is used only on the first call; later calls ignore it and return the existing
     * instance.
     */
    public static FloatingNoticeManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatingNoticeManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set when the
     * constructor registers it. With no current view, both callbacks do nothing.
     */
    private ActivityStateListener lifecycleCallback = new ActivityResumeListener() {
        @Override
        public void onActivityShown(Activity activity) {
            if (activity != null && floatingView != null) {
                floatingView.show();
            }
        }

        @Override
        public void onActivityHidden(Activity activity) {
            if (activity != null && floatingView != null) {
                floatingView.hide();
            }
        }
    };
    /**
     * Runs only when a view is attached to a window. It captures that view so that the end
     * callback removes it only if floatingView still refers to the same object; a notice shown
     * during the 600 ms slide is left in place.
     */
    final void slideOut() {
        if (floatingView != null && floatingView.getParent()!=null) {
            final NoticeFloatingWindowView animatedView = floatingView;
            // Moves from its resting position up to -700px, above the top edge of the 90dp strip.
            ObjectAnimator animator = ObjectAnimator.ofFloat(floatingView, "translationY", 0.0f, -700.0f);
            animator.setDuration(ANIMATION_DURATION);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (floatingView == animatedView) {
                        removeView();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                }

                @Override
                public void onAnimationPause(Animator animation) {
                    super.onAnimationPause(animation);
                }

                @Override
                public void onAnimationResume(Animator animation) {
                    super.onAnimationResume(animation);
                }
            });
        }
    }
    /**
     * Needs floatingView to be set, so it is called only after show has added the view; it starts
     * 700px above the view's place and slides down to 0.
     */
    private void slideIn() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(floatingView, "translationY", -700.0f, 0.0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    /**
     * Calls removeView first, so at most one overlay exists at a time. A non-empty sid is saved
     * under a key that ends with the account's puid.
     */
    public void show(final MessageProfile profile) {
        removeView();
        floatingView = new NoticeFloatingWindowView(context);
        floatingView.setTitleAndContent(profile.getWt(), profile.getWst());
        floatingView.setIcon(profile.getWlogo());
        if (!TextUtils.isEmpty(profile.getSid())){
            SharedPrefsUtils.putString2(context, "floatingWindowViewNoticeId_" + AccountManager.getInstance().getAccount().getPuid(), profile.getSid());
        }
        // The big image only closes the notice and does not open the message.
        floatingView.findViewById(R.id.header_toast_bigimg).setOnClickListener(v -> {
            removeView();
        });
        // A tap anywhere else opens the intent built for the profile, if there is one, and always
        // closes the notice.
        floatingView.setOnClickListener(v -> {
            Intent intent = PushMessageListener.buildMessageIntent(context, profile);
            if (intent != null) {
                context.startActivity(intent);
            }
            removeView();
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY exists only from Android O. Older versions fall back to
        // TYPE_PHONE, and both types need the overlay permission.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // NOT_FOCUSABLE keeps key input with the app underneath; NOT_TOUCH_MODAL lets touches
        // outside the 90dp strip reach the windows below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;
        params.alpha = 1.0f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = (int) DimensionUtils.dpToPx(context, 90);
        // If addView throws, floatingView is cleared so that removeView will not try to remove a
        // view that was never added; the exception is then rethrown to the caller.
        try {
            windowManager.addView(floatingView, params);
        } catch (RuntimeException e) {
            floatingView = null;
            throw e;
        }
    }

    /**
     * Does nothing when no view is shown; otherwise it resets the saved notice id for the current
     * account to "".
     */
    public void removeView() {
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
            SharedPrefsUtils.putString2(context, "floatingWindowViewNoticeId_" + AccountManager.getInstance().getAccount().getPuid(), "");
        }
    }

    /**
     * If show throws, slideIn is never reached.
     */
    public void showAnimated(final MessageProfile tipMsg) {
        this.show(tipMsg);
        this.slideIn();
    }
}
