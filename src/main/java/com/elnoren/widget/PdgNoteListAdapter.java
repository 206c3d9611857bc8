/*
 * Shows a list of notes as rows with page type, date and page number. Each note is a map of
 * fields, and each row has a delete icon visible only in edit mode. Rows are recycled through a
 * ListItemView holder stored as the view's tag. A tap on the delete icon reports the row position
 * to the registered OnNoteDeleteListener.
 */
package com.elnoren.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;
import java.util.Map;

public class PdgNoteListAdapter extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_listContainer;// 视图容器
	/**
	 * Each map needs "pageType" and "pageNum" values whose toString parses as an int, plus
	 * "datetime" holding a Long. The list is used as given, so outside changes appear on the next
	 * refresh.
	 */
	private List<Map<String, Object>> m_listItems;
	private OnNoteDeleteListener onNoteDeleteListener;
	private boolean isEditMode = false;
	
	String[] mPageTypeArray;

	public PdgNoteListAdapter(Context context, List<Map<String, Object>> list) {
		m_context = context;
		m_listItems = list;
		this.m_listContainer = LayoutInflater.from(context);
		// pageType values from the maps index this array, so they must lie between 0 and its
		// length minus one.
		mPageTypeArray = m_context.getResources().getStringArray(R.array.page_type);
	}

	public int getCount() {
		return m_listItems.size();
	}

	public Object getItem(int position) {
		return m_listItems.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = m_listContainer.inflate(R.layout.pdg_book_note_list_item, null);// 获取list_item布局文件的视图
			listItemView.tvPageType = (TextView) convertView.findViewById(R.id.note_tv_pageType);// 获取控件对象
			listItemView.note_tv_time = (TextView) convertView.findViewById(R.id.note_tv_time);
			listItemView.tvPageNum = (TextView) convertView.findViewById(R.id.note_tv_pageNum);
			listItemView.ivDel = (ImageView) convertView.findViewById(R.id.imageDelete);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Set on every bind, because a recycled row keeps the visibility left from its previous
		// item.
		if (isEditMode) {
			listItemView.ivDel.setVisibility(View.VISIBLE);
		} else {
			listItemView.ivDel.setVisibility(View.GONE);
		}

		Map<String, Object> map = m_listItems.get(position);
		int pageType = Integer.parseInt(map.get("pageType").toString());
		int pageNum = Integer.parseInt(map.get("pageNum").toString());
		// A missing "datetime" makes the unboxing throw NullPointerException, and a non-Long value
		// throws ClassCastException.
		long datetime = (Long) map.get("datetime");

		String pageTypeStr = mPageTypeArray[pageType];
		// Removes every occurrence of that character from the label, not just a trailing one.
		pageTypeStr = pageTypeStr.replace("页", "");
		listItemView.tvPageType.setText(pageTypeStr);
		
		String time_t = (android.text.format.DateFormat.format("yyyy-MM-dd",
				datetime)).toString();
		String time_n = (android.text.format.DateFormat.format(
				"yyyy-MM-dd", System.currentTimeMillis())).toString();
		// Both dates are cut to day precision, so a note from any hour of today shows the fixed
		// label while one from yesterday shows its formatted day.
		if (time_t.equals(time_n)) {
			time_t = "今天";
		}
		listItemView.note_tv_time.setText(time_t);
		listItemView.tvPageNum.setText("" + pageNum);

		// A new listener is attached on every bind so that a recycled row reports its current
		// position rather than the one from its first use.
		listItemView.ivDel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (onNoteDeleteListener != null) {
					onNoteDeleteListener.onDelete(position);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		return convertView;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		// Does not refresh the rows; call notifyDataSetChanged after changing the mode.
		this.isEditMode = isEditMode;
	}

	public void setOnNoteDeleteListener(OnNoteDeleteListener onNoteDeleteListener) {
		this.onNoteDeleteListener = onNoteDeleteListener;
	}

	public final class ListItemView { // 自定义控件集合
		public TextView tvPageType;
		public TextView note_tv_time;
		public TextView tvPageNum;
		public ImageView ivDel;
	}

	public interface OnNoteDeleteListener {
		public void onDelete(int position);
	}

}
