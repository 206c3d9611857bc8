/*
 * A FrameLayout that inflates a toolbar layout with a title, two left and two right action views,
 * a background image and a bottom line, and fills them from styled XML attributes. The constructor
 * reads the attributes into fields first, and inflateViews then applies them, so the reading must
 * come before inflation. Clicks on all four action views go through one shared listener to a
 * single OnActionClickListener. On every layout pass, onLayout evens out the minimum widths of the
 * side containers and picks the minimum or maximum title text size. The toolbar can also show a
 * string-list popup menu anchored to any view.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.ResultCallable;
import app.util4.SafeRunner;
import popupmenu.PopupMenu2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用的自定义Toolbar
 */

public class CToolbar extends FrameLayout {

    public AppCompatImageView backgroundView;
    public View bottomLine;

    /**
     * May be null, and then a click only runs the instrumentation calls. It is replaced by
     * setOnActionClickListener.
     */
    public CToolbar.OnActionClickListener actionClickListener;
    /**
     * Reused by onLayout to measure the title at the maximum font size, so no Rect or Paint is
     * allocated on each layout pass.
     */
    public Rect textBounds = new Rect();
    public Paint textPaint = new Paint();


    /**
     * 左边操作区域容器
     */
    public ViewFlipper leftActionLayoutParent;
    public LinearLayout leftActionLayout;

    /**
     * 左边Action
     */
    public ActionView leftAction;
    public ActionView leftAction2;

    /**
     * 右边操作区域容器
     */
    public ViewFlipper rightActionLayoutParent;
    public LinearLayout rightActionLayout;

    /**
     * 右边Action
     */
    public ActionView rightAction;
    public ActionView rightAction2;

    /**
     * Title
     */
    public ViewFlipper titleLayoutParent;
    public LinearLayout titleLayout;
    public AppCompatTextView titleView;

    /**
     * 背景图
     */
    public Drawable backgroundImage;


    /**
     * 默认属性
     */
    public String title;
    public Drawable leftActionIcon;
    public Drawable leftAction2Icon;
    public Drawable rightActionIcon;
    public Drawable rightAction2Icon;


    public String leftActionText;
    public String leftAction2Text;
    public String rightActionText;
    public String rightAction2Text;

    /**
     * Attached to all four action views in inflateViews. The clicked view is passed on so the
     * receiver can tell the actions apart by identity, and the instrumentation enter and exit
     * calls bracket the dispatch.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (actionClickListener != null) {
                actionClickListener.onActionClick(CToolbar.this, v);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public CToolbar(Context context) {
        this(context, null);
    }

    public CToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The TypedArray must be recycled once every attribute has been copied into a field, which
        // happens before inflateViews.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.cl_CToolbar);

        title = arr.getString(R.styleable.cl_CToolbar_cl_title);
        // Only the first left action falls back to a default icon, the left arrow. The other three
        // icons and all texts stay null when their attribute is absent.
        Drawable leftActionIcon = arr.getDrawable(R.styleable.cl_CToolbar_cl_left_action_icon);
        if (leftActionIcon == null) {
            leftActionIcon = getResources().getDrawable(R.mipmap.cl_ic_toolbar_arrow_left_24dp);
        }
        this.leftActionIcon = leftActionIcon;

        leftAction2Icon = arr.getDrawable(R.styleable.cl_CToolbar_cl_left_action2_icon);
        rightActionIcon = arr.getDrawable(R.styleable.cl_CToolbar_cl_right_action_icon);
        rightAction2Icon = arr.getDrawable(R.styleable.cl_CToolbar_cl_right_action2_icon);

        leftActionText = arr.getString(R.styleable.cl_CToolbar_cl_left_action_text);
        leftAction2Text = arr.getString(R.styleable.cl_CToolbar_cl_left_action2_text);
        rightActionText = arr.getString(R.styleable.cl_CToolbar_cl_right_action_text);
        rightAction2Text = arr.getString(R.styleable.cl_CToolbar_cl_right_action2_text);


        backgroundImage = arr.getDrawable(R.styleable.cl_CToolbar_cl_background_image);

        //释放
        arr.recycle();

        // Must come after the attribute reads, because inflateViews pushes title, icons, texts and
        // background from these fields into the views.
        inflateViews();

    }

    /**
     * Runs after the children are laid out, so it can read their real widths. setMinimumWidth is
     * called only when the value differs, because changing it requests another layout and
     * repeating the same value would keep triggering passes.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Current minimum width of each side container, so it can be compared against the
        // width the other side needs.
        int leftWidth = leftActionLayoutParent.getMinimumWidth();
        int rightWidth = rightActionLayoutParent.getMinimumWidth();

        View leftCurrentView = leftActionLayoutParent.getCurrentView();
        View rightCurrentView = rightActionLayoutParent.getCurrentView();

        // When both sides show a child, both containers get the larger child width. For example, a
        // left child of 48px and a right child of 96px give both containers a minimum of 96.
        if (leftCurrentView != null && rightCurrentView != null) {
            int width = Math.max(leftCurrentView.getWidth(), rightCurrentView.getWidth());
            if (leftWidth != width) {
                leftActionLayoutParent.setMinimumWidth(width);
            }
            if (rightWidth != width) {
                rightActionLayoutParent.setMinimumWidth(width);
            }
        } else if (leftCurrentView == null) {
            if (rightCurrentView != null) {
                int width = rightCurrentView.getWidth() -
                        rightCurrentView.getPaddingLeft() - rightCurrentView.getPaddingRight();
                if (leftWidth != width) {
                    leftActionLayoutParent.setMinimumWidth(width);
                }
            }
        } else if (rightCurrentView == null) {
            int width = leftCurrentView.getWidth() -
                    leftCurrentView.getPaddingLeft() - leftCurrentView.getPaddingRight();
            if (rightWidth != width) {
                rightActionLayoutParent.setMinimumWidth(width);
            }
        }

        //开始处理自动调节文字大小
        /**
         * 1.获取要绘制的文字
         * 2.获取这段文字所需要的宽度
         * 3.计算所需要的宽度与titleLayout剩余可用宽度的对比，
         *      如果所需要的宽度 > titleLayout可用的宽度 则 使用最小字体大小
         *   2.1 获取可绘制的最大字体大小 获取字体宽度
         *   2.2 计算字体宽度是否大于titleLayout剩余可用宽度
         *   2.3 如果2.2为true 则使用小字体大小（使用最小默认大小）
         */
        //获取当前控件的自动调节类型（默认为0）
        if (TextViewCompat.getAutoSizeTextType(titleView) == TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE) {
            // This whole block runs only when the title has no built-in auto-sizing. Compound
            // drawables and their padding take up room that the text cannot use.
            float drawableLeftWidth = 0;
            float drawableRightWidth = 0;
            //获取drawable所需要的空间（0为左侧，2为右侧）
            Drawable[] drawables = titleView.getCompoundDrawables();
            // In getCompoundDrawables, index 0 is the left drawable and index 2 is the right one.
            // Each present drawable costs its intrinsic width plus the title drawable padding
            // dimension.
            if (drawables != null) {
                if (drawables[0] != null) {
                    drawableLeftWidth = drawables[0].getIntrinsicWidth() +
                            getResources().getDimension(R.dimen.cl_toolbar_title_drawable_padding);
                }
                if (drawables[2] != null) {
                    drawableRightWidth = drawables[2].getIntrinsicWidth() +
                            getResources().getDimension(R.dimen.cl_toolbar_title_drawable_padding);
                }
            }

            //设置字体大小，用于计算文字宽度
            float level = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getInteger(R.integer.cl_toolbar_title_font_size_max),
                    getResources().getDisplayMetrics()
            );
            // The paint measures the text at the maximum size, converted from the integer resource
            // as dip, whatever size titleView currently uses.
            textPaint.setTextSize(level);

            //计算标题所需要的宽度
            CharSequence text = titleView.getText();
            textPaint.getTextBounds(text.toString(), 0, text.length(), textBounds);
            // Available width is the title layout width minus the paddings of the layout and the
            // view, the drawable widths and a 6dp margin. The next line divides the measured text
            // width by it and rounds up. For example, 300px needed over 200px available gives
            // ceil(1.5) = 2, which selects the minimum size, while 180 over 200 gives 1 and keeps
            // the maximum.
            float textWidth = titleLayout.getWidth() - titleLayout.getPaddingLeft() - titleLayout.getPaddingRight() - titleView.getPaddingLeft() - titleView.getPaddingRight() - drawableLeftWidth - drawableRightWidth - DimensionUtils.dpToPx(getContext(), 6f);
            //计算文字能否绘制显示
            int maxLines = (int) Math.ceil(textBounds.width() / textWidth);
            // The size before the change is recorded so that a relayout is requested only when the
            // chosen size actually differs.
            float oldTextSize = titleView.getTextSize();

            //如果最大的字体在一行中所需要的宽度 大于 可用的宽度
            if (maxLines > 1) {
                // 设置字体为最小字体
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.cl_toolbar_title_font_size_min));
            } else {
                // 设置字体为最大字体
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.cl_toolbar_title_font_size_max));
            }

            // Requesting layout only on a real change lets the title be remeasured at its new size
            // without looping layout passes when the size stays the same.
            if (oldTextSize != titleView.getTextSize()) {
                titleView.requestLayout();
            }

        }
    }

    /**
     * The layout is inflated into this view, so the id lookups find its children. Each action view
     * gets the shared click listener plus the icon and text read in the constructor, even when
     * those are null.
     */
    public void inflateViews() {
        View toolbarView = View.inflate(getContext(), R.layout.cl_toolbar, this);
        titleLayoutParent = toolbarView.findViewById(R.id.toolbar_title_layout_parent);
        titleLayout = toolbarView.findViewById(R.id.toolbar_title_layout);
        titleView = toolbarView.findViewById(R.id.toolbar_tv_title);
        // The title is null when the XML attribute is absent.
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);


        leftActionLayoutParent = toolbarView.findViewById(R.id.toolbar_left_action_layout_parent);
        leftActionLayout = toolbarView.findViewById(R.id.toolbar_left_action_layout);
        leftAction = toolbarView.findViewById(R.id.toolbar_left_action);
        leftAction.setOnClickListener(clickListener);

        leftAction.setActionIcon(leftActionIcon);
        leftAction.setActionText(leftActionText);

        leftAction2 = toolbarView.findViewById(R.id.toolbar_left_action2);
        leftAction2.setOnClickListener(clickListener);

        leftAction2.setActionIcon(leftAction2Icon);
        leftAction2.setActionText(leftAction2Text);

        rightActionLayoutParent = toolbarView.findViewById(R.id.toolbar_right_action_parent_layout);
        rightActionLayout = toolbarView.findViewById(R.id.toolbar_right_action_layout);
        rightAction = toolbarView.findViewById(R.id.toolbar_right_action);
        rightAction.setOnClickListener(clickListener);

        rightAction.setActionIcon(rightActionIcon);
        rightAction.setActionText(rightActionText);

        rightAction2 = toolbarView.findViewById(R.id.toolbar_right_action2);
        rightAction2.setOnClickListener(clickListener);

        rightAction2.setActionIcon(rightAction2Icon);
        rightAction2.setActionText(rightAction2Text);

        bottomLine = toolbarView.findViewById(R.id.bottom_line);

        backgroundView = toolbarView.findViewById(R.id.toolbar_background_view);
        // backgroundImage is null when no background attribute was given.
        backgroundView.setImageDrawable(backgroundImage);

    }

    /**
     * @see #showMenuWithDismiss(View, List, PopupMenu2.OnMenuItemClickListener, PopupWindow.OnDismissListener)
     */
    public void showMenuFromResource(View anchor, int resourceId,
                                     PopupMenu2.OnMenuItemClickListener menuItemClickListener) {
        // Copies the string-array resource into a list and shows it with no dismiss listener.
        List<String> menus = new ArrayList<>();
        String[] strings = getResources().getStringArray(resourceId);
        menus.addAll(Arrays.asList(strings));
        showMenuWithDismiss(anchor, menus, menuItemClickListener, null);
    }

    /**
     * @see #showMenuWithDismiss(View, List, PopupMenu2.OnMenuItemClickListener, PopupWindow.OnDismissListener)
     */
    public void showMenu(View anchor, List<String> menus,
                         PopupMenu2.OnMenuItemClickListener menuItemClickListener) {
        // Same as showMenuWithDismiss without a dismiss listener.
        showMenuWithDismiss(anchor, menus, menuItemClickListener, null);
    }

    /**
     * 显示菜单
     *
     * @param anchor                 菜单锚定的View
     * @param menus                  菜单项目
     * @param menuItemClickListener  菜单项目点击监听
     * @param popupWindowDismissListener 菜单关闭监听
     */
    public void showMenuWithDismiss(View anchor, List<String> menus,
                         PopupMenu2.OnMenuItemClickListener menuItemClickListener,
                         PopupWindow.OnDismissListener popupWindowDismissListener) {
        // Builds a new popup on every call, with the rounded menu background, the given items and
        // listeners. It is placed at the anchor with offsets of 8dp and 0 and gravity END |
        // BOTTOM.
        PopupMenu2 popupMenu = new PopupMenu2();
        popupMenu.setBackground(getResources().getDrawable(R.mipmap.cl_toolbar_menu_background_r20dp))
                .setMenuItems(menus)
                .setOnMenuItemClickListener(menuItemClickListener)
                .setOnDismissListener(popupWindowDismissListener)
                .showWithGravity(
                        anchor,
                        (int) DimensionUtils.dpToPx(getContext(), 8),
                        0,
                        Gravity.END | Gravity.BOTTOM
                );
    }

    /**
     * Updates only the view; the title field read from XML keeps its old value.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * An id of 0 yields null text. The lookup runs through SafeRunner.runOrDefault with null as
     * the default, and its result, null included, is set as the title text.
     */
    public void setTitle(@StringRes int titleId) {
        String text = SafeRunner.runOrDefault(null, new ResultCallable<String>() {
            @Override
            public String run() throws Throwable {
                if(titleId != 0) {
                    return getResources().getString(titleId);
                }
                return null;
            }
        });
        titleView.setText(text);
    }

    /**
     * The getters below return the views found in inflateViews, which the constructor has already
     * run.
     */
    public ViewFlipper getLeftActionLayoutParent() {
        return leftActionLayoutParent;
    }

    public LinearLayout getLeftActionLayout() {
        return leftActionLayout;
    }

    public ActionView getLeftAction() {
        return leftAction;
    }

    public ActionView getLeftAction2() {
        return leftAction2;
    }

    public ViewFlipper getRightActionLayoutParent() {
        return rightActionLayoutParent;
    }

    public LinearLayout getRightActionLayout() {
        return rightActionLayout;
    }

    public ActionView getRightAction() {
        return rightAction;
    }

    public ActionView getRightAction2() {
        return rightAction2;
    }

    public ViewFlipper getTitleLayoutParent() {
        return titleLayoutParent;
    }

    public LinearLayout getTitleLayout() {
        return titleLayout;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    /**
     * Replaces any earlier listener; passing null stops dispatch to a listener.
     */
    public void setOnActionClickListener(CToolbar.OnActionClickListener listener) {
        this.actionClickListener = listener;
    }

    /**
     * actionView is the exact view that was clicked, meant to be compared by identity with
     * getLeftAction, getLeftAction2, getRightAction and getRightAction2.
     */
    public interface OnActionClickListener {
        void onActionClick(CToolbar toolbar, View actionView);

    }

    /**
     * These getters return drawable resource ids, not Drawable objects.
     */
    public int getIconArrowLeft() {
        return R.mipmap.cl_ic_toolbar_arrow_left_24dp;
    }

    public int getIconShare() {
        return R.mipmap.cl_ic_toolbar_share_24dp;
    }

    public int getIconPlus() {
        return R.mipmap.cl_ic_toolbar_plus_24dp;
    }

    public int getIconMore() {
        return R.mipmap.cl_ic_toolbar_more_24dp;
    }


    /**
     * The Dark variants return the white versions of the plus, more and left-arrow icons.
     */
    public int getIconDarkPlus() {
        return R.mipmap.cl_ic_toolbar_plus_white_24dp;
    }

    public int getIconDarkMore() {
        return R.mipmap.cl_ic_toolbar_more_white_24dp;
    }

    public int getIconDarkArrowLeft() {
        return R.mipmap.cl_ic_toolbar_arrow_left_white_24dp;
    }

    /**
     * 获取背景图片
     */
    public AppCompatImageView getBackgroundView() {
        return backgroundView;
    }


    /**
     * 获取下方阴影
     */
    public View getBottomLine() {
        return bottomLine;
    }

}
