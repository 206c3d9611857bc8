/*
 * Lists user name strings, one row each. It marks a single selected row by giving that row's
 * divider image a different background. The selection is an index held in the adapter that the
 * caller sets before refreshing the list.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.R;

import java.util.ArrayList;

public class PdgSharedUsersAdapter extends ArrayAdapter {
	private ArrayList<String> mUserList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPos is called.
	 */
	private int selectedPos = -1;

	public PdgSharedUsersAdapter(Context context, int resource,
			ArrayList<String> sharedUsersList) {
		super(context, resource, sharedUsersList);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mUserList = sharedUsersList;
	}

	public int getCount() {
		return mUserList.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the user string at that position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getSelectedPos() {
		return selectedPos;
	}

	public class ViewHolder {
		TextView text;
		ImageView ivRightDivideLine;

		private ViewHolder() {}
	}

	public View getView(int position, View rowView, ViewGroup parent) {
		// A fresh row is inflated and bound on every call; rowView is not reused.
		View view = mInflater.inflate(R.layout.pdg_note_user_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) view.findViewById(R.id.tvNoteUsers);
		holder.ivRightDivideLine = (ImageView) view
				.findViewById(R.id.ivRightDivideLine);
		view.setTag(holder);
		holder.text.setText(mUserList.get(position));

		if (selectedPos == position) {
			holder.ivRightDivideLine
					.setBackgroundResource(R.drawable.read_pdg_note_vertical_line_selected);
		} else {
			holder.ivRightDivideLine
					.setBackgroundResource(R.drawable.read_pdg_note_vertical_line_normal);
		}

		return view;
	}

	public void setSelectedPos(int pos) {
		// Does not notify the list; call notifyDataSetChanged to redraw the highlight.
		selectedPos = pos;
	}
}
