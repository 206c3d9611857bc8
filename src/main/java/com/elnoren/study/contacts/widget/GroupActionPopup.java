/*
 * Builds small menu PopupWindows of group actions and routes a tapped row to a GroupActionListener
 * method chosen by its position. Each create method first overwrites the shared menuItems field,
 * and MenuAdapter reads that field whenever it draws rows. The labels and the click mapping must
 * therefore stay in the same order. createPopup offers create group, add member and invite code,
 * while createPopupWithOption offers rank and invite code, with add member prepended when
 * requested. Because the field is shared, the last create call decides the labels that any of this
 * object's adapters show.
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

public class GroupActionPopup {

	public GroupActionListener listener;
	/**
	 * These are default labels only; both create methods replace them from string resources before
	 * building the adapter.
	 */
	public String[] menuItems = { "新建分组", "添加个人" };
	
	public PopupWindow createPopup(Context context) {
		
		// The order here must match the position checks in the click handler: 0 is create, 1 is
		// add member, 2 is invite code.
		menuItems=new String[]{context.getString(R.string.pcenter_new_grrop),context.getString(R.string.myfriend_addmember),context.getString(com.gartetor.R.string.inviteCode_title)};
		
		View menuView = LayoutInflater.from(context).inflate(
				com.gartetor.R.layout.note_popupwindow, null);
		// Width is fixed at 112 dp in pixels, and the height wraps the list.
		final PopupWindow popup = new PopupWindow(menuView, (int) DimensionUtils.dpToPx(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listView = (ListView) menuView
				.findViewById(R.id.listView);
		listView.setAdapter(new MenuAdapter());
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);

				// Without a listener the click does nothing and the popup stays open.
				if (listener != null) {
					if (position == 0) {
						listener.onCreateGroup();
						popup.dismiss();
					} else if (position == 1) {
						listener.onAddMember();
						popup.dismiss();
					} else if(position ==2){
						listener.onInviteCode();
						popup.dismiss();
					}
				}
				
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		return popup;
	}
	
	
	/**
	 * 创建菜单
	 * @param showAddMember 是否显示添加个人
	 */
	public PopupWindow createPopupWithOption(Context context,
			final boolean showAddMember) {
		// Adding the member row shifts every other row down by one, and the click handler mirrors
		// that shift.
		if (showAddMember) {
			menuItems = new String[] {
					context.getString(R.string.myfriend_addmember),
					context.getString(R.string.pcenter_contents_ApplicationRanks) ,
					context.getString(com.gartetor.R.string.inviteCode_title)
			};
		} else {
			menuItems = new String[] { 
					context.getString(R.string.pcenter_contents_ApplicationRanks) ,
					context.getString(com.gartetor.R.string.inviteCode_title)
					};
		}
		
		View menuView = LayoutInflater.from(context).inflate(
				com.gartetor.R.layout.note_popupwindow, null);
		final PopupWindow popup = new PopupWindow(menuView, (int) DimensionUtils.dpToPx(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listView = (ListView) menuView
				.findViewById(R.id.listView);
		listView.setAdapter(new MenuAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);

				if (listener != null) {
					// showAddMember is captured from the call, so this mapping matches the array
					// built above. With it false, position 0 is rank and 1 is invite code; with it
					// true, those move to 1 and 2.
					if (showAddMember) {
						if(position==0){
							listener.onAddMember();
							popup.dismiss();
						}else if(position==1){
							listener.onRankSelected();
							popup.dismiss();
						}else if(position==2){
							listener.onInviteCode();
							popup.dismiss();
						}
						
					
					} else {
						if (position == 0) {
							listener.onRankSelected();
							popup.dismiss();
						} else if (position == 1) {
							listener.onInviteCode();
							popup.dismiss();
						}
					}
				}
				
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		// The background lets an outside tap or the back key dismiss the popup, and focusable
		// gives it key focus.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		return popup;
	}
	
	public class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the shared field at call time, so the count follows the most recent create
			// call.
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

	public void setListener(GroupActionListener listener) {
		this.listener = listener;
	}
	
	public interface GroupActionListener {
		void onCreateGroup();
		void onAddMember();
		void onRankSelected();
		void onInviteCode();
	}

}
