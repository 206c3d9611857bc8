/*
 * Builds a fixed-width dropdown of four group actions and routes each tap to a GroupMenuListener.
 * createGroupMenu inflates the layout, fills a ListView with four localized labels and returns a
 * configured PopupWindow. The click handler reads the listener field at tap time, so setListener
 * can run before or after the window is created, and a later call redirects taps for every window
 * this instance built.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class GroupMenuPopup {

	/**
	 * Null until setListener runs; while it is null, a tap on any row does nothing and the window
	 * stays open.
	 */
	private GroupMenuListener listener;

	public GroupMenuPopup() {
	}

	public PopupWindow createGroupMenu(final Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.group_popupwindow, null);
		// 112 dp converted to device pixels, so at a density of 2.0 the window is 224 px wide; its
		// height follows the list content.
		int menuWidth = (int) DimensionUtils.dpToPx(context, 112.0F);
		final PopupWindow popupWindow = new PopupWindow(contentView, menuWidth, LayoutParams.WRAP_CONTENT);

		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		Resources resources = context.getResources();
		final String createFolder = resources.getString(R.string.pcenter_notes_group_createfolder);
		final String createGroup = resources.getString(R.string.pcenter_notes_group_creategroup);
		final String joinGroup = resources.getString(R.string.pcenter_notes_group_joingroup);
		final String reorder = resources.getString(R.string.pcenter_notes_group_reorder);
		// This order only sets how rows are displayed, because the click handler identifies a row
		// by its text rather than by its position.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.group_popupwindow_item,
				new String[] { createFolder, createGroup, joinGroup, reorder });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				// Each branch compares the tapped row's label with a localized string, so tapping
				// row 1 yields the createGroup text and calls createGroup(). Branches are tested
				// in the order createGroup, joinGroup, createFolder, reorder, so if two labels
				// translated to the same text, the earlier branch would take taps on both rows.
				// The window is dismissed only after a callback has run.
				if (StringUtils3.isEqual(adapter.getItem(position), createGroup) && listener != null) {
					// 创建群组
					listener.createGroup();
					popupWindow.dismiss();
				} else if (StringUtils3.isEqual(adapter.getItem(position), joinGroup) && listener != null) {
					// 加入群组
					listener.joinGroup();
					popupWindow.dismiss();
				} else if (StringUtils3.isEqual(adapter.getItem(position), "好友动态") && listener != null) {
					// 好友的动态
					listener.openFriendFeed();
					popupWindow.dismiss();
				} else if (StringUtils3.isEqual(adapter.getItem(position), createFolder) && listener != null) {
					// 创建文件夹
					listener.createGroupFolder();
					popupWindow.dismiss();
				} else if (StringUtils3.isEqual(adapter.getItem(position), "我的话题") && listener != null) {
					// 我的话题
					listener.openMyTopics();
					popupWindow.dismiss();
				} else if (StringUtils3.isEqual(adapter.getItem(position), reorder) && listener != null) {
					// 排序群组
					listener.reorderGroups();
					popupWindow.dismiss();
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		// A background drawable together with outside-touchable lets a tap outside the window
		// close it, and focusable lets the window receive key events such as back.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	public interface GroupMenuListener {
		void createGroup();

		void openFriendFeed();

		void createGroupFolder();

		void openMyTopics();

		void joinGroup();

		void reorderGroups();
	}

	public void setListener(GroupMenuListener listener) {
		this.listener = listener;
	}
}
