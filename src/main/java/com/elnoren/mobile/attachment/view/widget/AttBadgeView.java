/*
 * A rounded badge text view holding a count, positioned as a child of a FrameLayout. The count is
 * kept only as the view's text, so getBadgeCount parses it back and addBadgeCount and
 * subtractBadgeCount build on that. The setText override decides visibility: empty or "0" text
 * hides the badge only when hideOnNull is set, otherwise it stays visible as an empty dot.
 * setTargetView puts the badge over another view, wrapping that view in a new FrameLayout when its
 * parent is not one; the gravity and margin helpers rely on the FrameLayout.LayoutParams that
 * initDefaults installs.
 */
package com.elnoren.mobile.attachment.view.widget;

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

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.android.log.LogFacade;

public class AttBadgeView extends AppCompatTextView {
    public AttBadgeView(Context context) {
        this(context, null);
    }

    public AttBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AttBadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    public boolean hideOnNull = false;


    public final int dpToPx(float dp) {
        // Rounds to the nearest pixel, e.g. 11 dp at density 1.5 is 16.5 + 0.5 = 17 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public void addBadgeCount(int count) {
        Integer badgeCount = getBadgeCount();
        // Text that is not a number counts as absent, so the new count replaces it instead of
        // being added; int addition wraps on overflow.
        if (badgeCount == null) {
            setBadgeCount(count);
        } else {
            setBadgeCount(count + badgeCount);
        }
    }

    public Integer getBadgeCount() {
        if (getText() == null) {
            return null;
        }

        String count = getText().toString();
        Integer result = null;
        // Empty or non-numeric text is rejected by parseInt with NumberFormatException, so the
        // method returns null for it.
        try {
            result = Integer.parseInt(count);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public int getBadgeGravity() {
        // Throws ClassCastException if the layout params are not FrameLayout.LayoutParams; the
        // margin and gravity helpers below share this requirement.
        return ((FrameLayout.LayoutParams) getLayoutParams()).gravity;
    }

    public int[] getBadgeMargin() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        return new int[]{params.leftMargin, params.topMargin,
                params.rightMargin, params.bottomMargin};
    }

    public final void initDefaults() {
        // A newly built view has no layout params yet, so defaults are installed: a 12 dp square
        // for an empty badge, wrap content otherwise, both anchored top right.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            setLayoutParams(isEmptyBadge() ? new FrameLayout.LayoutParams(dpToPx(12), dpToPx(12),
                    Gravity.TOP
                            | Gravity.RIGHT) : new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

        // A 12 dp corner radius turns the 12 dp empty badge into a circle and rounds the ends of
        // wider ones.
        setBadgeBackground(12, Color.parseColor("#ff7e00"));

        setGravity(Gravity.CENTER);
    }

    public boolean isHideOnNull() {
        return hideOnNull;
    }

    public final boolean isEmptyBadge() {
        // True for blank or "0" text while hideOnNull is off, which is the case where the badge
        // stays visible without a number.
        return !isHideOnNull()
                && (TextUtils.isEmpty(getText()) || getText().toString().equalsIgnoreCase("0"));
    }

    public void setBadgeBackground(int radius, int radiusBg) {
        int radiusDP = dpToPx(radius);
        float[] out = new float[]{radiusDP, radiusDP, radiusDP, radiusDP, radiusDP,
                radiusDP, radiusDP, radiusDP};
        RoundRectShape roundRectShape = new RoundRectShape(out, null, null);
        ShapeDrawable bgDrawable = new ShapeDrawable(roundRectShape);
        bgDrawable.getPaint().setColor(radiusBg);
        setBackgroundDrawable(bgDrawable);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.gravity = gravity;
        setLayoutParams(lp);
    }

    public void setBadgeMargin(int margin) {
        setBadgeMargins(margin, margin, margin, margin);
    }

    public void setBadgeMargins(int leftMargin, int topMargin,
                                int rightMargin, int bottomMargin) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        // Arguments are taken in dp and converted to pixels here.
        lp.leftMargin = dpToPx(leftMargin);
        lp.topMargin = dpToPx(topMargin);
        lp.rightMargin = dpToPx(rightMargin);
        lp.bottomMargin = dpToPx(bottomMargin);
        setLayoutParams(lp);
    }

    public void setTargetView(View target) {
        // remove badge from parent
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        if (target == null) return;

        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);

        } else if (target.getParent() instanceof ViewGroup) {
            // use a new FrameLayout container for adding badge
            ViewGroup parentContainer = (ViewGroup) target.getParent();
            // The wrapper takes the target's position and layout params, the target fills the
            // wrapper, and the badge is added last so it draws on top.
            int groupIndex = parentContainer.indexOfChild(target);
            parentContainer.removeView(target);

            FrameLayout badgeContainer = new FrameLayout(getContext());
            ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
            badgeContainer.setLayoutParams(parentLayoutParams);

            target.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parentContainer.addView(badgeContainer, groupIndex, parentLayoutParams);
            badgeContainer.addView(target);

            badgeContainer.addView(this);
        } else if (target.getParent() == null) {
            // With no parent there is nowhere to put the badge, so the error is only logged and
            // the badge stays detached.
            LogFacade.createWriter().error(this.getClass().getSimpleName(), "ParentView is needed");
        }
    }

    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        // Setting the same text again re-runs the visibility rule in setText under the new flag.
        setText(getText());
    }

    public void subtractBadgeCount(int count) {
        addBadgeCount(-count);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Runs on every text change, so visibility always follows the current text and the
        // hideOnNull flag.
        if (TextUtils.isEmpty(text) || text.toString().equalsIgnoreCase("0")) {
            if (isHideOnNull())
                setVisibility(View.GONE);
            else
                setVisibility(View.VISIBLE);
        } else
            setVisibility(View.VISIBLE);

        super.setText(text, type);
    }

    public void attachToTab(TabWidget tabs, int index) {
        // The tab view at index becomes the target, so it is wrapped unless its parent is already
        // a FrameLayout.
        setTargetView(tabs.getChildTabViewAt(index));
    }
}
