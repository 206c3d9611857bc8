/*
 * Feeds chat toolbar items into a panel of icon-and-label cells, recycling cells through a holder
 * kept in each view's tag. Each bind sets the icon and the label from the item's resources. Item
 * ids are positions.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatToolbarItem;

import java.util.List;

public class TopicPanelAdapter extends BaseAdapter {
	public Context context;
	public List<ChatToolbarItem> items;
	public LayoutInflater inflater;

	public TopicPanelAdapter(Context context,
			List<ChatToolbarItem> items) {
		super();
		this.context = context;
		this.items = items;
		// The inflater is fetched once here and reused for every new cell.
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OperationViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.topic_panel_item, null);
			holder = new OperationViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.btn_image);
			holder.label = (TextView) convertView
					.findViewById(R.id.tv_operation);
			convertView.setTag(holder);
		} else {
			holder = (OperationViewHolder) convertView.getTag();
		}
		ChatToolbarItem item = items.get(position);
		holder.icon.setImageResource(item.getImageRes());
		holder.label.setText(item.getTextRes());

		return convertView;
	}
	
	/**
	 * Holds the icon and label found when a cell is first inflated.
	 */
	public class OperationViewHolder {
		public ImageView icon;
		public TextView label;
	}

}
