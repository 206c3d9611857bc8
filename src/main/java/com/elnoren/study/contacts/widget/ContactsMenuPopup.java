/*
 * Builds a dropdown PopupWindow that lists caller-supplied menu labels and routes a tapped label
 * to one of five MenuActionListener callbacks. createMenu inflates the popup, backs its ListView
 * with MenuItemAdapter over the same array, and resolves each click by comparing the tapped label
 * against localized strings read through the stored context. The listener field is read at click
 * time, so setListener may be called before or after createMenu.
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
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ContactsMenuPopup {
	public Context context;
	public MenuActionListener listener;
	
	public PopupWindow createMenu(Context context, final String[] menuItems){
		// Kept for the click handler, which looks up string resources through this context when an
		// item is tapped; a later createMenu call replaces it.
		this.context = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        // Fixed width of 112dp converted to pixels; the height wraps the list.
        final PopupWindow popup = new PopupWindow(contentView,(int)DimensionUtils.dpToPx(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);
        
        ListView listView = (ListView) contentView.findViewById(com.elnoren.study.contacts.R.id.listView);
        listView.setAdapter(new MenuItemAdapter(menuItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if(listener != null) {
					// Dispatch is by text equality, so labels must come from these same string
					// resources in the current locale; a label matching none of them does nothing
					// and leaves the popup open.
					String menuItem = menuItems[position]; 
					if(menuItem.equals(ContactsMenuPopup.this.context.getString(com.elnoren.study.contacts.R.string.myfriend_createGroup))){
						listener.onCreateGroup();
						popup.dismiss();
					} else if(menuItem.equals(ContactsMenuPopup.this.context.getString(com.elnoren.study.contacts.R.string.myfriend_addfriend))){
						listener.onAddFriend();
						popup.dismiss();
					} else if(menuItem.equals(ContactsMenuPopup.this.context.getString(com.gartetor.R.string.common_batch_edit))){
						listener.onBatchEdit();
						popup.dismiss();
					} else if(menuItem.equals(ContactsMenuPopup.this.context.getString(com.gartetor.R.string.sort))){
						listener.onSort();
						popup.dismiss();
					} else if(menuItem.equals(ContactsMenuPopup.this.context.getString(com.elnoren.study.contacts.R.string.myfriend_addmember))){
						listener.onAddMember();
						popup.dismiss();
					}
				}
				NBSActionInstrumentation.onItemClickExit();
			}});
        // A non-null background together with outside-touchable and focusable lets a touch outside
        // the popup or the back key dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
	}

	public void setListener(MenuActionListener listener) {
		this.listener = listener;
	}

	public class MenuItemAdapter extends BaseAdapter {
		public String[] items;
		
		public MenuItemAdapter(String[] items){
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null array gives an empty list instead of an exception.
			return items == null?0:items.length;
		}

		@Override
		public Object getItem(int position) {
			return items == null?null:items[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position, never by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when the ListView has no recycled view to pass in, but its
			// label is rebound on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_popupwindow_item, null);
			}
			TextView tvItem = (TextView) convertView.findViewById(com.elnoren.study.contacts.R.id.tv_item);
			tvItem.setText(items[position]);
			return convertView;
		}
		
	}
	
	public interface MenuActionListener {
		void onCreateGroup();
		void onAddMember();
		void onSort();
		void onAddFriend();
		void onBatchEdit();
	}
}
