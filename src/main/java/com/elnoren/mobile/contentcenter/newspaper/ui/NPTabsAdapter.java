/*
 * Pager adapter that reports a page count of maxCount and maps each page onto one of the first
 * three registered tabs by position modulo 3. addTab records a TabInfo and notifies the pager.
 * getItem builds a new fragment from the tab's class and arguments, and getPageTitle returns its
 * tag.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class NPTabsAdapter extends FragmentPagerAdapter {
	/**
	 * Static, so it is shared by every instance; getCount returns it no matter how many tabs are
	 * registered.
	 */
	public static int maxCount = Integer.MAX_VALUE;
	public final Context context;
	/**
	 * Filled only through addTab, in call order.
	 */
	public final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

	public static final class TabInfo {
		public final String tag;
		public final Class<?> clazz;
		public final Bundle args;

		public TabInfo(String _tag, Class<?> _class, Bundle _args) {
			tag = _tag;
			clazz = _class;
			args = _args;
		}

		public static String getTag(TabInfo info) {
			return info.tag;
		}

		public static Class<?> getClazz(TabInfo info) {
			return info.clazz;
		}

		public static Bundle getArgs(TabInfo info) {
			return info.args;
		}
	}

	public NPTabsAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		context =activity;
	}

	public void addTab(Class<?> clss, Bundle args, String tag) {
		TabInfo tabInfo = new TabInfo(tag, clss, args);
		tabs.add(tabInfo);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return maxCount;
	}

	@Override
	public Fragment getItem(int position) {
		// Position 7 maps to 7 % 3 = 1, that is tabs[1], so at least three tabs must be
		// registered.
		TabInfo info = tabs.get(position % 3);
		return Fragment.instantiate(context,
				TabInfo.getClazz(info).getName(), TabInfo.getArgs(info));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Uses the same modulo-3 mapping as getItem, so each page's title matches its fragment.
		return TabInfo.getTag(tabs.get(position % 3));
	}
}
