/*
 * Supplies the rows of a screen-off mode list, one row per label from the screen_close_mode string
 * array. Each getView picks the day or night text colour from readMode. It marks only the row at
 * selectedPosition, using the night selection drawable in night mode.
 */
package com.elnoren.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.R;

public class ScreenCloseModeAdapter extends BaseAdapter {
	
	public Context context;
	public LayoutInflater inflater;
	public String[] closeModeLabels;
	/**
	 * -1 matches no row, so no mark is shown until setSelectedPosition runs.
	 */
	public int selectedPosition = -1;
	public int readMode = 0;
	
	public ScreenCloseModeAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.closeModeLabels = context.getResources().getStringArray(R.array.screen_close_mode);
	}
	
	public void setReadMode(int mode) {
		// Only the stored value changes here; colours are read in getView, so rows already on
		// screen update only when the list binds them again.
		readMode = mode;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return closeModeLabels.length;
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
		ScreenCloseViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.screen_close_mode_list_item, null);
			holder = new ScreenCloseViewHolder();
			holder.titleView = (TextView)convertView.findViewById(R.id.text);
			holder.selectView = (ImageView)convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (ScreenCloseViewHolder)convertView.getTag();
		}
		int textColor = context.getResources().getColor(R.color.read_set_text_color);
		// 1 为夜间模式
		if (readMode == 1) {
			textColor = context.getResources().getColor(R.color.night_mode_text_color);
		}
		holder.titleView.setTextColor(textColor);
		// position indexes the label array directly, so it must be below getCount.
		holder.titleView.setText(closeModeLabels[position]);
		// A recycled row may still show the mark, so the mark is hidden and reset to the day
		// drawable before the selected row turns it back on.
		holder.selectView.setImageResource(R.drawable.pm_sel);
		holder.selectView.setVisibility(View.INVISIBLE);
		if (position == selectedPosition) {
			if (readMode == 1) {
				holder.selectView.setImageResource(R.drawable.pm_sel_night);
			}
			holder.selectView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public static class ScreenCloseViewHolder {
		public TextView titleView;
		public ImageView selectView;
	}
	
}
