/*
 * Shows text capped at maxCollapsedLines with an action label that animates the view's height
 * between the capped and the full text. Construction reads XML attributes, inflates the layout and
 * styles the content and action TextViews. onMeasure decides whether the action is needed,
 * measures the full text height and, while capped, posts a task that records the capped view
 * height and the space outside the content. Clicking the action flips the expanded flag and runs a
 * HeightAnimation toward either that recorded height or the full-content height, intercepting
 * touches to children while it runs.
 */
package com.elnoren.mobile.robot.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/*
 * 文本内容展开收起控件
 */
public class RobotExpandCollapseView extends RelativeLayout {
    public static final String COLLAPSE_TEXT = "收起";
    public static final String EXPAND_TEXT = "展开";
    public TextView contentView;
    public TextView actionView;
    public String collapseText;
    public Drawable collapseDrawable;
    public String expandText;
    public Drawable expandDrawable;
    public int maxCollapsedLines;

    public float animAlphaStart;
    public int animDuration;
    /**
     * Despite its name, true marks the capped state: lines are limited and the action offers
     * expandText. The first click sets it false and expands.
     */
    public boolean expanded = true;
    /**
     * Full text height in pixels from measureContentHeight, refreshed on each measure while the
     * text is longer than the cap.
     */
    public int fullContentHeight;
    /**
     * View height while capped, recorded after layout; the collapse animation returns to it.
     */
    public int measuredHeight;
    /**
     * View height minus content height, the space outside the content TextView; subtracted during
     * animation to turn a view height into a content max height.
     */
    public int contentOffset;
    /**
     * True from animateHeight until the animation ends; onInterceptTouchEvent returns it so
     * children get no touches meanwhile.
     */
    public boolean animating;

    public RobotExpandCollapseView(Context context) {
        this(context, null);
    }

    public RobotExpandCollapseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotExpandCollapseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    //初始化xml属性
    public final void initAttributes(AttributeSet attrs) {
        // The fallback sizes below (14 for text, 6 for drawable padding) are raw pixels, since
        // getDimensionPixelSize returns the default unchanged, and they are applied with
        // COMPLEX_UNIT_PX.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RobotExpandCollapseView);
        //contentTextSize
        int contentTextSize = ta.getDimensionPixelSize(R.styleable.RobotExpandCollapseView_contentSize, 14);
        //contentTextColor
        int contentTextColor = ta.getColor(R.styleable.RobotExpandCollapseView_contentColor, Color.parseColor("#333333"));
        //contentLineSpacingMultiplier
        float contentLineSpacingMultiplier = ta.getFloat(R.styleable.RobotExpandCollapseView_contentLineSpacingMultiplier, 1f);
        //contentLineSpacingExtra
        int contentLineSpacingExtra = ta.getDimensionPixelSize(R.styleable.RobotExpandCollapseView_contentLineSpacingExtra, 0);

        //expandText
        expandText = ta.getString(R.styleable.RobotExpandCollapseView_expandAction);
        if (TextUtils.isEmpty(expandText)) {
            expandText = EXPAND_TEXT;
        }

        //collapseText
        collapseText = ta.getString(R.styleable.RobotExpandCollapseView_collapseAction);
        if (TextUtils.isEmpty(collapseText)) {
            collapseText = COLLAPSE_TEXT;
        }

        //actionTextSize
        int actionTextSize = ta.getDimensionPixelSize(R.styleable.RobotExpandCollapseView_actionSize, 14);
        //actionTextColor
        int actionTextColor = ta.getColor(R.styleable.RobotExpandCollapseView_actionColor, Color.parseColor("#0099FF"));
        //expandDrawable
        expandDrawable = ta.getDrawable(R.styleable.RobotExpandCollapseView_expandDrawable);
        if (expandDrawable == null) {
            expandDrawable = getResources().getDrawable(R.drawable.robot_expand);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size here; with empty bounds the icon would not show.
        expandDrawable.setBounds(0, 0, expandDrawable.getMinimumWidth(), expandDrawable.getMinimumHeight());
        //collapseDrawable
        collapseDrawable = ta.getDrawable(R.styleable.RobotExpandCollapseView_collapseDrawable);
        if (collapseDrawable == null) {
            collapseDrawable = getResources().getDrawable(R.drawable.robot_collapse);
        }
        collapseDrawable.setBounds(0, 0, collapseDrawable.getMinimumWidth(), collapseDrawable.getMinimumHeight());

        int actionCompoundDrawablePadding = ta.getDimensionPixelSize(R.styleable.RobotExpandCollapseView_actionCompoundDrawablePadding, 6);

        maxCollapsedLines = ta.getInt(R.styleable.RobotExpandCollapseView_maxCollapsedLines, 3);

        animAlphaStart = ta.getFloat(R.styleable.RobotExpandCollapseView_animAlphaStart, 0.7f);
        animDuration = ta.getInt(R.styleable.RobotExpandCollapseView_animDuration, 300);

        // Every attribute is read into a local or field before the TypedArray is recycled.
        ta.recycle();

        // Inflated before the init helpers because they look up the content and action TextViews
        // among these children.
        View.inflate(getContext(), R.layout.view_robot_expand_collapse, this);

        initContentView(contentTextSize, contentTextColor, contentLineSpacingMultiplier, contentLineSpacingExtra);

        initActionView(actionTextSize, actionTextColor, actionCompoundDrawablePadding);
    }

    //content初始文字大小，文字颜色，行间距
    private void initContentView(int contentTextSize, int contentTextColor, float contentLineSpacingMultiplier, int contentLineSpacingExtra) {
        contentView = findViewById(R.id.content);
        // TextView.setLineSpacing takes the extra pixels first and the multiplier second.
        setContentLineSpacing(contentLineSpacingExtra, contentLineSpacingMultiplier);
        setContentTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        setContentColor(contentTextColor);

    }

    //初始action文字，文字颜色，图片间距，点击事件
    private void initActionView(int actionTextSize, int actionTextColor, int actionCompoundDrawablePadding) {
        actionView = findViewById(R.id.action);
        actionView.setText(expandText);
        setActionTextSize(TypedValue.COMPLEX_UNIT_PX, actionTextSize);
        setActionColor(actionTextColor);
        // Starts in the capped state, matching expanded = true.
        actionView.setCompoundDrawables(null, null, expandDrawable, null);
        setActionCompoundDrawablePadding(actionCompoundDrawablePadding);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                expanded = !expanded;
                // After the flip, true means collapsing back to the height recorded by onMeasure's
                // posted task.
                if (expanded) {
                    //收起内容
                    actionView.setText(expandText);
                    actionView.setCompoundDrawables(null, null, expandDrawable, null);
                    animateHeight(RobotExpandCollapseView.this, RobotExpandCollapseView.this.getHeight(), measuredHeight);
                } else {
                    //展开内容
                    actionView.setText(collapseText);
                    actionView.setCompoundDrawables(null, null, collapseDrawable, null);
                    // Grows by the text hidden so far: with the view 120 px high, the content
                    // showing 60 px and the full text 200 px, the target is 120 + 200 - 60 = 260
                    // px.
                    int animToHeight = RobotExpandCollapseView.this.getHeight() + fullContentHeight - contentView.getHeight();
                    animateHeight(RobotExpandCollapseView.this, RobotExpandCollapseView.this.getHeight(), animToHeight);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the text within the cap the action is hidden and the height fields keep their
        // earlier values.
        if (contentView.getLineCount() <= maxCollapsedLines) {
            //行数不超过最大的收起行数，不展示动作按钮
            actionView.setVisibility(GONE);
        } else {
            // 行数超过最大的收起行数
            fullContentHeight = measureContentHeight();
            // While capped, limits the text to maxCollapsedLines and shows the action on every
            // measure; during animation setMaxHeight replaces this line cap, because a TextView
            // holds one maximum at a time, lines or pixels.
            if (expanded) {
                //按最大的收起行数展示内容，显示动作按钮
                contentView.setMaxLines(maxCollapsedLines);
                actionView.setVisibility(VISIBLE);

                //布局完成后记录收起时的高度
                this.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Runs after the pending layout, so getHeight reflects the capped text
                        // rather than the height at measure time.
                        measuredHeight = getHeight();
                        //内容之外的高度，动画时用于计算内容的最大高度
                        contentOffset = getHeight() - contentView.getHeight();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    //内容完整展示时的高度：所有行的高度加上下内边距
    public final int measureContentHeight() {
        // getLineTop at the line count gives the bottom of the last line, e.g. 120 px for six 20
        // px lines, and the compound paddings add the rest of the TextView height. onMeasure calls
        // it only when getLineCount exceeds a non-negative cap, so getLayout is non-null there.
        return contentView.getLayout().getLineTop(contentView.getLineCount()) + (contentView.getCompoundPaddingTop() + contentView.getCompoundPaddingBottom());
    }

    public void setContent(CharSequence text) {
        contentView.setText(text);
    }

    public void setContent(int resId) {
        contentView.setText(resId);
    }

    public void setContentLineSpacing(float add, float mult) {
        contentView.setLineSpacing(add, mult);
    }

    public void setContentTextSize(int unit, float size) {
        contentView.setTextSize(unit, size);
    }

    public void setActionTextSize(int unit, float size) {
        actionView.setTextSize(unit, size);
    }

    public void setActionCompoundDrawablePadding(int pad) {
        actionView.setCompoundDrawablePadding(pad);
    }

    public void setActionColor(int color) {
        actionView.setTextColor(color);
    }

    /**
     * TextView.setTextSize(float) reads the value as sp, unlike setActionTextSize, which takes an
     * explicit unit.
     */
    public void setActionSize(float sp) {
        actionView.setTextSize(sp);
    }

    public void setContentColor(int color) {
        contentView.setTextColor(color);
    }

    public void setContentSize(float sp) {
        contentView.setTextSize(sp);
    }

    public void setContentVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

    public final void applyAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public final void animateHeight(final View view, int from, int to) {

        animating = true;
        Animation animation = new HeightAnimation(view, from, to);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                applyAlpha(contentView, animAlphaStart);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Cancels any running animation first so two height animations do not drive the view at
        // once.
        clearAnimation();
        startAnimation(animation);
    }

    /**
     * Returning true while animating sends touches to this view instead of the action or content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //动画过程中拦截触摸事件
        return animating;
    }


    public class HeightAnimation extends Animation {
        public int startHeight;
        public int endHeight;
        public View targetView;

        public HeightAnimation(View v, int startHeight, int endHeight) {
            this.targetView = v;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animDuration);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear between the two heights: from 120 to 260 at interpolatedTime 0.5 gives 190.
            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            // With contentOffset 60 this lets the content reach 130 px at that frame; the pixel
            // cap replaces the line cap set in onMeasure.
            contentView.setMaxHeight(newHeight - contentOffset);

            // Alpha fades from animAlphaStart to 1 over the run and is skipped when the start is
            // already fully opaque.
            if (Float.compare(animAlphaStart, 1f) != 0) {
                applyAlpha(contentView, animAlphaStart + (1 - animAlphaStart) * interpolatedTime);
            }
            // Setting the layout height and requesting layout is what resizes the view; the
            // Animation itself only drives these per-frame calls.
            targetView.getLayoutParams().height = newHeight;
            targetView.requestLayout();
        }
    }

}
