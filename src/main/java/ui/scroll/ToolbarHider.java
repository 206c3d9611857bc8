/*
 * Slides a toolbar view up and down with scroll deltas by changing its translationY, kept between
 * 0 (fully shown) and minus its measured height (fully hidden). Any position above the fully
 * hidden one counts as shown, and setState tells the listener only when that state flips. settle
 * animates a partly hidden toolbar to the nearer end. While that runs, the shared listener sets
 * animating, which makes onScroll and settle ignore calls.
 */
package ui.scroll;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * describe：隐藏当前TopBar
 * <p>
 * <p>
 */
public class ToolbarHider {
    public static final Interpolator interpolator = new LinearInterpolator();
    public View toolbar;
    public int state = VisibilityListener.STATE_SHOWN;//Toolbar当前状态
    public VisibilityListener visibilityListener;
    public VisibilityAnimListener animListener;
    /**
     * Set and cleared only by the VisibilityAnimListener callbacks.
     */
    public boolean animating;

    public ToolbarHider(View toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Toolbar当前状态
     */
    public int getState() {
        return state;
    }

    /**
     * 滑动工具条
     */
    public void onScroll(float dy) {
        if (toolbar != null) {
            if (!animating) {
                float toolbarY = toolbar.getTranslationY();
                if (dy < 0) {
                    if (toolbarY <= 0) {
                        // Negative dy moves the toolbar down toward 0; for example, height 100, y
                        // -60 and dy -25 give -35, which is still shown.
                        float newY = Math.min(0, toolbarY - dy);
                        if (newY != toolbarY) {
                            toolbar.setTranslationY(newY);
                            //显示Toolbar
                            setState(newY > -toolbar.getMeasuredHeight() ? VisibilityListener.STATE_SHOWN : VisibilityListener.STATE_HIDDEN);
                        }
                    }
                } else {
                    // Zero or positive dy moves it up, capped at minus the height: y -90 with dy
                    // 20 gives max(-100, -110) = -100, which is hidden. A dy of 0 leaves y
                    // unchanged and does nothing.
                    float bottom = -toolbar.getMeasuredHeight();
                    if (toolbarY >= bottom) {
                        float newY = Math.max(bottom, toolbarY - dy);
                        if (newY != toolbarY) {
                            toolbar.setTranslationY(newY);
                            //隐藏Toolbar
                            setState(newY > bottom ? VisibilityListener.STATE_SHOWN : VisibilityListener.STATE_HIDDEN);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置Toolbar状态监听器
     */
    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * 设置Toolbar状态，状态改变时通知监听器
     */
    public final void setState(int state) {
        // Repeated calls with the same state stay silent, so the listener hears only transitions.
        if (state != this.state) {
            this.state = state;
            if (null != visibilityListener) {
                visibilityListener.onStateChanged(state);//Toolbar状态改变
            }
        }
    }

    /**
     * 让部分显示的Toolbar以动画回到完全显示或完全隐藏的位置
     */
    public void settle() {
        if (toolbar != null && !animating) {
            float y = toolbar.getTranslationY();
            int height = toolbar.getMeasuredHeight();
            // Only a partly visible toolbar is animated; at 0 or fully hidden, nothing starts.
            if (y < 0 && y > -height) {
                // A toolbar less than half hidden goes back to shown: with height 100, y -40
                // animates to 0, while y -50 is exactly half and goes to -100.
                boolean flag = Math.abs(y) < (height / 2f);
                float newY = (flag) ? 0 : -height;
                if (null == animListener) {
                    // One listener is created lazily and reused for every later animation, with
                    // its target reset each time.
                    animListener = new VisibilityAnimListener();
                }
                animListener.setTargetShown(flag);
                toolbar.animate()
                        .setInterpolator(interpolator)
                        .setDuration(300)
                        .translationY(newY)
                        .setListener(animListener)
                        .start();
            }
        }
    }

    /**
     * 可设置TopBar状态监听
     */
    public interface VisibilityListener {
        /**
         * HIDE state of toolbar
         */
        int STATE_HIDDEN = 0;

        /**
         * SHOW state of toolbar
         */
        int STATE_SHOWN = 1;

        void onStateChanged(int state);
    }

    /**
     * 定义一个普通的AnimatorListener，来处理TopBar状态。
     */
    public class VisibilityAnimListener implements Animator.AnimatorListener {
        public boolean targetShown;

        public void setTargetShown(boolean isShow) {
            targetShown = isShow;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;
            int state = targetShown ? VisibilityListener.STATE_SHOWN
                    : VisibilityListener.STATE_HIDDEN;
            // On the platform a cancel is followed by an end callback; both set the same target,
            // and setState's change check keeps the listener from hearing it twice.
            setState(state);//Toolbar状态
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            int state = targetShown ? VisibilityListener.STATE_SHOWN
                    : VisibilityListener.STATE_HIDDEN;
            setState(state);//Toolbar状态
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }
    }
}
