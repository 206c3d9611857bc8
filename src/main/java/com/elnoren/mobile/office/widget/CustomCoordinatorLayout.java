/*
 * Stops this coordinator from intercepting touches while the page shown in its ViewPager is one of
 * the two daily punch fragments and that fragment reports an idle scroll; otherwise normal
 * interception applies. The ViewPager is taken as the second child once inflation finishes. The
 * current page is resolved through the FragmentAdapter on every intercept check.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.mobile.office.attendance.statistics.DailyPunchPersonFragment;
import com.elnoren.mobile.office.attendance.statistics.DailyPunchRecordFragment;
import com.elnoren.mobile.office.attendance.statistics.FragmentAdapter;
import com.elnoren.mobile.office.utils.NullCheckUtils;

public class CustomCoordinatorLayout extends CoordinatorLayout {
    public ViewPager viewPager;
    public Fragment currentFragment;

    public CustomCoordinatorLayout(Context context) {
        this(context, null);
    }

    public CustomCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The second child must be a ViewPager; any other view type makes this cast throw when the
        // layout is inflated.
        viewPager = (ViewPager) getChildAt(1);
        updateCurrentFragment(viewPager);
    }

    public final void updateCurrentFragment(ViewPager viewPager) {
        // The page is looked up again for each check, so it follows page changes.
        if (NullCheckUtils.isNotNull(viewPager) && NullCheckUtils.isNotNull((FragmentAdapter) viewPager.getAdapter())) {
            // The adapter's getItem is asked for the item at the current index, so which instance
            // comes back depends on that adapter.
            currentFragment = ((FragmentAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here keeps the event flowing to the children without running the default
        // interception logic.
        if (dispatchToFragment(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public final boolean dispatchToFragment(MotionEvent ev) {
        updateCurrentFragment(viewPager);
        if (NullCheckUtils.isNull(currentFragment)) {
            // With no known page, interception is left to the default behaviour.
            return false;
        } else {
            if (currentFragment instanceof DailyPunchRecordFragment) {
                return ((DailyPunchRecordFragment) currentFragment).isScrollIdle();
            } else {
                if (currentFragment instanceof DailyPunchPersonFragment) {
                    return ((DailyPunchPersonFragment) currentFragment).isScrollIdle();
                } else {
                    return false;
                }
            }
        }
    }
}
