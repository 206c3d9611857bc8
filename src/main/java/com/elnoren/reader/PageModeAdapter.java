/*
 * Feeds the page-turn mode list. Entries come from PageModeProvider once, at construction, and
 * each row shows its entry's text and icon. Only the row at selectedPosition shows the selection
 * mark. setReadMode sets the text colour and selection drawable that later getView calls use.
 */
package com.elnoren.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reader.util.PageModeProvider;
import com.gartetor.R;

import java.util.List;

/**
 * 翻页模式适配器
 */
public class PageModeAdapter extends BaseAdapter {
	
	public Context context;
	public LayoutInflater inflater;
	public List<ReadInfoStyle> pageModes;
	/**
	 * -1 matches no row, so nothing is marked until setSelectedPosition is called.
	 */
	public int selectedPosition = -1;
	public int readMode = 0;
	/**
	 * Stays 0 until setReadMode runs, and getView applies it as it is.
	 */
	public int textColor = 0;
	public int selectorRes = 0;
	
	public PageModeAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.pageModes = PageModeProvider.getPageModes();
	}
	
	public ReadInfoStyle getPageMode(int position) {
		// A position at or past the end gives null; a negative position goes on to List.get, which
		// throws.
		if (position >= pageModes.size()) {
			return null;
		}
		return pageModes.get(position);
	}
	
	/**
	 * Neither setter calls notifyDataSetChanged, so rows already on screen keep their old look
	 * until the list binds them again.
	 */
	public void setReadMode(int mode) {
		readMode = mode;
		// 1 为夜间模式
		if (mode == 1) {
			textColor = context.getResources().getColor(R.color.night_mode_text_color);
			selectorRes = R.drawable.pm_sel_night;
		} else {
			textColor = context.getResources().getColor(R.color.read_set_text_color);
			selectorRes = R.drawable.pm_sel;
		}
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return pageModes.size();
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
		PageModeViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.page_mode_list_item, null);
			holder = new PageModeViewHolder();
			holder.titleView = (TextView)convertView.findViewById(R.id.text);
			holder.iconView = (ImageView)convertView.findViewById(R.id.iv_icon);
			holder.selectView = (ImageView)convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (PageModeViewHolder)convertView.getTag();
		}
		ReadInfoStyle pageModesBean = pageModes.get(position);
		holder.titleView.setText(pageModesBean.getTextId());
		holder.titleView.setTextColor(textColor);
		// A recycled row keeps the previous row's state, so the mark is reset to hidden with the
		// day drawable before the selected row is switched on.
		holder.selectView.setImageResource(R.drawable.pm_sel);
		holder.selectView.setVisibility(View.INVISIBLE);
		if (position == selectedPosition) {
			holder.selectView.setVisibility(View.VISIBLE);
			holder.selectView.setImageResource(selectorRes);
		} else {
			holder.selectView.setVisibility(View.INVISIBLE);
		}
		holder.iconView.setImageResource(pageModesBean.getIconId());
		return convertView;
	}

	public static class PageModeViewHolder {
		public TextView titleView;
		public ImageView selectView;
		public ImageView iconView;
	}
	
}
