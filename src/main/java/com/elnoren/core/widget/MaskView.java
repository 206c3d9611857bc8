/*
 * Full-screen overlay window that holds a single content view, centred and sized as a fraction of
 * the window. Showing adds the view to the WindowManager and, after a post, animates the content
 * from a target view's screen bounds to its own. Hiding shrinks and fades the content, then
 * removes the window. A tap outside the content also hides it. A shared FLAG_ANIMATING bit and the
 * view's visibility stop a show or hide from starting while another is under way.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

public class MaskView extends FrameLayout {

    /**
     * Window size from the last onMeasure, used by onLayout to centre the content.
     */
    public int parentWidth;
    public int parentHeight;
    /**
     * Fractions of the window size allowed for the content; both default to 1.0 (the whole
     * window).
     */
    public float heightPercent;
    public float widthPercent;
    public int contentWidth;
    public int contentHeight;
    public boolean frameEnabled;

    public View contentView;

    public WindowManager windowManager;

    public LayoutInflater inflater;


    public WindowManager.LayoutParams windowParams;

    public static final int FLAG_ANIMATING = 1;

    /**
     * Bit field; only FLAG_ANIMATING is used in this class.
     */
    public int stateFlags;

    /**
     * Reused by onTouchEvent so that no Rect is allocated for each event.
     */
    public final Rect hitRect = new Rect();

    public MaskView(Context context) {
        this(context, null, 0);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the percent and frame attributes from XML, using the defaults when they are not
        // set.
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.MaskView, defStyle, 0);
        heightPercent = styles.getFloat(R.styleable.MaskView_heightPercentToParent, 1.0f);
        widthPercent = styles.getFloat(R.styleable.MaskView_widthPercentToParent, 1.0f);
        frameEnabled = styles.getBoolean(R.styleable.MaskView_frame, true);
        styles.recycle();
    }

    public void animateHide(final MaskListener listener) {
        AnimationSet animationSet = new AnimationSet(true);
        // Shrinks to 1% around the content's centre while fading to 0.2 alpha, over 300 ms at
        // linear speed.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.01f, 1f, 0.01f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.2f);

        long start = SystemClock.currentThreadTimeMillis();
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setStartTime(start);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setDuration(300);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The order is hide, remove the window, notify, then clear the flag. If the
                // listener calls show from onMaskHideEnd, the flag is still set, so that show
                // returns at once.
                setVisibility(GONE);
                getWindowManager(MaskView.this).removeView(MaskView.this);
                if (listener != null) {
                    listener.onMaskHideEnd(MaskView.this);
                }
                stateFlags &= ~FLAG_ANIMATING;
            }
        });
        // Set before the animation starts so that hideWithListener and the show methods ignore
        // calls until onAnimationEnd clears it.
        stateFlags |= FLAG_ANIMATING;
        contentView.startAnimation(animationSet);
    }

    public void animateShowFrom(View targetView, final MaskListener listener, final long delayStartTime) {

        AnimationSet animationSet = new AnimationSet(true);
        long start = SystemClock.currentThreadTimeMillis();
        int targetWidth = targetView.getWidth();
        int targetHeight = targetView.getHeight();
        int dstWidth = contentView.getMeasuredWidth();
        int dstHeight = contentView.getMeasuredHeight();
        int[] targetWindowLocation = new int[2];
        int[] dstWindowLocation = new int[2];
        targetView.getLocationOnScreen(targetWindowLocation);
        // Both screen positions and the measured size must be valid, which is why
        // showFromTargetWithListenerDelayed posts this call until after the window has been added.
        contentView.getLocationOnScreen(dstWindowLocation);
        //1:RELATIVE_TO_SELF;ABSOLUTE;RELATIVE_TO_PARENT
        ScaleAnimation scaleA = new ScaleAnimation(
                (float) targetWidth / dstWidth, 1.0f,
                (float) targetHeight / dstHeight, 1.0f

        );
        // The scale above has no pivot, so it grows from the content's top-left corner, starting
        // at the target-to-content size ratio; a 50 px target and 200 px content start at 0.25.
        // The translation starts at the screen offset between the target and the content and ends
        // at zero, so the content first covers the target and then grows into place.
        TranslateAnimation translateA = new TranslateAnimation(
                Animation.ABSOLUTE,
                targetWindowLocation[0] - dstWindowLocation[0],
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, targetWindowLocation[1] - dstWindowLocation[1], Animation.RELATIVE_TO_SELF, 0.0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        animationSet.addAnimation(scaleA);
        animationSet.addAnimation(translateA);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setStartTime(start);
        // The delay is applied as a start offset, so the view is already in the window and visible
        // while the animation waits.
        animationSet.setStartOffset(delayStartTime);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setDuration(300);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onMaskShowStart(MaskView.this);
                }
                // The animating flag clears when the animation begins, after any delay, rather
                // than when it ends, so a hide is accepted during the rest of the show.
                stateFlags &= ~FLAG_ANIMATING;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        stateFlags |= FLAG_ANIMATING;
        // Clears any animation still running on the content so the new set replaces it.
        contentView.clearAnimation();
        contentView.startAnimation(animationSet);
    }

    @Override
    public FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }


    public void setWindowFocusable(boolean focusable) {
        // updateViewLayout is called only when the focusable flag actually changes. windowParams
        // is created on the first show, so this must not be called before it.
        if (focusable && (windowParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
            windowParams.flags &= (~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            windowManager.updateViewLayout(MaskView.this, windowParams);
        } else if (!focusable && (windowParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
            windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.updateViewLayout(MaskView.this, windowParams);
        }
    }

    public void hide() {
        hideWithListener(null);
    }

    public void hideWithListener(MaskListener listener) {
        // Returns silently while hidden or during either animation, so repeated taps start only
        // one hide.
        if (getVisibility() == GONE || (stateFlags & FLAG_ANIMATING) != 0) {
            //执行中或者不可见，不再执行动画
            return;
        }
        animateHide(listener);
        invalidate();
    }

    public View inflateContent(int id) {
        // Inflating with a null root leaves the new view without layout params, so
        // setContentViewInLayout falls back to the defaults.
        View view = inflater.inflate(id, null);
        setContentView(view);
        return view;
    }

    public static WindowManager getWindowManager(MaskView view) {
        return view.windowManager;
    }

    public void showFromTarget(final View targetView) {
        showFromTargetWithListenerDelayed(targetView, null, 0);
    }

    public void showFromTargetDelayed(final View targetView, long delayStartTime) {
        showFromTargetWithListenerDelayed(targetView, null, delayStartTime);
    }

    public void showFromTargetWithListener(final View targetView, MaskListener listener) {
        showFromTargetWithListenerDelayed(targetView, listener, 0);
    }

    /**
     * 会检测当前可见状态，如果当前可见就不显示，也不会执行动画
     *
     * @param targetView 起始动画播放view
     * @param listener   开始动画和结束动画监听器
     * @param delayBy    延迟播放的时间
     */
    public void showFromTargetWithListenerDelayed(final View targetView, final MaskListener listener, final long delayBy) {
        // Returns while already visible or while the flag is set; the hide animation leaves the
        // flag set until the window has been removed.
        if (getVisibility() == VISIBLE || (stateFlags & FLAG_ANIMATING) != 0) {
            //执行中或者可见，不再执行动画
            return;
        }

        //先在这里ViewRoot绑定好父亲
        if (windowParams == null) {
            // Built once and reused for later shows: a full-screen, translucent, non-focusable
            // window with no window animation.
            windowParams = new WindowManager.LayoutParams();
            windowParams.gravity = Gravity.CENTER;
            windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowParams.windowAnimations = 0;
            windowParams.format = PixelFormat.TRANSLUCENT;
            windowParams.alpha = 1.0f;
        }
        //一定要先设为true，并且addView，等待下面measure时使用
        setVisibility(View.VISIBLE);
        // windowManager is assigned only in onFinishInflate, so the view must come from XML
        // inflation before it is shown.
        windowManager.addView(this, windowParams);
        // Posting waits for the new window's measure and layout, so animateShowFrom reads real
        // sizes and screen positions. The call inside run is wrapped by instrumentation hooks
        // before and after it.
        post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                animateShowFrom(targetView, listener, delayBy);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts hidden, which allows the first show to pass its visibility check.
        setVisibility(View.GONE);
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centres the content using sizes cached by onMeasure. With a 1080 px window and 864 px
        // content, the left edge is (1080-864)/2=108.
        int contentLeft = (parentWidth - contentWidth) / 2;
        int contentTop = (parentHeight - contentHeight) / 2;
        int contentRight = contentLeft + contentWidth;
        int contentBottom = contentTop + contentHeight;
        if (contentView != null && contentView.getVisibility() != GONE) {
            contentView.layout(contentLeft, contentTop, contentRight, contentBottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The fractions are truncated to whole pixels; 1920 × 0.5 gives a height limit of 960.
        int contentMaxWidth = (int) (parentWidth * widthPercent);
        int contentMaxHeight = (int) (parentHeight * heightPercent);
        if (contentView != null && contentView.getVisibility() != GONE) {
            // The width is forced to the full fraction, while the height may shrink to fit the
            // content and is then clamped to the limit.
            int contentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentMaxWidth, MeasureSpec.EXACTLY);

            int contentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(contentMaxHeight, MeasureSpec.AT_MOST);
            contentView.measure(contentWidthMeasureSpec, contentHeightMeasureSpec);
            contentWidth = contentView.getMeasuredWidth();
            contentHeight = contentView.getMeasuredHeight();
            contentHeight = contentHeight > contentMaxHeight ? contentMaxHeight : contentHeight;
        }
        // The overlay always takes the whole size it is offered, whatever the content measures.
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (contentView != null) {
            // The hit rect is in this view's coordinates, the same frame as the event's x and y.
            contentView.getHitRect(hitRect);
            boolean inContent = hitRect.contains((int) event.getX(), (int) event.getY());
            if (!inContent) {
                // Every touch outside the content is consumed, but only the finger lift hides the
                // overlay.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hide();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setContentView(View view) {
        setContentViewInLayout(view);
        requestLayout();
        invalidate();
    }

    public void setContentViewInLayout(View view) {
        // Removes every child first, so the overlay never holds more than one content view.
        removeAllViewsInLayout();
        // An existing layout params object must be a FrameLayout.LayoutParams, or this cast fails.
        LayoutParams params = ((LayoutParams) view.getLayoutParams());
        if (params == null) {
            params = generateDefaultLayoutParams();
        }

        // contentView changes only when the add succeeds; otherwise it still points at the removed
        // view.
        if (addViewInLayout(view, 0, params)) {
            contentView = view;
        }
    }


    public void setHeightPercent(float heightPercent) {
        this.heightPercent = heightPercent;
    }

    public void setWidthPercent(float widthPercent) {
        this.widthPercent = widthPercent;
    }

    public interface MaskListener {

        public void onMaskShowStart(MaskView maskView);

        public void onMaskHideEnd(MaskView maskView);
    }

}
