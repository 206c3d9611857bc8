/*
 * Hosts the tab pages of the activity area as a FrameLayout around a ViewPager whose swiping is
 * turned off. setFragmentManager must be called first to create the pager adapter. setData then
 * builds one page per tab whose cataid equals one fixed value, using a MainPageHotTopicFragment
 * for one special tab id and a MainPageActiveListFragment for the rest, and refreshes any bound
 * indicators. A null tab list shows an error text, and tapping it calls the retry listener. The
 * view also tells the nested-scroll parent which list is current and can ask the current list page
 * to reload.
 */
package com.elnoren.mobile.study.home.mainpage2.active;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.nested.NestedChildProvider;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.study.home.mainpage2.active.adapter.MainPageActivePagerAdapter;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageIndicator;
import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedChildRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MainPageActiveView extends FrameLayout implements NestedChildProvider, View.OnClickListener {
    public NoScrollViewPager viewPager;
    /**
     * Set through setActiveViewCallback; while it is null, taps on the error text do nothing.
     */
    public MainPageActiveView.ErrorRetryListener retryListener;
    /**
     * Null until setFragmentManager runs, and refresh needs it to be set.
     */
    public MainPageActivePagerAdapter pagerAdapter;
    public MainPageIndicator indicator;
    /**
     * Optional second indicator, refreshed alongside the first on every data change.
     */
    public MainPageIndicator secondaryIndicator;
    public TextView errorText; 

    public interface ErrorRetryListener {
        void onRetry();
    }

    public MainPageActiveView(@NonNull Context context) {
        this(context, null);
    }

    public MainPageActiveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated however the view is created.
     */
    public MainPageActiveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {

        // Inflated with attachToRoot false and then added at match-parent size, so the child fills
        // this frame.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_main_page_active, this, false);
        addView(rootView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager = rootView.findViewById(R.id.vp_main_active);
        viewPager.setNoScroll(true);
        // Keeps up to three pages on each side of the current one, so their fragments are not torn
        // down when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        errorText = rootView.findViewById(R.id.tv_error);
        errorText.setOnClickListener(this);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        pagerAdapter = new MainPageActivePagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
    }

    public void setData(List<MainActiveTab> tabList) {
        // Only a null list shows the error; an empty list hides it and produces no pages.
        errorText.setVisibility(tabList == null ? VISIBLE : GONE);
        if (tabList == null) {
            tabList = new ArrayList<>();
        }

        List<Fragment> fragmentList = new ArrayList<>();
        List<MainActiveTab> pageTabs = new ArrayList<>();
        // Tabs with any other cataid are dropped and get no page.
        for (MainActiveTab tab : tabList) {
            if ("100000013".equals(tab.getCataid())) {
                pageTabs.add(tab);
                // One tab id gets the hot-topic page; every other matching tab gets a list page
                // built from its cataid and id.
                if ("id_custom_hot".equals(tab.getId())) {
                    fragmentList.add(MainPageHotTopicFragment.newInstance());
                } else {
                    fragmentList.add(MainPageActiveListFragment.newInstance(MainPageActiveListFragment.Params.create(tab.getCataid(), tab.getId())));
                }
            }
        }
        if (pagerAdapter != null) {
            // Only the tabs that got a page are passed along with the fragments, so the two lists
            // match in length and order.
            pagerAdapter.updateData(fragmentList, pageTabs);
        }
        // The indicators refresh after the adapter so they read the new set of pages.
        if (indicator != null) {
            indicator.refresh();
        }
        if (secondaryIndicator != null) {
            secondaryIndicator.refresh();
        }
    }

    /**
     * Clears all pages and refreshes the indicators; setFragmentManager must have run first.
     */
    public void refresh() {
        pagerAdapter.clearItems();
        if (indicator != null) {
            indicator.refresh();
        }
        if (secondaryIndicator != null) {
            secondaryIndicator.refresh();
        }
    }

    /**
     * 获取tab列表
     */
    public List<MainActiveTab> getTabList() {
        // Returns null when no adapter exists yet, which is not the same as an empty tab list.
        if (pagerAdapter != null) {
            return pagerAdapter.getTabs();
        }
        return null;
    }

    /**
     * Links a newly bound indicator to the pager and syncs it to the current page at bind time.
     */
    public void bindIndicator(MainPageIndicator indicator) {
        indicator.setupWithViewPager(viewPager);
        this.indicator = indicator;
        this.indicator.refresh();
        this.indicator.setCurrentItem(viewPager.getCurrentItem());
    }

    public void bindSecondaryIndicator(MainPageIndicator indicator) {
        indicator.setupWithViewPager(viewPager);
        this.secondaryIndicator = indicator;
        this.secondaryIndicator.refresh();
        this.secondaryIndicator.setCurrentItem(viewPager.getCurrentItem());
    }

    /**
     * Only list pages reload; a hot-topic page, or a fragment that is not added, is left alone.
     */
    public void refreshCurrentFragment() {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MainPageActiveListFragment) {
                    MainPageActiveListFragment listFragment = ((MainPageActiveListFragment) fragment);
                    listFragment.refreshData();
                }
            }
        }
    }

    /**
     * Reports this view's top edge within its parent as its position.
     */
    @Override
    public int getCurPosition() {
        return getTop();
    }

    /**
     * Gives the nested-scroll parent the list of the current page, or null when there is no
     * adapter, no added fragment or a page type without a list.
     */
    @Override
    public NestedChildRecyclerView getCurNestedChildRecyclerView() {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MainPageActiveListFragment) {
                    return ((MainPageActiveListFragment) fragment).getRecyclerView();
                } else if (fragment instanceof MainPageHotTopicFragment) {
                    return ((MainPageHotTopicFragment) fragment).getRecyclerView();
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Only taps on the error text trigger a retry, and only when a listener is set.
        if (view == errorText && retryListener != null) {
            retryListener.onRetry();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setActiveViewCallback(ErrorRetryListener listener) {
        this.retryListener = listener;
    }
}
