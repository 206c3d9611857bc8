/*
 * Shows a three-row action menu for a single note (edit, delete, create new) and forwards the
 * tapped row to an ItemActionListener. createItemMenu connects an ItemMenuAdapter, whose getView
 * draws each row's label and left icon by position, to a click handler that maps the same
 * positions to callbacks. The two position tables must stay aligned whenever rows are added or
 * reordered.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class NoteItemPopup {

	/**
	 * Read at tap time; while it is null, taps do nothing and the window stays open.
	 */
	private ItemActionListener listener;

	public NoteItemPopup() {

	}

	public PopupWindow createItemMenu(final Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
		int menuWidth = (int) DimensionUtils.dpToPx(context, 112.0F);
		final PopupWindow popupWindow = new PopupWindow(contentView, menuWidth, LayoutParams.WRAP_CONTENT);

		// The layout is referenced through com.gartetor.R and its views through
		// com.elnoren.mobile.R; the id must name a view inside that inflated layout, or this
		// lookup returns null.
		ListView listView = (ListView) contentView.findViewById(com.elnoren.mobile.R.id.listView);
		listView.setAdapter(new ItemMenuAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				// Dispatch uses position because the adapter's getItem returns null and getItemId
				// returns 0 for every row: position 0 edits, 1 deletes and 2 creates, matching the
				// labels drawn in getView.
				if (listener != null) {
					if (position == 0) {
						listener.edit();
						popupWindow.dismiss();
					} else if (position == 1) {
						listener.delete();
						popupWindow.dismiss();
					} else if (position == 2) {
						listener.createNew();
						popupWindow.dismiss();
					}
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	public interface ItemActionListener {
		void edit();

		void delete();

		void createNew();
	}

	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	/**
	 * A fixed three-row adapter whose count, labels and icons are all hard-coded by position.
	 */
	private class ItemMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 3;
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
			// A recycled row view is reused as it is, so text and icon are both set on every call
			// to overwrite what the previous position left.
			if (null == convertView) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_popupwindow_item, null);
			}
			TextView text = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_item);
			if (position == 0) {
				text.setText("编辑");
				// The icon goes in the left compound slot at its intrinsic size, and the zeros
				// clear the other three sides.
				text.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.note_edit, 0, 0, 0);
			} else if (position == 1) {
				text.setText("删除");
				text.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.note_delete, 0, 0, 0);
			} else if (position == 2) {
				text.setText("新建");
				text.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.note_new, 0, 0, 0);
			}
			return convertView;
		}

	}
}
