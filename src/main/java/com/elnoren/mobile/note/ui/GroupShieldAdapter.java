/*
 * Backs a ListView of shielded groups: each row shows a group avatar and name, and its attention
 * button passes the row's Group to a GroupShieldListener through onCancelShield. Rows reuse a view
 * holder kept in the view tag. The group list is held by reference, and getCount and getItem treat
 * a null list as empty.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class GroupShieldAdapter extends BaseAdapter {

	private List<Group> groups;
	private Context context;
	/**
	 * Read at click time, so setting it after the rows are drawn still takes effect; while it is
	 * null, clicks are ignored.
	 */
	GroupShieldListener listener;

	public GroupShieldAdapter(List<Group> groups, Context context) {
		this.groups = groups;
		this.context = context;
	}

	public void setListener(GroupShieldListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups == null ? null : groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder = null;
		// Inflation and view lookup happen only for new rows; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			viewHolder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_shield, null);
			viewHolder.avatar = convertView.findViewById(R.id.ga_avatar);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_GroupName);
			viewHolder.attentionView = (TextView) convertView.findViewById(R.id.tv_attention);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		// Captured as final for the click listener; the listener is set again on each bind, so a
		// recycled row reports the group it now shows.
		final Group group = groups.get(position);
		bindAvatar(group, viewHolder.avatar);
		viewHolder.nameView.setText(group.getName());
		viewHolder.attentionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if(listener != null){
					listener.onCancelShield(group);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		return convertView;
	}
	/**
	 * Shows the logo's getLitimg value when the group has a logo_img; otherwise it shows the
	 * group's photo list.
	 */
	private void bindAvatar(Group group, GroupAvatar avatar) {
		if(group == null){
			avatar.setImage(new ArrayList<String>());
		}
		if (group.getLogo_img() != null) {
			avatar.setImage(group.getLogo_img().getLitimg());
		} else {
			avatar.setImage(group.getPhotoList());
		}
	}

	public static interface GroupShieldListener {
		void onCancelShield(Group group);
	}

	/**
	 * Caches one row's avatar, name and attention views; stored in the row's tag.
	 */
	class GroupViewHolder {
		GroupAvatar avatar;
		TextView nameView;
		TextView attentionView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	};
}
