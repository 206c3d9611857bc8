/*
 * Builds a dropdown PopupWindow that lists friend groups, highlights the one whose id matches the
 * selected id, and ends with an edit button in a list footer. createPopup stores the groups and
 * the selected id in fields, and the inner adapter reads those fields on every getView, so the
 * popup and the adapter share that state. Clicking a row hands the FriendGroup at that position to
 * the listener, and the footer button calls onEditGroup. Both handlers read the listener field at
 * click time, so setListener works before or after createPopup.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.study.contacts.FriendGroup;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class FriendGroupPopup {

	public List<FriendGroup> groups;
	public String selectedId;
	public FriendGroupListener listener;
	
	public PopupWindow createPopup(Context context, List<FriendGroup> groups, String selectId) {
		selectedId = selectId;
		// A null selection becomes the empty string, so a group with an empty id (the "全部" row)
		// counts as selected. For example, createPopup(ctx, groups, null) colours that row as
		// selected.
		if (selectId == null) selectedId = "";
		this.groups = groups;

		View menuView = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_list, null);
		// Width is fixed at 150 dp converted to pixels, and the height wraps the list.
		final PopupWindow popup = new PopupWindow(menuView, (int) DimensionUtils.dpToPx(context, 150), ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listView = (ListView) menuView
				.findViewById(R.id.listView);
		View footerView = LayoutInflater.from(context).inflate(R.layout.popupwindow_friend_group_footer, null);
		// The footer is added before setAdapter, which older Android ListView versions require for
		// footer views.
		listView.addFooterView(footerView);
		Button btn_edit = (Button) AndroidUtil.findChildView(footerView, R.id.btn_edit_friend_group);
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (listener != null) {
					listener.onEditGroup();
				}
				// The popup is dismissed even when no listener is set, unlike row clicks.
				popup.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		listView.setAdapter(new FriendGroupAdapter());
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if (listener != null) {
					// position indexes groups directly, since there is no header and rows map one
					// to one onto the list.
					listener.onGroupSelected(FriendGroupPopup.this.groups.get(position));
					popup.dismiss();
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		// With a background drawable set, outside touches and the back key can dismiss the popup
		// on older Android versions. Focusable gives the popup key focus.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		return popup;
	}
	
	public class FriendGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groups.size();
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
						R.layout.note_list_popupwindow_item, null);
			}
			TextView tv_item = (TextView) convertView.findViewById(R.id.tv_item);
			tv_item.setSingleLine(true);
			tv_item.setEllipsize(TextUtils.TruncateAt.END);
			
			FriendGroup info = groups.get(position);
			// Groups with an empty id show the fixed label instead of their name.
			if (TextUtils.isEmpty(info.getId())) {
				tv_item.setText("全部");
			} else {
				tv_item.setText(info.getName());
			}
					
			// Compares against the field set in createPopup. The matching row gets the highlight
			// colour, and every other row gets the default dark colour.
			if (info.getId().equals(selectedId)) {
				tv_item.setTextColor(0xff0099ff);
			} else {
				tv_item.setTextColor(0xff333333);
			}
			
			return convertView;
		}
	}

	public void setListener(FriendGroupListener listener) {
		this.listener = listener;
	}
	
	public interface FriendGroupListener {
		void onGroupSelected(FriendGroup group) ;
		void onEditGroup();
	}
	
}
