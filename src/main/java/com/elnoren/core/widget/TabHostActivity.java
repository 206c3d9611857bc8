/*
 * Runs child activities inside a GLViewSwitcher. It starts each child by id and hands its window's
 * decor view to the switcher, which animates forward for addTab and backward for showTab. onCreate
 * must have found glView before any tab is added, and rendering pauses and resumes with the
 * activity.
 */
package com.elnoren.core.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elnoren.core.BaseActivityGroup;
import com.gartetor.R;

public class TabHostActivity extends BaseActivityGroup {

	public GLViewSwitcher glView;

	/**
	 * Hook run just before each child activity starts; it does nothing here.
	 */
	public void onBeforeStart() {
	}

	public void onAfterStart() {
	}

	public boolean addTab(String id, Intent intent) {
		return addTabConfigured(id, intent, null);
	}

	public boolean addTabConfigured(String id, Intent intent,
			GLViewSwitcher.SwitchConfigurer configurer) {
		View view = startChildActivity(id, intent);
		// Returns whatever switchNext reports; a null configurer is passed straight through.
		return glView.switchNext(view, configurer);
	}

	public boolean showTab(String id, Intent intent) {
		return showTabConfigured(id, intent, null);
	}

	public boolean showTabConfigured(String id, Intent intent,
			GLViewSwitcher.SwitchConfigurer configurer) {
		View view = startChildActivity(id, intent);
		return glView.switchPrevious(view, configurer);
	}

	/**
	 * Both hooks run around every start, whether it comes from addTab or from showTab.
	 */
	public final View startChildActivity(String id, Intent intent) {
		onBeforeStart();
		Window window = getLocalActivityManager().startActivity(id, intent);
		onAfterStart();
		return window.getDecorView();
	}

	/**
	 * Subclasses may return another layout, but that layout must still hold a GLViewSwitcher with
	 * the id glView.
	 */
	public int getLayoutId() {
		return R.layout.tab_host_activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());

		glView = (GLViewSwitcher) findViewOf(R.id.glView);
	}

	@Override
	public void onPause() {
		super.onPause();

		glView.pauseRendering();
	}

	@Override
	public void onResume() {
		super.onResume();

		glView.resumeRendering();
	}
}
