/*
 * Keeps a RadioGroup and a ViewPager in step, with one radio child per page and the page count
 * taken from the radio count. Checking a radio runs onCheckedChanged, which may veto the change
 * through canCheck, recolours every button and moves the pager to the matching index. Swiping the
 * pager runs onPageSelected, which records selectedPosition and checks the radio at that index.
 * onActivityCreated builds the subclass adapter and takes the first selection from saved state,
 * then from arguments, then zero. The inner AbstractPagerAdapter holds a data list that is changed
 * only on the UI thread and tracks the page currently shown.
 */
package com.elnoren.mobile.fragment.abstractFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.ForbidenScrollViewPager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: AbstractViewPagerAndRadioGroupFragment
 * <p>
 * 类描述: 使用RadioGroup来控制ViewPager的Fragment基类
 */
@NBSInstrumented
public abstract class AbstractViewPagerAndRadioGroupFragment extends Fragment implements
        ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Shared key for the saved selection and for the initial selection passed in the fragment
     * arguments.
     */
    public final static String KEY_SELECTED_ITEM_POSITION = "selectedItemPosition";

    public RadioGroup radioGroup;
    public ForbidenScrollViewPager viewPager;
    /**
     * Last accepted radio id; a vetoed check reverts the group to it.
     */
    public int checkedRadioId;
    public AbstractPagerAdapter<?> pagerAdapter;
    /**
     * Index of the selected page; written by onPageSelected and saved in onSaveInstanceState.
     */
    public int selectedPosition;
    public NBSTraceUnit traceUnit;

    /**
     * 判断是否可以切换到下一个RadioButton
     */
    public boolean canCheck(int radioButtonId) {
        // Accepts every id by default; a subclass returns false to keep the current tab.
        return true;
    }

    public void checkPosition(int position) {
        // Positions past the last radio are ignored; checking a radio re-enters onCheckedChanged,
        // which moves the pager.
        if (radioGroup.getChildCount() > position) {
            radioGroup.check(radioGroup.getChildAt(position).getId());
        }
    }

    /**
     * Fragment的布局ID
     */
    public abstract int getLayoutId();

    public abstract AbstractPagerAdapter createPagerAdapter(Fragment fragment);

    public abstract int getCheckedColorRes();

    public abstract int getUncheckedColorRes();

    public AbstractPagerAdapter<?> getPagerAdapter() {
        return pagerAdapter;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public void setSelectedItemPosition(int pos) {
        selectedPosition = pos;
    }

    public int getTextColor(int colorResPosition, boolean isChecked) {
        // Resource id 0 selects the default pair: normal_blue when checked and open_course_gray
        // otherwise. If getCheckedColorRes returns 0, the checked button turns blue; any other id
        // is looked up as is, and isChecked is ignored.
        if (colorResPosition == 0) {
            return isChecked ? getResources().getColor(R.color.normal_blue)
                    : getResources().getColor(R.color.open_course_gray);
        } else {
            return getResources().getColor(colorResPosition);
        }
    }

    /**
     * Initialize the adapter here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views from onCreateView exist by now, so the adapter and page listener are wired
        // before the first selection.
        pagerAdapter = createPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Saved state wins; a fresh start defaults to page 0 unless the arguments give a position.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(KEY_SELECTED_ITEM_POSITION);
        } else {
            selectedPosition = 0;
        }
        if (savedInstanceState == null && getArguments() != null) {
            // Arguments give only the initial position; after recreation the saved position is
            // kept.
            selectedPosition = getArguments().getInt(KEY_SELECTED_ITEM_POSITION);
        }
        // Checking the radio drives onCheckedChanged, which sets the pager's current item.
        checkPosition(selectedPosition);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // For a vetoed id the previous radio is put back; that check call re-enters this method
        // with the old id.
        if (!canCheck(checkedId)) {
            group.check(checkedRadioId);
            return;
        }

        checkedRadioId = checkedId;
        // Every child must be a RadioButton, and child index i is the page index passed to the
        // pager.
        for (int i = 0; i < group.getChildCount(); ++i) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (rb.getId() == checkedId) {
                rb.setChecked(true);
                rb.setTextColor(getTextColor(getCheckedColorRes(), true));
                viewPager.setCurrentItem(i);
            } else {
                rb.setChecked(false);
                rb.setTextColor(getTextColor(getUncheckedColorRes(), false));
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment", container);
        View view = inflater.inflate(getLayoutId(), container, false);
        radioGroup = (RadioGroup) view.findViewById(R.id.rgContainer);
        radioGroup.setOnCheckedChangeListener(this);
        viewPager = (ForbidenScrollViewPager) view.findViewById(R.id.myContentContainer);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment");
        return view;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        NBSActionInstrumentation.onPageSelectedEnter(arg0, this);
        // Records the page first so saved state matches, then checks the radio at that index; that
        // re-enters onCheckedChanged, which sets the pager to the page it already shows.
        selectedPosition = arg0;
        checkPosition(arg0);
        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated ahead of any argument value.
        outState.putInt(KEY_SELECTED_ITEM_POSITION, selectedPosition);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment",
                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 子类需要继承的适配器,操作对应子Fragment的数据
     *
     * @param <T> 保存的数据项的类型
     */
    public abstract class AbstractPagerAdapter<T> extends FragmentPagerAdapter {

        /**
         * Set by setPrimaryItem to the page the pager currently shows; null until the first call.
         */
        public Fragment currentFragment;
        /**
         * Data for the pages; changed only inside the runnables posted by addItem and clearItems.
         */
        public List<T> items = new ArrayList<T>();

        public AbstractPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * 添加一项数据
         *
         * @param item 待添加的数据项
         */
        public void addItem(final T item) {
            // Posted to the fragment's view so the list change and notifyDataSetChanged happen
            // together on the UI thread; getView must be non-null, so call this only after
            // onCreateView.
            getView().post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    items.add(item);
                    AbstractPagerAdapter.this.notifyDataSetChanged();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }

        /**
         * 清空数据
         */
        public void clearItems() {
            // Posted the same way as addItem, so a clear and an add issued in that order run in
            // that order on the view's queue.
            getView().post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    items.clear();
                    AbstractPagerAdapter.this.notifyDataSetChanged();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }

        /**
         * The empty body replaces the base adapter's behaviour, so pages that leave range are not
         * detached by the adapter.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public int getCount() {
            // Page count follows the radio buttons, not items, so each radio maps to exactly one
            // page.
            return radioGroup.getChildCount();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The base adapter passes the Fragment it instantiated, so the cast holds.
            currentFragment = (Fragment) object;
        }
    }

}
