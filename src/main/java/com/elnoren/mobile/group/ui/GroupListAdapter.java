/*
 * Binds a list of Group objects to list rows, recycling each row view through a holder kept in the
 * view's tag. Each row shows the group's avatar, its name, a "shared with" member line and its
 * topic count. Item ids are only positions, so they do not stay with a group when the list
 * changes.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	public Context context;
	public List<Group> groups;

	public GroupListAdapter(Context aContext, List<Group> list) {
		context = aContext;
		groups = list;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the four child views once, when a row is inflated, so later binds skip findViewById.
	 */
	public class GroupItemViewHolder {
		public GroupAvatar avatar;
		public TextView nameText;
		public TextView contentText;
		public TextView topicCountText;

		public GroupItemViewHolder(View convertView) {
			avatar = (GroupAvatar) convertView.findViewById(R.id.ivAvatar);
			nameText = (TextView) convertView.findViewById(R.id.tv_name);
			contentText = (TextView) convertView.findViewById(R.id.tv_content);
			topicCountText = (TextView) convertView.findViewById(R.id.tv_topic_count);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupItemViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_added_group, null);
			holder = new GroupItemViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupItemViewHolder) convertView.getTag();
		}
		// Reset on every bind because a recycled row may have had this line hidden by a group with
		// more than 100000 members.
		holder.contentText.setVisibility(View.VISIBLE);
		Group group = (Group) getItem(position);
		// When a group has a logo, its small image wins; only groups without a logo fall back to
		// the photo list.
		if (group.getLogo_img() != null) {
			holder.avatar.setImage(group.getLogo_img().getLitimg());
		} else {
			holder.avatar.setImage(group.getPhotoList());
		}
		holder.nameText.setText(group.getName());
		// Only counts above 100000 hide the line; a count of exactly 100000 still shows as
		// 共享给100000人.
		if (group.getMem_count() > 100000) {
			holder.contentText.setVisibility(View.GONE);
		} else {
			holder.contentText.setText("共享给" + group.getMem_count() + "人");
		}
		// Joining with an empty string turns the count into text, so setText does not get an int
		// that it would treat as a resource id.
		holder.topicCountText.setText("" + group.getTopic_Count());

		return convertView;
	}
}
