/*
 * Extends a base toolbar with web-page controls: a left group of two action views and a close
 * image, a right group of three action views, and a horizontal layout for a custom title. The
 * constructor inflates both groups into the base class's switchable parents at index 0 and shows
 * them, appends the custom title layout, then shows the first title child. setCustomTitleView
 * switches the title parent to child 1. When layoutLinear is set, each layout pass checks the
 * right group's children, hides or shows its parent, and notifies the listener on each change.
 */
package com.elnoren.mobile.webapp.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

public class WebToolbar extends CToolbar {

    /**
     * These inflated groups are what the overridden getLeftActionLayout and getRightActionLayout
     * return.
     */
    public LinearLayout leftActionLayout2;
    public LinearLayout rightActionLayout2;

    public LinearLayout customTitleLayout;
    public View customTitleView;

    public WebActionView leftWebAction;
    public ImageView leftWebClose;
    public WebActionView leftWebAction2;

    public WebActionView rightWebAction;
    public WebActionView rightWebAction2;
    public WebActionView rightWebAction3;

    /**
     * False by default, and while false updateRightActionVisibility returns at once.
     */
    public boolean layoutLinear;

    public OnChildLayoutStateListener onChildLayoutStateListener;

    public interface OnChildLayoutStateListener {

        void onRightActionVisibilityChanged(boolean visible);

    }

    public WebToolbar(Context context) {
        this(context, null);
    }

    public WebToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Order matters: both action groups go in at index 0, the custom title layout is appended
        // after the title parent's existing children, and displaying child 0 keeps it hidden until
        // setCustomTitleView.
        super(context, attrs, defStyleAttr);
        inflateLeftActions();
        inflateRightActions();
        initCustomTitle();
        getTitleLayoutParent().setDisplayedChild(0);
    }

    public final void inflateLeftActions() {
        // Inflating against the parent with attachToRoot false resolves layout params for that
        // parent; addView at index 0 then makes the group the first child, which
        // setDisplayedChild(0) shows.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_web_toolbar_left, getLeftActionLayoutParent(), false);
        leftActionLayout2 = view.findViewById(R.id.ll_web_toolbar_left);
        leftWebAction = view.findViewById(R.id.web_toolbar_left_action);
        // Both back actions get the same accessibility description and are made focusable so
        // screen readers can reach them.
        leftWebAction.getActionView().setContentDescription(getResources().getString(com.gartetor.R.string.accessibility_back_content_description));
        leftWebAction.getActionView().setFocusable(true);
        leftWebClose = view.findViewById(R.id.web_toolbar_close);
        leftWebAction2 = view.findViewById(R.id.web_toolbar_left_action2);
        leftWebAction2.getActionView().setContentDescription(getResources().getString(com.gartetor.R.string.accessibility_back_content_description));
        leftWebAction2.getActionView().setFocusable(true);
        getLeftActionLayoutParent().addView(view, 0);
        getLeftActionLayoutParent().setDisplayedChild(0);
    }

    public final void inflateRightActions() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_web_toolbar_right, getRightActionLayoutParent(), false);
        rightActionLayout2 = view.findViewById(R.id.ll_web_toolbar_right);
        rightWebAction = view.findViewById(R.id.web_toolbar_right_action);
        rightWebAction2 = view.findViewById(R.id.web_toolbar_right_action2);
        rightWebAction3 = view.findViewById(R.id.web_toolbar_right_action3);
        getRightActionLayoutParent().addView(view, 0);
        getRightActionLayoutParent().setDisplayedChild(0);
    }

    public LinearLayout getCustomTitleLayout() {
        return customTitleLayout;
    }

    public View getCustomTitleView() {
        return customTitleView;
    }

    @Override
    public LinearLayout getLeftActionLayout() {
        return leftActionLayout2;
    }

    public WebActionView getLeftWebAction() {
        return leftWebAction;
    }

    public WebActionView getLeftWebAction2() {
        return leftWebAction2;
    }

    public ImageView getLeftWebClose() {
        return leftWebClose;
    }

    @Override
    public LinearLayout getRightActionLayout() {
        return rightActionLayout2;
    }

    public WebActionView getRightWebAction() {
        return rightWebAction;
    }

    public WebActionView getRightWebAction2() {
        return rightWebAction2;
    }

    public WebActionView getRightWebAction3() {
        return rightWebAction3;
    }

    public final void initCustomTitle() {
        customTitleLayout = new LinearLayout(getContext());
        // Fills the title parent in both directions and centres its children in a horizontal row.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        customTitleLayout.setLayoutParams(lp);
        customTitleLayout.setGravity(Gravity.CENTER);
        customTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        getTitleLayoutParent().addView(customTitleLayout);
    }

    /**
     * Params are applied on every call, but the view is added only when it is not already a child,
     * so repeating the call with the same view adds nothing twice; a view that still has another
     * parent makes addView throw IllegalStateException. The title parent then switches to child 1.
     */
    public void setCustomTitleView(View customTitleView, LinearLayout.LayoutParams lp) {
        customTitleView.setLayoutParams(lp);
        if (customTitleLayout.indexOfChild(customTitleView) == -1) {
            customTitleLayout.addView(customTitleView);
        }
        customTitleView.setVisibility(VISIBLE);
        getTitleLayoutParent().setDisplayedChild(1);
        this.customTitleView = customTitleView;
    }

    public void setLayoutLinear(boolean layoutLinear) {
        this.layoutLinear = layoutLinear;
    }

    public void setOnChildLayoutStateListener(OnChildLayoutStateListener onChildLayoutStateListener) {
        this.onChildLayoutStateListener = onChildLayoutStateListener;
    }

    @Override
    public void setTitle(String title) {
        // Writes straight to the base class's title view.
        getTitleView().setText(title);
    }

    public void setTitleColor(int color) {
        getTitleView().setTextColor(color);
    }

    public void setTitleTextSize(int unit, float size) {
        getTitleView().setTextSize(unit, size);
    }

    /**
     * The loop flag turns true at the first VISIBLE child and stays true: children GONE, GONE,
     * VISIBLE give true, and a GONE parent becomes VISIBLE with the listener told true. All
     * children hidden under a VISIBLE parent make it GONE and the listener is told false. An
     * INVISIBLE parent matches neither branch, and the listener hears only of these transitions.
     */
    public void updateRightActionVisibility() {
        try {
            if (!layoutLinear) {
                return;
            }
            LinearLayout linearLayout = getRightActionLayout();
            if (linearLayout != null) {
                boolean visible = false;
                int childCount = linearLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (!(visible == false && linearLayout.getChildAt(i).getVisibility() != View.VISIBLE)) visible = true;
                }
                if (visible == false && getRightActionLayoutParent().getVisibility() == View.VISIBLE) {
                    getRightActionLayoutParent().setVisibility(View.GONE);
                    if (onChildLayoutStateListener != null) {
                        onChildLayoutStateListener.onRightActionVisibilityChanged(false);
                    }
                } else if (visible == true && getRightActionLayoutParent().getVisibility() == View.GONE) {
                    getRightActionLayoutParent().setVisibility(View.VISIBLE);
                    if (onChildLayoutStateListener != null) {
                        onChildLayoutStateListener.onRightActionVisibilityChanged(true);
                    }
                }
            }
        } catch (Exception exception) {

        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs after the base layout, so the check sees the children as laid out in this pass;
        // changing the parent's visibility here only shows up in a later layout.
        super.onLayout(changed, l, t, r, b);
        updateRightActionVisibility();
    }
}
