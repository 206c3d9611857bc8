/*
 * Backs a list view with Parcelable items shown as ShareCommomLogItemView rows, each given its
 * NoteInfo, the shared action listener and theme colours. The items and the listener are kept
 * exactly as passed, and a null list reports zero rows.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.ShareCommomLogItemView;

import java.util.List;

public class NoteInfoAdapter extends BaseAdapter {
	public List<Parcelable> items;
	public NoteActionListener listener;
	public NoteInfoAdapter(Context context) {
	}
	
	public void setContentItemListener(NoteActionListener contentItemListener) {
		this.listener = contentItemListener;
	}

	public void setItems(List<Parcelable> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		if (this.items == null) {
			return 0;
		} else {
			return this.items.size();
		}
	}

	@Override
	public Parcelable getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item is cast to NoteInfo, so the list must contain only NoteInfo objects.
		NoteInfo info = (NoteInfo) getItem(position);
		ShareCommomLogItemView itemView = null;
		// A recycled view is reused only when it is a ShareCommomLogItemView; any other view is
		// replaced by a new row built from the parent's context.
		if (convertView == null || !(convertView instanceof ShareCommomLogItemView)) {
			itemView = new ShareCommomLogItemView(parent.getContext());
		}else{
			itemView = (ShareCommomLogItemView) convertView;
		}
        itemView.setNoteInfo(info);
        itemView.setContentItemListener(this.listener);
		// Colours are applied on every bind, reused rows included.
		itemView.applyThemeColors();
		return itemView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
