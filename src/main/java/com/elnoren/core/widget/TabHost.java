/*
 * Lays out a row of TabButtons and keeps at most one of them selected. Clicks arrive through
 * selectTab, which lets an optional listener veto the change, and selectItem picks a tab by item
 * id. selectButton performs the switch and tells the listener which id lost selection. Every child
 * must be a TabButton, or inflation and selectItem throw.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TabHost extends LinearLayout {

	/**
	 * onTabUnselected fires for the old tab on each switch. If shouldSelectTab returns false, the
	 * current selection stays as it is.
	 */
	public static interface OnTabSelectedListener {
		public void onTabUnselected(int itemId);
		public boolean shouldSelectTab(int itemId);
	}
	
	public TabButton selectedButton;
	public OnTabSelectedListener selectedListener;

	public TabHost(Context context) {
		super(context);
	}

	public TabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void selectTab(int itemId, TabButton tab) {
		// Reselecting the current tab does nothing and does not consult the listener.
		if (selectedButton == tab) {
			return;
		}
		if (selectedListener != null) {
			if (selectedListener.shouldSelectTab(itemId)) {
				selectButton(tab);
			}
		} else {
			selectButton(tab);
		}
	}
	
	/**
	 * Each matching child is selected in turn, so with duplicate ids the last one wins. With
	 * triggerEvent false the listener's veto is skipped, but onTabUnselected still fires.
	 */
	public void selectItem(int itemId, boolean triggerEvent) {
		for (int i = 0, l = getChildCount(); i < l; i++) {
			View child = getChildAt(i);
			if (!(child instanceof TabButton)) {
				throw new IllegalStateException(
						"TabHost can't contain the other views except TabButton.");
			}
			TabButton tab = (TabButton) child;
			if (tab.getItemId() == itemId) {
				if (triggerEvent) {
					selectTab(itemId, tab);
				} else {
					selectButton(tab);
				}
			}
		}
	}
	
	/**
	 * tab must not be null; use clearSelection to deselect.
	 */
	public final void selectButton(TabButton tab) {
		if (selectedButton != null) {
			selectedButton.setSelected(false);
			if (selectedListener != null) {
				selectedListener.onTabUnselected(
						selectedButton.getItemId());
			}
		}
		
		selectedButton = tab;
		selectedButton.setSelected(true);
	}

	/**
	 * Unlike selectButton, this sends no onTabUnselected callback.
	 */
	public void clearSelection() {
		if (selectedButton != null) {
			selectedButton.setSelected(false);
		}
		
		selectedButton = null;
	}
	
	public View getSelected() {
		return selectedButton;
	}
	
	/**
	 * Returns -1 when nothing is selected, which is also a TabButton's default itemId.
	 */
	public int getSelectedItemId() {
		if (selectedButton == null) {
			return -1;
		}
		return selectedButton.getItemId();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		for (int i = 0, l = getChildCount(); i < l; i++) {
			View child = getChildAt(i);
			if (!(child instanceof TabButton)) {
				throw new IllegalStateException(
						"TabHost can't contain the other views except TabButton.");
			}
			TabButton tab = (TabButton) child;
			// If several children are marked selected, each is selected in turn and the last one
			// ends up selected.
			if (tab.selected) {
				selectButton(tab);
			}
		}
	}
	
	public void setOnSelectedListener(OnTabSelectedListener listener) {
		this.selectedListener = listener;
	}
}
