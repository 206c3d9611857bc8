/*
 * Builds a sort menu PopupWindow whose rows depend on whether the current department is the root.
 * The constructor picks menuItems once from two arrays. SortAdapter draws that array, and the
 * click handler maps row positions to SortActionListener callbacks. The Context given to the
 * constructor resolves the labels, while createPopup's Context inflates the views.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class SortPopup {

	public SortActionListener listener;
	/**
	 * The constructor replaces these initial values before any popup uses them.
	 */
	public String[] items = { "使用排序", "一键群聊" ,"一键成组"};
	public String[] defaultItems = { "使用排序"};
	public boolean rootDept;
	public Context context;
	public String[] menuItems;
	
	/**
	 * 构造
	 * @param rootDept 是否是根目录
	 */
	public SortPopup(boolean rootDept, Context context){
		this.rootDept = rootDept;
		this.context = context;
		// items is rebuilt from a string resource plus a literal, so non-root menus have two rows:
		// use sort and one-key chat.
		items = new String[]{
				context.getString(R.string.pcenter_contents_ApplicationRanks) ,
				"一键群聊"};
		defaultItems  = new String[]{this.context.getString(R.string.pcenter_contents_ApplicationRanks)} ;
		// Root departments get only the use-sort row: rootDept true gives one row, and false gives
		// two.
		if(rootDept){
			menuItems = defaultItems;
		}else{
			menuItems = items;
		}
	}
	
	public PopupWindow createPopup(Context context) {
		View menuView = LayoutInflater.from(context).inflate(
				com.gartetor.R.layout.note_popupwindow, null);
		final PopupWindow popup = new PopupWindow(menuView, (int) DimensionUtils.dpToPx(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listView = (ListView) menuView
				.findViewById(R.id.listView);
		listView.setAdapter(new SortAdapter());
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);

				if (listener != null) {
					// Positions follow menuItems order: 0 is use sort, 1 is one-key chat, 2 is
					// one-key group. Without a listener nothing happens and the popup stays open.
					if (position == 0) {
						listener.onUseSort();
						popup.dismiss();
					} else if (position == 1) {
						listener.onOneKeyChat();
						popup.dismiss();
					} else if(position ==2){
						listener.onOneKeyGroup();
						popup.dismiss();
					}
				}
				
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		// The background plus outside touch lets a tap outside or the back key dismiss the popup.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		return popup;
	}
	
	public class SortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from the array chosen in the constructor, so it stays fixed for this
			// instance.
			return menuItems.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						com.gartetor.R.layout.note_popupwindow_item, null);
			}
			TextView tv_item = (TextView) convertView.findViewById(R.id.tv_item);
			tv_item.setText(menuItems[position]);
			return convertView;
		}
	}

	public void setListener(SortActionListener listener) {
		this.listener = listener;
	}
	
	public interface SortActionListener {
		void onUseSort();
		void onOneKeyChat();
		void onOneKeyGroup();
	}

}
