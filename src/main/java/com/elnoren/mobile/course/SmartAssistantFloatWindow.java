/*
 * Draws the assistant as an overlay window added through WindowManager and animates it in and out.
 * initViews inflates the layout into this view and routes its two clickable parts to an
 * AssistantClickListener. setup must then run once to add the view to the window manager before it
 * is shown, dragged or removed. Visibility has two levels: assistantView is the animated content
 * and layoutView is the whole window, and the show and hide paths keep them in step.
 */
package com.elnoren.mobile.course;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.SpUtils;

/**
 * 悬浮窗组件
 */
public class SmartAssistantFloatWindow extends FrameLayout {

    public ImageView assistantImage;
    public AssistantClickListener clickListener;
    public View assistantView;
    public ImageView bgImage;
    public GestureDetector gestureDetector;
    public WindowManager windowManager;
    public View layoutView;

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return gestureDetector.onTouchEvent(motionEvent);
        }
    };

    // 拖动时按手指位移更新悬浮窗位置
    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public int startX;
        public int startY;

        @Override
        public boolean onDown(MotionEvent e) {
            // Records where the window sits on screen when a gesture begins; onScroll offsets from
            // this point.
            int[] location = new int[2];
            layoutView.getLocationOnScreen(location);
            startX = location[0];
            startY = location[1];
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Uses the total finger travel since the down event, not the per-step distance
            // arguments, so the new position is the start plus the offset. From (880, 420), moving
            // 40 px left and 60 px down gives x 840 and y 480.
            float dx = e2.getRawX() - e1.getRawX();
            float dy = e2.getRawY() - e1.getRawY();
            // The cast holds because layoutView is this view, which setup added with
            // WindowManager.LayoutParams.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) layoutView.getLayoutParams();
            layoutParams.x = (int) (startX + dx);
            layoutParams.y = (int) (startY + dy);
            windowManager.updateViewLayout(layoutView, layoutParams);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    };

    public SmartAssistantFloatWindow(@NonNull Context context) {
        super(context);
        initViews();
    }

    public SmartAssistantFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SmartAssistantFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 辅助方法：dp 转换为 px
     */
    public static int dpToPx(Context context, float dp) {
        // Scales by the display density; at density 3.0, 90 dp gives 270 px, and the int cast
        // drops any fraction.
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public void hideWithAnimation() {
        // Sets the content GONE at once while its exit animation plays, so isAssistantShown keeps
        // returning true until the end handler hides the root. clearAnimation first cancels any
        // animation still running.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.course_assistant_out_anim);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                // 动画结束后再隐藏整个窗口内容（期间若已重新显示则保持可见）
                if (assistantView.getVisibility() == GONE) {
                    layoutView.setVisibility(GONE);
                }
            }
        });
        assistantView.clearAnimation();
        assistantView.startAnimation(animation);
        assistantView.setVisibility(GONE);
    }

    /**
     * inflate is called with attachToRoot true, so it returns this view itself. layoutView is
     * therefore the view added to the window manager, and its visibility and layout params are
     * those of the whole overlay.
     */
    public final void initViews() {
        // 初始化布局
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.smart_assistant_float_view, this, true);
        assistantView = layoutView.findViewById(R.id.rl_assistant);
        assistantView.setVisibility(GONE);
        assistantView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click goes to the listener only when one is set, wrapped in the
                // NBSActionInstrumentation enter and exit calls.
                NBSActionInstrumentation.onClickEventEnter(v);
                if (null != clickListener) {
                    clickListener.onContainerClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        bgImage = layoutView.findViewById(R.id.iv_assistant_bg);
        assistantImage = layoutView.findViewById(R.id.iv_assistant);
        assistantImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (null != clickListener) {
                    clickListener.onIconClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public AssistantClickListener getOnClickListener() {
        return clickListener;
    }

    /**
     * 悬浮窗是否已经显示
     */
    public boolean isAssistantShown() {
        // Reads the root view rather than assistantView. It is therefore true during the exit
        // animation, and also after setup(true) before any showAssistant, while the content is
        // still GONE.
        return layoutView.getVisibility() == VISIBLE;
    }

    /**
     * AI小助手图标是否当前可见
     */
    public boolean isAssistantVisible() {
        return layoutView.getVisibility() == View.VISIBLE;
    }

    public void removeFromWindow() {
        // Needs setup to have run, because windowManager is only assigned there.
        windowManager.removeView(this);
    }

    public void showAssistant() {
        // 智能小助手使用提示：显示背景图 || 隐藏背景图
        String key = AccountManager.getInstance().getAccount().getPuid() + "course_assistant";
        // Uses the same per-account key that CourseAssistantManager.isAssistantEnabled reads. On
        // an account's first show the flag is still false, so the course_assistant_hide background
        // is used and the flag is stored as true; every later show uses course_assistant_show.
        if (!SpUtils.getBooleanDefault(getContext(), key, false)) {
            bgImage.setBackgroundResource(R.drawable.course_assistant_hide);
            SpUtils.putBooleanDefault(getContext(), key, true);
        } else {
            bgImage.setBackgroundResource(R.drawable.course_assistant_show);
        }
        // 入场动画
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.course_assistant_in_anim);
        // Clears any running exit animation before the entry one starts. Setting both levels
        // VISIBLE undoes a hide whether or not its end handler has already run.
        assistantView.clearAnimation();
        assistantView.startAnimation(animation);
        assistantView.setVisibility(VISIBLE);
        layoutView.setVisibility(VISIBLE);
    }

    /**
     * Overloads the View method with an AssistantClickListener parameter. The two handlers in
     * initViews call whichever listener was set last.
     */
    public void setOnClickListener(AssistantClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Builds the overlay parameters, places the window at the right edge of the screen and adds
     * it. Calling it more than once would add this same view again.
     */
    public void setup(boolean showAI) {
        // 窗口管理器
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final int LAYOUT_FLAG;
        // 26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 兼容7.0和更早之前的版本
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            // android 8.0需要使用TYPE_APPLICATION_OVERLAY
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(//
                // 窗口宽
                ViewGroup.LayoutParams.WRAP_CONTENT,
                // 窗口高
                ViewGroup.LayoutParams.WRAP_CONTENT,
                // 类别
                LAYOUT_FLAG,
                // 标志位：不可聚焦，窗口外的触摸事件传给后面的窗口
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        // 位置
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // 设置显示到屏幕右侧
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        // screenWidth 表示屏幕的宽度。
        int screenWidth = point.x;
        // measureWidth/Height是自适应的wrap_content的宽、高
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs yields the wrap_content size before the view is
        // attached, which the position below depends on.
        layoutView.measure(widthSpec, heightSpec);
        int measureWidth = layoutView.getMeasuredWidth();
        int measureHeight = layoutView.getMeasuredHeight();
        // The right edge meets the screen edge, and the top sits one view height plus 90 dp down.
        // A 1080 px screen, a 200 x 150 px view and density 3.0 give x 880 and y 150 + 270 = 420.
        params.x = screenWidth - measureWidth;
        params.y = measureHeight + dpToPx(getContext(), 90);
        // 添加View
        windowManager.addView(this, params);
        // 隐藏悬浮球
        if (!showAI) {
            // With showAI false the window is still added, but the root stays hidden until
            // showAssistant.
            layoutView.setVisibility(GONE);
        }
    }

    public interface AssistantClickListener {

        /**
         * 窗口背景被点击事件
         */
        void onContainerClick();

        /**
         * 图标被点击事件
         */
        void onIconClick();
    }
}
