/*
 * Lists an EPUB book's bookmarks in a ListView, each row showing its chapter title, bookmark title
 * and page number. Bookmarks load on a background thread from BookmarkDao, are sorted by page type
 * then page number, and replace the shared list on the UI thread before the adapter is notified.
 * The context given to the constructor must be both an Activity and a PageModeCallback, because it
 * is cast to each. The read mode and the color setters take effect in the next getView call.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.dao.BookmarkDao;
import com.elnoren.document.BookmarkElement;
import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.document.bookCatelog;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * EPUB书签Adapter
 */
public class EpubBookmarkAdapterEx extends BookmarkAdapterEx {
	private PageModeCallback readerListener ;
	private BookReaderController mBookReaderInfo;
	private Context mContext;
	private LayoutInflater mInflater;
	private int layoutResId;
	private int mReadMode = 0;
	private int nightModeTextColor ;

	private int normalModeTextColor ;

	private int normalPageNoColor ;
	public static interface OnBookmarkChangedListener
	{
		void onDelete(int pageType, int pageNo);
		void onChange();
	}

	private OnBookmarkChangedListener onBookmarkChangedListener;
	private String ssid;

	public EpubBookmarkAdapterEx() {
	}

	/**
	 * Construct an adapter for the datasource.
	 * 
	 * @param context
	 *            <code>Context</code> for this adapter
	 * @param textViewResourceId
	 *            resource ID of a layout
	 */
	public EpubBookmarkAdapterEx(Context context, int textViewResourceId, String ssid,BookmarkDao markprovider) {
		super();
		this.mContext = context;
		// The cast fails with ClassCastException if the context does not implement
		// PageModeCallback.
		this.readerListener =(PageModeCallback) context;
		this.mBookReaderInfo = readerListener.getReaderSettings();
		this.layoutResId = textViewResourceId;
		this.mInflater = LayoutInflater.from(context);
		this.ssid = ssid;
		this.bookmarkMgr=markprovider;
		mBookmarkList = new ArrayList<BookmarkElement>();
		// Loading starts before this constructor finishes, so the list stays empty until the
		// UI-thread update runs. comp is an instance field and is initialized before this body
		// runs, so the sort can use it.
		getBookmark(ssid);
		nightModeTextColor = mContext.getResources().getColor(R.color.epub_black_content_text_color);

		normalModeTextColor = mContext.getResources().getColor(R.color.color_666666);

		normalPageNoColor = mContext.getResources().getColor(R.color.color_999999);
	}

	@Override
	public void getBookmark(final String ssid)
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				final ArrayList<BookmarkElement> loaded = new ArrayList<BookmarkElement>();
				// Columns are read by position 0 to 7 (ssid, file id, page type, page number,
				// uuid, title and two longs), so the query's column order must match.
				Cursor cursor = bookmarkMgr.queryTitled(ssid);
				if (cursor.moveToFirst())
				{
					do
					{
						String ssid = cursor.getString(0);
						String bfid = cursor.getString(1);
						int pageType = cursor.getInt(2);
						int pageNo = cursor.getInt(3);
						String uuid = cursor.getString(4);
						String title = cursor.getString(5);
						long ltz = cursor.getLong(6);
						long ansitime = cursor.getLong(7);
						BookmarkElement ae = new BookmarkElement(ssid, bfid, pageType, pageNo, uuid, title, ltz, ansitime);
						loaded.add(ae);
					} while (cursor.moveToNext());
					// The cursor is closed on both the filled and the empty path; an empty result
					// still posts an empty list and calls onChange.
					cursor.close();
				}
				else
				{
					cursor.close();
				}
				// Example: bookmarks at (type 1, page 5), (type 0, page 9) and (type 1, page 2)
				// sort to (0,9), (1,2), (1,5).
				Collections.sort(loaded, comp);
				((Activity) mContext).runOnUiThread(new Runnable()
				{
					public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

					@Override
					public void run()
					{
						NBSRunnableInstrumentation.preRunMethod(this);
						// The shared list is changed only on the UI thread, next to
						// notifyDataSetChanged, so the ListView never sees a size that differs
						// from the last notification.
						mBookmarkList.clear();
						mBookmarkList.addAll(loaded);
						notifyDataSetChanged();
						if (onBookmarkChangedListener != null)
							onBookmarkChangedListener.onChange();
						NBSRunnableInstrumentation.sufRunMethod(this);
					}
				});

			}
		};
		thread.start();
	}

	Comparator<BookmarkElement> comp = new Comparator<BookmarkElement>()
	{

		@Override
		public int compare(BookmarkElement o1, BookmarkElement o2)
		{
			// Orders first by page type and, for the same page type, by page number;
			// Integer.compare avoids the overflow of subtracting ints.
			if(o1.getPageType() == o2.getPageType()){
				return Integer.compare(o1.getPageNo(), o2.getPageNo());
			}
			return Integer.compare(o1.getPageType(), o2.getPageType());

		}
	};

	public void setOnDeleteBookmarkListener(OnBookmarkChangedListener listener)
	{
		this.onBookmarkChangedListener = listener;
	}

	/**
	 * @return 返回书签长度
	 */
	@Override
	public int getCount() {
		return mBookmarkList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bookmark, so callers must read mBookmarkList to get
		// the element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getNightModeTextColor() {
		return nightModeTextColor;
	}

	@Override
	public int getNormalModeTextColor() {
		return normalModeTextColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and their three TextViews cached in a ViewHolder stored as the
		// view's tag, so a recycled row skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(layoutResId, null);
			holder = new ViewHolder();
			holder.tvPageType = (TextView) convertView.findViewById(R.id.note_tv_pageType);
			holder.note_tv_time = (TextView) convertView.findViewById(R.id.note_tv_time);
			holder.tvPageNo = (TextView) convertView.findViewById(R.id.note_tv_pageNo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	  
		BookmarkElement bn = mBookmarkList.get(position);
		int index = bn.getPageNo();
		// In night mode all three texts use the night color; otherwise the page number gets its
		// own lighter color.
		if (mReadMode == 1) {
			holder.tvPageType.setTextColor(nightModeTextColor);
			holder.note_tv_time.setTextColor(nightModeTextColor);
			holder.tvPageNo.setTextColor(nightModeTextColor);
		} else {
			holder.tvPageType.setTextColor(normalModeTextColor);
			holder.note_tv_time.setTextColor(normalModeTextColor);
			holder.tvPageNo.setTextColor(normalPageNoColor);
		}

		// Chapter title is set only when a chapter is found; otherwise it is left empty.
		holder.tvPageType.setText("");
		if(bitmapManager != null){
			// The bookmark's page number is the key for looking up the deepest chapter containing
			// it.
			bookCatelog bc = bitmapManager.getDeepestChapter(index);
	 
			if(bc != null){
				holder.tvPageType.setText(bc.title);
			}
		}
		holder.note_tv_time.setText(bn.getbookmarkTitle());
		holder.tvPageNo.setText(String.valueOf(index));

		return convertView;
	}

	@Override
	public void refresh() {
		// Clearing right away without notifying leaves the list empty until the background load
		// posts its result.
		mBookmarkList.clear();
		getBookmark(ssid);
	}

	@Override
	public void setNightModeTextColor(int color) {
		this.nightModeTextColor = color;
	}

	@Override
	public void setNormalModeTextColor(int color) {
		this.normalModeTextColor = color;
	}

	@Override
	public void setReadMode(int mode) {
		this.mReadMode = mode;
	}

	/**
	 * The private constructor limits creation to this adapter, which builds one holder per
	 * inflated row.
	 */
	public class ViewHolder {
		public TextView note_tv_time;
		public TextView tvPageType;
		public TextView tvPageNo;

		private ViewHolder() {
		}
	}
}
