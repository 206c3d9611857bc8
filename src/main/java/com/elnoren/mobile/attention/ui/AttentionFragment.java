/*
 * Shows a screen titled "关注" that pages between three child fragments (shared data, group activity
 * and shared notes), with three tab buttons that stay in step with the pager. onAttach stores the
 * activity, then onCreateView runs initView to bind the views and listeners, and setupPager to
 * build the page list and adapter. Changing the page, by swipe or by tab click, recolours the
 * tabs, sends an analytics event and calls onBackStackPopped on the new page. The fragments list
 * is shared with the adapter, and the adapter's instantiateItem keeps it pointing at the live page
 * instances. onActivityResult and onBackStackPopped depend on that.
 */
package com.elnoren.mobile.attention.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.core.ChildFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.ShareNoteListFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import viewbuttons.ButtonHolder;

import java.util.ArrayList;
import java.util.List;

/**主要用来展示分享，群组动态，分享笔记三项内容
 * */
@NBSInstrumented
public class AttentionFragment extends ChildFragment implements View.OnClickListener, ButtonHolder{

    /**
     * Set in onAttach. logTabEvent uses it as the analytics context, and the adapter constructor
     * uses it to load resources.
     */
    public Activity attachedActivity;

	public Button btnRight2;

	public ViewPager pager;
	public AttentionFragmentPagerAdapter pagerAdapter;
	/**
	 * The same list object the adapter holds. instantiateItem overwrites its entries, so reads
	 * here see the attached page instances.
	 */
	public List<Fragment> fragments;
	public Button btnRight;
	/**
	 * Stays null until initView runs. Index i matches pager position i and the Integer tag on the
	 * button.
	 */
	public Button[] tabs = null;
	public Button btnTab1;
	public Button btnTab2;
	public Button btnTab3;
    public NBSTraceUnit _nbs_trace;

	@Override
    public Button getPositiveButton() {
        // Null until initView has run.
        return btnRight;
    }

    @Override
    public Button getNegativeButton() {
        return btnRight2;
    }

    public AttentionFragment() {

    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        attachedActivity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.attention.ui.AttentionFragment", container);
        View v = inflater
                .inflate(R.layout.fragment_attention, container, false);
        // initView must run before setupPager, because setupPager calls pager.setAdapter and needs
        // pager to be bound.
        initView(v);
        setupPager();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.attention.ui.AttentionFragment");
        return v;
    }

    public final void initView(View v) {
        btnRight = (Button) v.findViewById(R.id.btnRight);
        btnRight2 = (Button) v.findViewById(R.id.btnRight2);
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvTitle.setText("关注");
        btnTab1 = (Button) v.findViewById(R.id.btnTab1);
        // The tag holds the page index as an Integer. onClick unboxes it to pick the page.
        btnTab1.setTag(0);
        btnTab2 = (Button) v.findViewById(R.id.btnTab2);
        btnTab2.setTag(1);
        btnTab3 = (Button) v.findViewById(R.id.btnTab3);
        btnTab3.setTag(2);
        tabs = new Button[] {btnTab1, btnTab2, btnTab3};
		pager = (ViewPager) v.findViewById(R.id.fragmentPager);
		// A limit of 3 is at least the number of pages, so none of the three pages is destroyed
		// when the user switches between them.
		pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // selectTab recolours the tabs, the right buttons are shown or hidden, the event
                // is logged, and then the new page is told via onBackStackPopped.
                selectTab(position);
                setRightButtonsVisibility(position == 3 ? View.VISIBLE : View.GONE);
                logTabEvent(position);
                // Because instantiateItem replaced this entry, this is the fragment actually
                // attached at this position.
                Fragment fragment = fragments.get(position);
                if (fragment instanceof ChildFragment) {
                    ((ChildFragment) fragment).onBackStackPopped();
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }
        });
        btnTab1.setOnClickListener(this);
        btnTab2.setOnClickListener(this);
        btnTab3.setOnClickListener(this);
    }

    /**
     * Maps a page index to a MobclickAgent event id, for example position 2 → "getIntoSharedNote".
     * Any index without a case gets an empty id.
     */
    public final void logTabEvent(int position) {
        String eventID;
        if (position == 0) {
            eventID = "getIntoSharedResource";
        } else if (position == 1) {
            eventID = "getIntoTrend";
        } else if (position == 2) {
            eventID = "getIntoSharedNote";
        } else if (position == 3) {
            eventID = "getIntoContacts";
        } else {
            eventID = "";
        }

        MobclickAgent.onEvent(attachedActivity, eventID);
    }

    public final void setupPager() {
        // The order of the adds fixes the page indexes: 0 is shared data, 1 is group activity and
        // 2 is shared notes. These match the tab tags and logTabEvent.
        fragments = new ArrayList<Fragment>();
        fragments.add(SharedDataFragment.newInstance(false));
        fragments.add(GroupActionFragment.newInstance(false));
        fragments.add(new ShareNoteListFragment());

        // The child fragment manager nests the pages under this fragment.
        pagerAdapter = new AttentionFragmentPagerAdapter(getChildFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(1);//默认显示群组动态页面
    }

    public final void selectTab(int position)
    {
        // Example: for position 1, btnTab2 turns #0099ff and btnTab1 and btnTab3 turn #666666.
        for (int i = 0; i < tabs.length; i++)
        {
            if(i == position)
            {
                tabs[i].setTextColor(Color.parseColor("#0099ff"));
            }
            else
            {
                tabs[i].setTextColor(Color.parseColor("#666666"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Compared by identity, so only the three tab buttons move the pager.
        if(v == btnTab1 || v == btnTab2 || v ==btnTab3){
            // A smooth scroll to the tagged page. When the page changes, ViewPager calls
            // onPageSelected, which also updates the tabs.
            pager.setCurrentItem(((int)v.getTag()), true);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only request code 52377 is forwarded, and only to the page on screen. Other codes are
	    // ignored here.
	    if(requestCode == 52377){
	        Fragment fragment = fragments.get(pager.getCurrentItem());
	        if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
	    }
	}

    public final void setRightButtonsVisibility(int visibility) {
        btnRight.setVisibility(visibility);
        btnRight2.setVisibility(visibility);
    }

	/**
	 * An inner class, so the constructor can read the outer attachedActivity.
	 */
	public class AttentionFragmentPagerAdapter extends FragmentPagerAdapter {

		public List<Fragment> fragments;
		/**
		 * Indexed by page position, so the attention_title array needs at least as many entries as
		 * there are pages.
		 */
		public String[] titles;

		public AttentionFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
			// Needs attachedActivity to be non-null. This holds because the adapter is built in
			// onCreateView, which runs after onAttach.
			titles = attachedActivity.getResources().getStringArray(R.array.attention_title);
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter returns the fragment already in the FragmentManager (for
			// example after recreation), or else the one from getItem. Writing it back keeps the
			// shared list in step.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}

    @Override
    public void onBackStackPopped() {
        super.onBackStackPopped();
        // Null if the view was never created, because setupPager is what fills it.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ChildFragment)
                ((ChildFragment)fragment).onBackStackPopped();
            }
        }
    }

    @Override
    public void onResume() {
        // The NBS begin and end calls bracket super.onResume so the trace covers it.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.attention.ui.AttentionFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.attention.ui.AttentionFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.attention.ui.AttentionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.attention.ui.AttentionFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts NBS tracing for this fragment before super.onCreate runs.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }
}
