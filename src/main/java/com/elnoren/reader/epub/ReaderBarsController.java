/*
 * Slides a top toolbar and a bottom bar in and out with translationY animations and keeps them in
 * step with the window's full-screen state. showBars and hideBars first cancel the opposite
 * animators, then lazily build and start an animator for each bar whose visibility must change;
 * toggleBars picks between the two. Each animator's listener switches the full-screen flags when
 * the animation starts and fixes the bar's final visibility and translation when it ends. The
 * system UI listener drives showBars and hideBars from the full-screen flag, and every bar
 * listener detaches it at animation start and reattaches it at the end.
 */
package com.elnoren.reader.epub;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.reader.util.DeviceUtils;

/**
 * 阅读器界面栏控制器
 * 控制顶部栏/底部栏显示与隐藏（带相应动画）
 * 显示与隐藏自带翻转状态功能
 */
public class ReaderBarsController {

    public final Activity activity;
    public final View toolbar;
    public final View bottomBar;

    public ObjectAnimator toolbarShowAnimator;
    /**
     * Order matters: the system UI listener is removed before the full-screen flags change and is
     * restored only in onAnimationEnd, so no listener set by this class sees that change while the
     * bar moves.
     */
    public final Animator.AnimatorListener toolbarShowListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            boolean isNightMode = nightModeChecker != null ? nightModeChecker.isNightMode() : false;
            DeviceUtils.setFullScreenFlags(activity, true, isNightMode);
            toolbar.setVisibility(View.VISIBLE);
            //确保隐藏动画已取消
            if (toolbarHideAnimator != null && toolbarHideAnimator.isRunning()) {
                toolbarHideAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The end callback resets translation to 0 and visibility to VISIBLE; Android also
            // calls onAnimationEnd after cancel, so a cancelled show still leaves the bar fully
            // shown.
            toolbar.setTranslationY(0);
            toolbar.setVisibility(View.VISIBLE);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(systemUiListener);
        }
    };

    public ObjectAnimator toolbarHideAnimator;
    public Animator.AnimatorListener toolbarHideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            boolean isNightMode = nightModeChecker != null ? nightModeChecker.isNightMode() : false;
            DeviceUtils.setFullScreenFlags(activity, false, isNightMode);
            //确保显示动画已取消
            if (toolbarShowAnimator != null && toolbarShowAnimator.isRunning()) {
                toolbarShowAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // A finished or cancelled hide leaves the bar GONE with translation reset to 0, so the
            // next show animation starts from a clean resting state.
            toolbar.setVisibility(View.GONE);
            toolbar.setTranslationY(0);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(systemUiListener);
        }
    };

    public ObjectAnimator bottomBarShowAnimator;
    public Animator.AnimatorListener bottomBarShowListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            boolean isNightMode = nightModeChecker != null ? nightModeChecker.isNightMode() : false;
            DeviceUtils.setFullScreenFlags(activity, true, isNightMode);
            bottomBar.setVisibility(View.VISIBLE);
            // Only a BottomBar instance gets showDefaultPanel; any other view passed as the bottom
            // bar is simply made visible.
            if (bottomBar instanceof BottomBar) {
                ((BottomBar) bottomBar).showDefaultPanel();
            }
            //确保隐藏动画已取消
            if (bottomBarHideAnimator != null && bottomBarHideAnimator.isRunning()) {
                bottomBarHideAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            bottomBar.setTranslationY(0);
            bottomBar.setVisibility(View.VISIBLE);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(systemUiListener);
        }
    };

    public ObjectAnimator bottomBarHideAnimator;
    public Animator.AnimatorListener bottomBarHideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            boolean isNightMode = nightModeChecker != null ? nightModeChecker.isNightMode() : false;
            DeviceUtils.setFullScreenFlags(activity, false, isNightMode);
            //确保显示动画已取消
            if (bottomBarShowAnimator != null && bottomBarShowAnimator.isRunning()) {
                bottomBarShowAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.setTranslationY(0);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(systemUiListener);
        }
    };

    /**
     * Optional; when null, every listener passes false as the night-mode argument to
     * setFullScreenFlags.
     */
    public NightModeChecker nightModeChecker;

    public ReaderBarsController(Activity activity, View toolbar, View bottomBar) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.bottomBar = bottomBar;

        // Both bars start GONE, so the first toggleBars call shows them; a toolbar never laid out
        // has height 0, which showBars handles by measuring it.
        bottomBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
    }

    public final View.OnSystemUiVisibilityChangeListener systemUiListener =
            new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // The bars follow the system bars only while no bar animation is running.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        showBars();
                    } else {
                        hideBars();
                    }
                }
            };

    /**
     * 隐藏栏
     */
    public void hideBars() {
        Animator hideAnimator;
        // Cancelling the show animators first runs their onAnimationEnd, which forces the bars to
        // VISIBLE at translation 0; the visibility checks below then see the bars as shown and
        // start the hide from that resting point.
        if (toolbarShowAnimator != null) {
            toolbarShowAnimator.cancel();
        }
        if (bottomBarShowAnimator != null) {
            bottomBarShowAnimator.cancel();
        }
        if (toolbar.getVisibility() == View.VISIBLE) {
            hideAnimator = toolbarHideAnimator;
            if (hideAnimator == null) {
                // Built once and reused, so the end value comes from the toolbar's bottom at first
                // use: a toolbar at top 0 with height 56 slides to -56, just above the parent.
                hideAnimator = ObjectAnimator.ofFloat(toolbar, "translationY", 0, -toolbar.getBottom())
                        .setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
                hideAnimator.addListener(toolbarHideListener);
                toolbarHideAnimator = (ObjectAnimator) hideAnimator;
            }
            // Skipped while the animator is already running, so repeated calls do not restart a
            // hide in progress.
            if (!hideAnimator.isRunning()) {
                hideAnimator.start();
            }
        }
        if (bottomBar.getVisibility() == View.VISIBLE) {
            hideAnimator = bottomBarHideAnimator;
            if (hideAnimator == null) {
                hideAnimator = ObjectAnimator
                        .ofFloat(bottomBar, "translationY", 0, ((ViewGroup) bottomBar.getParent()).getHeight() - bottomBar.getTop())
                        .setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
                hideAnimator.addListener(bottomBarHideListener);
                bottomBarHideAnimator = (ObjectAnimator) hideAnimator;
            }
            if (!hideAnimator.isRunning()) {
                hideAnimator.start();
            }
        }
    }

    /**
     * 是否显示
     *
     * @return true/显示，false/隐藏
     */
    public boolean areBarsVisible() {
        // True only when both bars are visible, while toggleBars treats either one being visible
        // as shown; with just one bar visible this returns false, yet a toggle hides.
        return toolbar.getVisibility() == View.VISIBLE
                && bottomBar.getVisibility() == View.VISIBLE;
    }

    public void setNightModeChecker(NightModeChecker nightModeCheckCallback) {
        this.nightModeChecker = nightModeCheckCallback;
    }

    /**
     * 显示栏
     */
    public void showBars() {
        Animator showAnimator;
        // Mirrors hideBars: cancelling the hide animators runs their end callbacks, which set the
        // bars GONE, so the checks below start the show from fully off-screen.
        if (toolbarHideAnimator != null) {
            toolbarHideAnimator.cancel();
        }
        if (bottomBarHideAnimator != null) {
            bottomBarHideAnimator.cancel();
        }
        if (toolbar.getVisibility() != View.VISIBLE) {
            showAnimator = toolbarShowAnimator;
            if (showAnimator == null) {
                int toolbarHeight = toolbar.getHeight();
                // A toolbar with no layout yet has height 0, so it is measured at the parent's
                // exact width with unbounded height to get its natural height.
                if (toolbarHeight == 0) {
                    toolbar.measure(View.MeasureSpec.makeMeasureSpec(((ViewGroup) toolbar.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    toolbarHeight = toolbar.getMeasuredHeight();
                }
                // The start offset puts the toolbar's bottom edge at the parent's top; a toolbar
                // at top 0 with height 56 starts at -56.
                int translateHeight = toolbar.getTop() + toolbarHeight;
                showAnimator = ObjectAnimator.ofFloat(toolbar, "translationY", -translateHeight, 0)
                        .setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
                showAnimator.addListener(toolbarShowListener);
                toolbarShowAnimator = (ObjectAnimator) showAnimator;
            }
            if (!showAnimator.isRunning()) {
                showAnimator.start();
            }
        }
        if (bottomBar.getVisibility() != View.VISIBLE) {
            showAnimator = bottomBarShowAnimator;
            if (showAnimator == null) {
                // Uses the same distance as the bottom bar's hide, for example 1920 - 1800 = 120
                // pixels below rest, and stays fixed once the animator exists.
                int translateHeight = ((ViewGroup) bottomBar.getParent()).getHeight() - bottomBar.getTop();
                showAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", translateHeight, 0)
                        .setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
                showAnimator.addListener(bottomBarShowListener);
                bottomBarShowAnimator = (ObjectAnimator) showAnimator;
            }
            if (!showAnimator.isRunning()) {
                showAnimator.start();
            }
        }
    }

    /**
     * 切换显示与隐藏
     */
    public void toggleBars() {
        boolean isVisible = toolbar.getVisibility() == View.VISIBLE
                || bottomBar.getVisibility() == View.VISIBLE;
        if (isVisible) {
            hideBars();
        } else {
            showBars();
        }
    }

    /**
     * Queried at each animation start to supply the night-mode argument for setFullScreenFlags.
     */
    public interface NightModeChecker {
        boolean isNightMode();
    }

}
