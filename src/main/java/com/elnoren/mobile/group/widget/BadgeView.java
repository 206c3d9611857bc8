package com.elnoren.mobile.group.widget;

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

/**
 * TextView that shows a count or an empty dot; the text "0" or empty text counts as no value, and
 * hideOnNull decides whether that case is hidden.
 */
public class BadgeView extends TextView {
    public boolean hideOnNull = false;
    
    public boolean inMain = false;

    /**
     * inMain only affects the empty-dot gravity; setupBadge has already run from the chained
     * constructor, so that gravity is applied again here.
     */
    public BadgeView(Context context) {
        this(context, (AttributeSet) null);
    }

    public BadgeView(Context context,boolean mIsInMain) {
        this(context, (AttributeSet) null);
        inMain = mIsInMain;
        if (inMain && this.isEmptyBadge()) {
            setBadgeGravity(Gravity.TOP | Gravity.CENTER);
        }
    }

    /**
     * Decrement the badge count for this tab indicator.
     * 
     * @param offset
     *            An integer amount to subtract through this badge.
     */
    public void decrementBadgeCount(int offset) {
        addBadgeCount(-offset);
    }

    public final int dipToPx(float dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 12dip at density 2.75 gives 33.5,
        // which becomes 33.
        return (int) (dip * density + 0.5f);
    }

    /**
     * Increase or decrease the badge count for this tab indicator by an offset.
     * 
     * @param offset
     *            An integer amount to add through this badge.
     */
    public void addBadgeCount(int offset) {
        // Text that is not an integer counts as no value, so adding 3 to such a badge sets it to
        // exactly 3.
        Integer count = getBadgeCount();
        if (count == null) {
            this.setBadgeCount(offset);
        } else {
            this.setBadgeCount(offset + count);
        }
    }

    public final void setupBadge() {
        // Existing FrameLayout params are kept, so margins or gravity already set on the badge are
        // not overwritten.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            // An empty visible badge is drawn as a fixed 12dip dot instead of wrapping text.
            if (this.isEmptyBadge()) {
            	if(inMain){
            		 this.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(12f), dipToPx(12f), Gravity.TOP | Gravity.CENTER));
            	}else{
            		 this.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(12f), dipToPx(12f), Gravity.TOP | Gravity.RIGHT));
            	}
            } else {
                this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.RIGHT));
            }
        }
        this.setTextColor(Color.WHITE);
        this.setTypeface(Typeface.DEFAULT_BOLD);
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // A corner radius of 12dip on a 12dip dot makes it round; wider text badges get pill ends.
        this.setRoundBackground(12, Color.parseColor("#ff0000"));
        this.setGravity(Gravity.CENTER);
    }

    public boolean isHideOnNull() {
        return hideOnNull;
    }

    public final boolean isEmptyBadge() {
        // When hideOnNull is true this is always false, because the badge is then hidden instead
        // of drawn as a dot.
        return !this.isHideOnNull() && (TextUtils.isEmpty(this.getText()) || this.getText().toString().equalsIgnoreCase("0"));
    }

    public void setRoundBackground(int paddingDip, int badgeColor) {
        final int paddingPixels = dipToPx(paddingDip);

        // RoundRectShape takes x and y radii for each of the four corners, which is eight values.
        float[] radius = new float[] { paddingPixels, paddingPixels, paddingPixels, paddingPixels, paddingPixels,
                paddingPixels, paddingPixels, paddingPixels };
        RoundRectShape r = new RoundRectShape(radius, null, null);
        ShapeDrawable sd = new ShapeDrawable(r);
        sd.getPaint().setColor(badgeColor);
        this.setBackgroundDrawable(sd);
    }

    /**
     * Get the current count value for this badge tab indicator.
     * 
     * @return An integer value, or null if no value has been set yet.
     */
    public Integer getBadgeCount() {
        // Parsing is case-sensitive to format: "99+" or text with spaces returns null.
        if (this.getText() == null) {
            return null;
        } else {
            String c = this.getText().toString();
            try {
                return Integer.parseInt(c);
            } catch (NumberFormatException ignore) {
                return null;
            }
        }
    }

    /**
     * Get the tab indicator layout parameter set's gravity.
     * 
     * @return An integer bitmask value.
     */
    public int getBadgeGravity() {
        // Throws ClassCastException unless the layout params are FrameLayout params, for example
        // before setupBadge assigns them.
        return ((FrameLayout.LayoutParams) getLayoutParams()).gravity;
    }

    /**
     * Get the tab indicator layout parameter set's margin. Any marginLeft, marginRight or gravity will affect the
     * margin.
     * 
     * @return An array of integer pixel values. The array indexes have this layout: 0 == marginLeft 1 == marginTop 2 ==
     *         marginRight 3 == marginBottom
     */
    public int[] getBadgeMargin() {
        // Same precondition as getBadgeGravity, FrameLayout layout params are required.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        return new int[] { lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin };
    }

    /**
     * Set the tab indicator layout margin. Any marginLeft, marginRight or gravity value will affect the margin.
     * 
     * @param left
     *            Left margin in density-independent pixels.
     * @param top
     *            Top margin in density-independent pixels.
     * @param right
     *            Right margin in density-independent pixels.
     * @param bottom
     *            Bottom margin in density-independent pixels.
     */
    public void setBadgeMargins(int left, int top, int right, int bottom) {
        // Values are converted from dip; the getter returns raw pixels, so the two do not
        // round-trip.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = this.dipToPx(left);
        lp.topMargin = this.dipToPx(top);
        lp.rightMargin = this.dipToPx(right);
        lp.bottomMargin = this.dipToPx(bottom);
        // Assigning the params again triggers a relayout; changing fields on lp alone does not.
        setLayoutParams(lp);
    }

    /**
     * Bind this tab indicator to a TabWidget tab at a specific index.
     * 
     * @param tabContainer
     *            The TabWidget to bind to.
     * @param index
     *            The tab index of the TabWidget to bind to.
     */
    public void bindToTab(TabWidget tabContainer, int index) {
        setTargetView(tabContainer.getChildTabViewAt(index));
    }

    /**
     * Set the tab indicator as an integer.
     * 
     * @param count
     *            The count to set.
     */
    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    /**
     * Set the tab indicator layout parameter set's gravity.
     * 
     * @param gravityBitmask
     *            The gravity bitmask to set as defined in the Gravity class.
     */
    public void setBadgeGravity(int gravityBitmask) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.gravity = gravityBitmask;
        setLayoutParams(lp);
    }

    /**
     * Set the tab indicator layout margin. Any marginLeft or marginRight value will affect the margin.
     * 
     * @param marginDipAllSides
     *            Left, top, right and bottom margins in density-independent pixels.
     */
    public void setBadgeMargin(int marginDipAllSides) {
        setBadgeMargins(marginDipAllSides, marginDipAllSides, marginDipAllSides, marginDipAllSides);
    }

    /**
     * Set whether this tab indicator should be hidden when it's value is null (or zero).
     * 
     * @param hideOnNull
     *            True to hide the tab indicator on zero or null count.
     */
    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        // Setting the same text again runs the visibility rules in setText with the new flag.
        this.setText(this.getText());
    }

    /**
     * Bind this tab indicator to a view. If the target's parent is not a FrameLayout, the target is wrapped
     * in a new FrameLayout at its former position.
     * 
     * @param target
     *            View to bind this tab indicator to.
     */
	public void setTargetView(View target) {

        // Detach first so a badge bound to one target earlier can be moved to another.
        if (this.getParent() != null) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        // A FrameLayout parent lets the badge overlay the target directly, placed by its own
        // gravity.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            // Put a frame at the target's index and move the target into it.
        	ViewGroup parentContainer = (ViewGroup) target.getParent();
        	// The index is read before removal so the wrapper keeps the target's position among
        	// its siblings.
        	int groupIndex = parentContainer.indexOfChild(target);
        	parentContainer.removeView(target);
            FrameLayout tabFrameLayout = new FrameLayout(getContext());
            ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
            // The wrapper takes over the target's original params, and the target then fills the
            // wrapper.
            tabFrameLayout.setLayoutParams(parentLayoutParams);
            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parentContainer.addView(tabFrameLayout, groupIndex, parentLayoutParams);
            tabFrameLayout.addView(target);
            // Added after the target so the badge is drawn on top.
            tabFrameLayout.addView(this);
        } else if (target.getParent() == null) {
        	// A target without a parent gets no badge; only an error is logged.
        	LogFacade.createWriter().e(getClass().getSimpleName(), "ParentView is needed");
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Visibility is set before the text, and this override also runs for text set during
        // TextView construction.
        if (!TextUtils.isEmpty(text) && !text.toString().equalsIgnoreCase("0")) {
            this.setVisibility(View.VISIBLE);
        } else {
            if (this.isHideOnNull()) {
                this.setVisibility(View.GONE);
            } else {
                this.setVisibility(View.VISIBLE);
            }
        }
        super.setText(text, type);
    }

	public void setmIsInMain(boolean mIsInMain) {
		this.inMain = mIsInMain;
	}

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupBadge();
    }
    
}
