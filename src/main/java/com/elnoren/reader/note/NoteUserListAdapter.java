/*
 * Shows a list of strings as single text rows whose color depends on readMode. The constructor
 * keeps the same list it hands to ArrayAdapter, and getCount and getView read that list directly.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gartetor.R;

import java.util.ArrayList;

public class NoteUserListAdapter extends ArrayAdapter {
	public LayoutInflater inflater;
	public ArrayList<String> items;  
	public Context context;
	/**
	 * Checked on each getView call.
	 */
	public int readMode = 0;

	public void setReadMode(int readMode) {
		this.readMode = readMode;
	}

	public NoteUserListAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = objects;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the string; callers read items to get the text.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public TextView textView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so a fresh holder tag
		// is attached each time.
		convertView = inflater.inflate(R.layout.note_user_list_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.textView = (TextView) convertView.findViewById(R.id.tvNoteUsers);
		convertView.setTag(viewHolder);
		viewHolder.textView.setText(items.get(position));
		
		// 1 为夜间模式
		if (readMode == 1) {
			viewHolder.textView.setTextColor(this.context.getResources().getColor(R.color.night_mode_text_color));
		} else {
			viewHolder.textView.setTextColor(this.context.getResources().getColor(R.color.read_set_text_color));
		}
		
		return convertView;
	}
}
