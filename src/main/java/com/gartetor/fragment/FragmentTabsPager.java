/*
 * Base activity that pairs a TabHost with a ViewPager so that tab taps and page swipes stay in
 * step. onCreate inflates the layout, calls setup() on the TabHost, then passes both views to the
 * subclass's initTabs, where a TabsAdapter can be built and tabs added. The adapter registers
 * itself as the tab listener, the pager adapter and the page listener, and uses one index for both
 * views, so tab n shows page n. A touch listener on the pager can swallow swipes through
 * touchBlocked.
 */
package com.gartetor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

public abstract class FragmentTabsPager extends DefaultFragmentActivity {
	public TabHost tabHost;
	public ViewPager viewPager;
	public TabsAdapter adapter;
	public boolean touchBlocked = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tabs_pager);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost loaded by findViewById needs setup() before any tab is added, so this call
		// comes before initTabs.
		tabHost.setup();
		viewPager = (ViewPager) findViewById(R.id.pager);
		initTabs(this, tabHost, viewPager);

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so paging by swipe is stopped while
				// touchBlocked is true. Setting it false lets the ViewPager see touches.
				return touchBlocked;
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current tab's tag under the key "tab".
		outState.putString("tab", tabHost.getCurrentTabTag());
	}
	
	public abstract void initTabs(FragmentActivity activity, TabHost tabHost, ViewPager viewPager);

	@NBSInstrumented
	public static class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		public final Context context;
		public final TabHost tabHost;
		public final ViewPager viewPager;
		public final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();

		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			context = activity;
			this.tabHost = tabHost;
			this.viewPager = pager;
			// These three registrations tie both views to this adapter. Both listeners rely on
			// tabInfos index i matching tab index i.
			this.tabHost.setOnTabChangedListener(this);
			this.viewPager.setAdapter(this);
			this.viewPager.setOnPageChangeListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			// A TabHost needs content for each tab, but the real content is the pager page, so
			// each tab gets an empty placeholder view.
			tabSpec.setContent(new DummyTabFactory(context));
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args);
			// Adding to tabInfos and to the TabHost in the same call keeps their index orders
			// aligned. notifyDataSetChanged then lets the pager see the new count.
			tabInfos.add(info);
			tabHost.addTab(tabSpec);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return tabInfos.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = tabInfos.get(position);
			// FragmentPagerAdapter calls this only when no fragment exists yet for the position.
			// The fragment is created from the stored class name and args, and the args may be
			// null.
			return Fragment.instantiate(context, TabInfo.getTabClass(info).getName(), TabInfo.getTabArgs(info));
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int state) {}
		
		@Override
		public void onPageSelected(int position) {
			NBSActionInstrumentation.onPageSelectedEnter(position, this);
			ViewGroup widget = tabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			// Blocking descendant focus while the tab switches stops the tab widget's children
			// from taking focus during the swipe. The old setting is restored right after.
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			tabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
			NBSActionInstrumentation.onPageSelectedExit();
		}

		@Override
		public void onTabChanged(String tabId) {
			NBSActionInstrumentation.onTabChangedEnter(tabId);
			// Reads the index from the TabHost instead of using tabId, because pages and tabs
			// share positions.
			int position = tabHost.getCurrentTab();
			viewPager.setCurrentItem(position);
			NBSActionInstrumentation.onTabChangedExit();
		}

		public static final class TabInfo {
			public final String tag;
			public final Class<?> clazz;
			public final Bundle args;

			public TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clazz = _class;
				args = _args;
			}

			public static Class getTabClass(TabInfo info) {
				return info.clazz;
			}

			public static Bundle getTabArgs(TabInfo info) {
				return info.args;
			}
		}

		public static class DummyTabFactory implements TabHost.TabContentFactory {
			public final Context context;

			public DummyTabFactory(Context context) {
				this.context = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(context);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}
	}
}
