/*
 * ExpandableListView that expands every group present when an adapter is set. It consumes item
 * clicks by returning true without calling the parent, so taps neither collapse groups nor reach
 * item click listeners.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class GroupListView extends ExpandableListView {

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		return true;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			int count = adapter.getGroupCount();
			for (int i = 0; i < count; i++) {
				expandGroup(i);
			}
		}
	}
}
