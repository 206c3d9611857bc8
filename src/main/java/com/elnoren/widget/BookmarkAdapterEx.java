/*
 * Backs a bookmark list for one book. Rows are read from BookmarkDao through a cursor into
 * BookmarkElement objects held in mBookmarkList. getView builds a row for each one, showing its
 * title and last-update day in night or normal colors. In edit mode a row shows a delete icon,
 * which deletes after a confirmation dialog, and can show an editable title that is saved when it
 * loses focus. The DAO finds bookmarks by book id plus title, so the in-memory title is kept in
 * step after a rename. refresh reloads on a worker thread, swaps the list on the UI thread and
 * then notifies the change listener.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.dao.BookmarkDao;
import com.elnoren.document.BookmarkElement;
import com.elnoren.reader.util.BitmapManager;
import com.gartetor.R;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapterEx extends BaseAdapter {

	/**
	 * Holds a row's child views; getView fills a new holder for each row and stores it as that
	 * row's tag.
	 */
	public class ViewHolder {
		TextView textTitle;
		EditText editTitle;
		TextView textRemark;
		ImageView icon;
		TextView titleTv;

		private ViewHolder() {
		}
	}

	/**
	 * onDelete is called after a row's bookmark is deleted, with that bookmark's page type and
	 * number; onChange is called after refresh has replaced the list.
	 */
	public interface OnBookmarkChangedListener {
		void onDelete(int pageType, int pageNo);

		void onChange();
	}

	private LayoutInflater mInflater;
	/**
	 * Bookmarks in display order; list positions index straight into it, so each change is
	 * followed by notifyDataSetChanged on the UI thread.
	 */
	public List<BookmarkElement> mBookmarkList;
	public BookmarkDao bookmarkMgr = null;
	/**
	 * Book id given to the constructor; refresh reloads the list for this id.
	 */
	private String ssid;
	private int layoutResId;
	private Context mContext;
	/**
	 * When true, rows show the delete icon; it is read in each getView call, so changing it takes
	 * effect only after notifyDataSetChanged.
	 */
	public boolean isEditable = false;
	/**
	 * Has an effect only while isEditable is true, where it hides the title TextView and shows the
	 * EditText in its place.
	 */
	public boolean isTitleEditable = true;
	/**
	 * A value of 1 selects the night colors and drawables in getView; any other value selects the
	 * normal set.
	 */
	private int mReadMode = 0;
	private int nightModeTextColor;
	private int normalModeTextColor;
	public BitmapManager bitmapManager;

	private OnBookmarkChangedListener onBookmarkChangedListener;

	public BookmarkAdapterEx() {
	}

	/**
	 * Appends rows for the book to mBookmarkList without clearing it, so callers that reload must
	 * clear first; refresh() loads into a separate list instead. Columns are read by position 0 to 7, so the query's column
	 * order must match this list. The cursor is closed on both paths, including when no rows are
	 * returned.
	 */
	public void getBookmark(String ssId) {
		readBookmarks(ssId, mBookmarkList);
	}

	/**
	 * Columns read here are 0 book id, 1 title, 2 page type, 3 page number, 4 record, 5 remark, 6
	 * add time and 7 update time, in the order the BookmarkElement constructor takes them.
	 */
	private void readBookmarks(String ssId, List<BookmarkElement> list) {
		Cursor lstbkmk = bookmarkMgr.queryTitled(ssId);
		if (lstbkmk.moveToFirst()) {
			do {
				String ssid = lstbkmk.getString(0);
				String ssbookmarktitle = lstbkmk.getString(1);
				int type = lstbkmk.getInt(2);
				int index = lstbkmk.getInt(3);
				String ssrecord = lstbkmk.getString(4);
				String ssremark = lstbkmk.getString(5);
				long addtime = lstbkmk.getLong(6);
				long updatetime = lstbkmk.getLong(7);
				BookmarkElement mBookmarkElement = new BookmarkElement(ssid,
						ssbookmarktitle, type, index, ssrecord, ssremark,
						addtime, updatetime);
				list.add(mBookmarkElement);
			} while (lstbkmk.moveToNext());

			lstbkmk.close();
		} else {
			lstbkmk.close();
		}
	}

	@Override
	public int getCount() {

		return mBookmarkList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the BookmarkElement, so callers read
		// mBookmarkList directly to get the element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getNightModeTextColor() {
		return nightModeTextColor;
	}

	public int getNormalModeTextColor() {
		return normalModeTextColor;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		BookmarkElement mBookmarkElement = mBookmarkList.get(position);
		// A new row is inflated on every call instead of reusing convertView, so the listeners
		// below are bound fresh to this position each time.
		convertView = mInflater.inflate(layoutResId, null);
		ViewHolder vh = new ViewHolder();

		vh.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
		vh.editTitle = (EditText) convertView.findViewById(R.id.editTitle);
		vh.textTitle.setText(mBookmarkElement.getbookmarkTitle());
		vh.editTitle.setText(mBookmarkElement.getbookmarkTitle());
		vh.titleTv = (TextView) convertView
				.findViewById(R.id.note_tv_pageType);
		// The edit field starts hidden and is shown further down only when both edit flags are
		// true.
		vh.editTitle.setVisibility(View.GONE);
		vh.textRemark = (TextView) convertView.findViewById(R.id.textRemark);
		vh.icon = (ImageView) convertView.findViewById(R.id.imageDelete);
		if (mReadMode == 1) {
			vh.textTitle.setTextColor(nightModeTextColor);
			vh.editTitle.setTextColor(nightModeTextColor);
			vh.titleTv.setTextColor(nightModeTextColor);
			vh.editTitle.setBackgroundResource(R.drawable.edit_text_night);
			vh.textRemark.setTextColor(nightModeTextColor);
			vh.textRemark.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.contents_bookmark_night, 0, 0, 0);
			vh.icon.setImageResource(R.drawable.edit_delete_night);
		} else {
			vh.textTitle.setTextColor(normalModeTextColor);
			vh.editTitle.setTextColor(normalModeTextColor);
			vh.titleTv.setTextColor(normalModeTextColor);
			vh.editTitle.setBackgroundResource(R.drawable.edit_text_normal);
			vh.textRemark.setTextColor(normalModeTextColor);
			vh.textRemark.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.contents_bookmark, 0, 0, 0);
			vh.icon.setImageResource(R.drawable.edit_delete);
		}

		// 日期
		String timeStr = DateFormat.format("yyyy-MM-dd",
				mBookmarkElement.getUpdateTime()).toString();
		// The update time and the current time are both formatted as day strings; when they match,
		// the label becomes 今天 (today), so a bookmark updated at any hour of the current day shows
		// that label instead of the date.
		String temp = DateFormat.format("yyyy-MM-dd",
				System.currentTimeMillis()).toString();

		if (temp.equals(timeStr)) {
			timeStr = "今天";
		}

		vh.textRemark.setText(timeStr);

		convertView.setTag(vh);

		// Visibility is set only in edit mode; otherwise the icon keeps the row layout's default
		// and the edit field stays hidden.
		if (isEditable) {
			vh.icon.setVisibility(View.VISIBLE);

			if (isTitleEditable) {
				vh.textTitle.setVisibility(View.GONE);
				vh.editTitle.setVisibility(View.VISIBLE);
			}
		}

		vh.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog dlg = new AlertDialog.Builder(
						mInflater.getContext())
						.setTitle(R.string.warning)
						.setMessage(R.string.delete_bookmark_alert)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The element is looked up again at the captured position
										// once the user confirms; the database row is deleted by
										// book id and title, and the list entry is removed only if
										// that delete reports success.
										BookmarkElement bookmarkElement = mBookmarkList
												.get(position);
										String bookmarkssid = bookmarkElement
												.getssId();
										String bookmarktitle = bookmarkElement
												.getbookmarkTitle();
										if (bookmarkMgr.deleteByTitle(
												bookmarkssid, bookmarktitle)) {
											mBookmarkList.remove(position);
											BookmarkAdapterEx.this
													.notifyDataSetChanged();
											// The listener runs after the entry is removed and the
											// adapter notified, so it sees the updated list.
											if (onBookmarkChangedListener != null) {
												onBookmarkChangedListener
														.onDelete(
																bookmarkElement
																		.getPageType(),
																bookmarkElement
																		.getPageNo());
											}
										} else {
											CxToast.makeText(
													mInflater.getContext(),
													R.string.delete_bookmark_fail)
													.show();
										}
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				PopupManager.getInstance().addDialog(dlg);
			}
		});

		vh.editTitle
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// 编辑完成名自动保存
						if (!hasFocus) {
							if (mBookmarkList != null
									&& mBookmarkList.size() > 0) {
								String bookmarkssid = mBookmarkList.get(
										position).getssId();
								String bookmarktitle = mBookmarkList.get(
										position).getbookmarkTitle();
								String newTitle = ((EditText) v).getText()
										.toString();
								if (!newTitle.equals(bookmarktitle)) {
									// 如果内容有修改那就保存
									bookmarkMgr.renameBookmark(bookmarkssid,
											bookmarktitle, newTitle);
									// The in-memory title is updated as well, because later
									// renames and the delete dialog find the database row by this
									// title.
									mBookmarkList.get(position).setbookmarkTitle(newTitle);
								}
							}
						}
					}
				});

		return convertView;
	}

	/**
	 * Bookmarks are read into a separate list on the reload thread, and mBookmarkList is replaced
	 * on the UI thread. The context must be an Activity, because the result
	 * is posted back with runOnUiThread.
	 */
	public void refresh() {
		final List<BookmarkElement> loaded = new ArrayList<BookmarkElement>();
		new Thread() { // 重新读取书签,避免阻塞ui线程
			public void run() {
				// Reads into the local list off the UI thread, so mBookmarkList is never changed
				// from the worker thread.
				readBookmarks(ssid, loaded);
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clearing and refilling both happen in one UI-thread task, so the list
						// view never sees a half-loaded list; onChange fires only after
						// notifyDataSetChanged.
						mBookmarkList.clear();
						mBookmarkList.addAll(loaded);
						BookmarkAdapterEx.this.notifyDataSetChanged();
						if (null != onBookmarkChangedListener) {
							onBookmarkChangedListener.onChange();
						}
					}
				});
			}
		}.start();
	}

	public void setBitmapManager(BitmapManager bitmapManagger) {
		this.bitmapManager = bitmapManagger;
	}

	public void setNightModeTextColor(int nightModeTextColor) {
		this.nightModeTextColor = nightModeTextColor;
	}

	/**
	 * 重置字体颜色
	 * 
	 * @param normalModeTextColor
	 */
	public void setNormalModeTextColor(int normalModeTextColor) {
		this.normalModeTextColor = normalModeTextColor;
	}

	public void setOnDeleteBookmarkListener(
			OnBookmarkChangedListener onDeleteBookmarkListener) {
		this.onBookmarkChangedListener = onDeleteBookmarkListener;
	}

	public void setReadMode(int readMode) {
		this.mReadMode = readMode;
	}

	/**
	 * Loads bookmarks synchronously on the calling thread; the list is created first because
	 * reading appends to it. Both colors are resolved after loading and can be replaced through
	 * the setters.
	 */
	public BookmarkAdapterEx(Context context, int layout, String bookid,
			BookmarkDao bookidMgr) {

		this.mContext = context;
		this.layoutResId = layout;
		mInflater = LayoutInflater.from(context);
		this.ssid = bookid;
		this.bookmarkMgr = bookidMgr;
		mBookmarkList = new ArrayList<BookmarkElement>();
		getBookmark(ssid);

		nightModeTextColor = mContext.getResources().getColor(
				R.color.night_mode_text_color);
		normalModeTextColor = mContext.getResources().getColor(
				R.color.read_set_text_color);
	}

}
