/*
 * TextView drawn as a red rounded badge that shows a count and can be attached on top of another
 * view. The count lives only in the text: getBadgeCount parses it back, and increment and
 * decrement build on that. The setText override sets visibility, hiding empty or "0" text only
 * when hideOnNull is on. setTargetView reparents the badge into a FrameLayout next to the target.
 * The margin and gravity helpers cast the layout params to FrameLayout.LayoutParams, which
 * initBadgeStyle installs.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;

public class MainBadgeView extends TextView {
    public boolean hideOnNull = false;
    public boolean inMain=false;

    public MainBadgeView(Context context,boolean mIsInMain) {
        this(context, (AttributeSet) null);
        // inMain is assigned after the chained constructors have already applied the badge style.
        inMain=mIsInMain;
    }

    public MainBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MainBadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBadgeStyle();
    }

    public void decrementBadgeCount(int val) {
        incrementBadgeCount(-val);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 3, 12 dp gives 36
     * px.
     */
    public final int dipToPx(float value) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) ((value) * scale + 0.5f);
    }

    /**
     * The count is read back from the shown text, so empty or non-numeric text yields null.
     */
    public Integer getBadgeCount() {
        if (getText() == null) {
            return null;
        }

        String badgeCountStr = ((Object) getText()).toString();

        try {
            return Integer.parseInt(badgeCountStr);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    public int getBadgeGravity() {
        return ((FrameLayout.LayoutParams) getLayoutParams()).gravity;
    }

    public int[] getBadgeMargin() {
        FrameLayout.LayoutParams lyp = (FrameLayout.LayoutParams) getLayoutParams();
        return new int[]{lyp.leftMargin, lyp.topMargin, lyp.rightMargin, lyp.bottomMargin};

    }

    /**
     * A null count is treated as starting from val. Text "" plus 3 shows "3"; text "5" plus -2
     * shows "3". Negative results are shown as they are.
     */
    public void incrementBadgeCount(int val) {
        Integer badgeCount = getBadgeCount();

        if (badgeCount == null) {
            setBadgeCount(val);
        } else {
            setBadgeCount(val + badgeCount);
        }
    }

    /**
     * Runs from the constructor, before setHideOnNull can be called, so hideOnNull is still false
     * here. An empty badge gets a 12x12 dp dot at top center; otherwise the badge wraps its
     * content at top right.
     */
    public final void initBadgeStyle() {
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            // 已有布局参数时保持不变
        } else {
            if (isEmptyBadge()) {
                setLayoutParams(new FrameLayout.LayoutParams(dipToPx(12), dipToPx(12), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            } else {
                setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.RIGHT));
            }
        }

        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // Corner radius of 12 dp, filled red.
        setBadgeBackground(12, Color.parseColor("#ff0000"));
        setGravity(Gravity.CENTER);
    }

    public boolean isHideOnNull() {
        return hideOnNull;
    }

    public final boolean isEmptyBadge() {
        // Text counts as empty when it is blank or "0", and only while hideOnNull is off.
        return !isHideOnNull() && (TextUtils.isEmpty(getText()) || getText().toString().equalsIgnoreCase("0"));
    }

    public void setBadgeBackground(int radiusVal, int color) {
        int radius = dipToPx(radiusVal);
        // Eight values give the x and y radii for each of the four corners, all equal here.
        RoundRectShape shape = new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(color);

        setBackgroundDrawable(drawable);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams lyp = (FrameLayout.LayoutParams) getLayoutParams();
        lyp.gravity = gravity;
        setLayoutParams(lyp);
    }

    public void setBadgeMargin(int dpMargin) {
        setBadgeMargins(dpMargin, dpMargin, dpMargin, dpMargin);
    }

    public void setBadgeMargins(int leftDpMargin, int topDpMargin, int rightDpMargin, int bottomDpMargin) {
        FrameLayout.LayoutParams lyp = (FrameLayout.LayoutParams) getLayoutParams();
        lyp.leftMargin = dipToPx(leftDpMargin);
        lyp.topMargin = dipToPx(topDpMargin);
        lyp.rightMargin = dipToPx(rightDpMargin);
        lyp.bottomMargin = dipToPx(bottomDpMargin);
        setLayoutParams(lyp);
    }

    public void setHideOnNull(boolean hide) {
        hideOnNull = hide;
        // Setting the same text again re-runs the visibility rule in setText with the new flag.
        setText(getText());
    }

    public void setTargetView(View target) {
        // The badge is detached first, so a null target simply removes it and a new target never
        // finds it already parented.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        if (target == null) {
            return;
        }

        // With a FrameLayout parent, the badge is added as the last child and so draws over the
        // target.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            // For any other parent, the target is swapped for a new FrameLayout at the same index
            // that takes the target's old layout params. The target then fills the frame and the
            // badge is added above it.
            ViewGroup parentContainer = (ViewGroup) target.getParent();
            int groupIndex = parentContainer.indexOfChild(target);
            parentContainer.removeView(target);

            FrameLayout badgeContainer = new FrameLayout(getContext());
            ViewGroup.LayoutParams parentlayoutParams = target.getLayoutParams();
            badgeContainer.setLayoutParams(parentlayoutParams);
            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parentContainer.addView(badgeContainer, groupIndex, parentlayoutParams);
            badgeContainer.addView(target);

            badgeContainer.addView(this);
        } else if (target.getParent() == null) {
            // A target with no parent only logs an error, and the badge stays detached.
            LogFacade.createWriter().e(getClass().getSimpleName(), "ParentView is needed");
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Any text other than empty or "0" is shown. Empty or "0" is set GONE only when hideOnNull
        // is true.
        if (!TextUtils.isEmpty(text) && !text.toString().equalsIgnoreCase("0")) {
            setVisibility(VISIBLE);
        } else {
            if (isHideOnNull()) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        }
        super.setText(text, type);
    }

    public void attachToTab(TabWidget tabWidget, int tabViewIndex) {
        setTargetView(tabWidget.getChildTabViewAt(tabViewIndex));
    }

    public void setmIsInMain(boolean mIsInMain) {
        this.inMain = mIsInMain;
    }
}
