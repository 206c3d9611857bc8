/*
 * Builds the reader's underline panel: a SwipeListView bound to an EpubDrawLineAdapterEx, with a
 * text view shown when the adapter holds no notes. Tapping a row sends the page number the adapter
 * last computed for that note to the PageModeCallback, which is the Context unless
 * setReaderListener replaces it. The manager listens to the adapter's change callbacks to recheck
 * the empty text and restyle the list. Styling follows the reader background the same way the
 * bookmark panel does, and only reflowable books get the color-matched selector and dividers.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.document.PageInfo;
import com.gartetor.R;
import com.gartetor.widget.SwipeListView;

public class EpubDrawLineManager {

	private Context context;
	private View rootView;

	private EpubDrawLineAdapterEx drawLineAdapterEx = null;

	private SwipeListView bookListView;
	private TextView noBookLineTv;
	private PageModeCallback actionListener;

	private BookReaderController mBookReaderInfo;

	public EpubDrawLineManager(Context context, int resource, EpubDrawLineAdapterEx drawLineAdapterEx) {

		this.context = context;
		// The Context must implement PageModeCallback or this cast throws; it also supplies the
		// reader settings used for styling.
		mBookReaderInfo = (actionListener = (PageModeCallback) context).getReaderSettings();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(resource, null);

		bookListView = (SwipeListView) rootView.findViewById(R.id.drawLineListView);
		noBookLineTv = (TextView) rootView.findViewById(R.id.noBookLineTv);

		this.drawLineAdapterEx = drawLineAdapterEx;
		// The adapter's load result reaches onChange here, which keeps the empty-state text and
		// the styling current once notes arrive.
		drawLineAdapterEx.setOnDeleteBookLineListener(onBookLineChangedListener);
		bookListView.setAdapter(drawLineAdapterEx);
		bookListView.setSwipeMode(SwipeListView.MODE_RIGHT);
		bookListView.setOpenLongClickMod(true);
		bookListView.setHasMoreData(false);

		// The adapter may still be loading at this point, so onChange rechecks this once its
		// results arrive.
		setNoBookMarkViewVisibility();

		bookListView.setOnItemClickListener(onBookmarkItemClickListener);
		changeStyle();
	}

	private void changeStyle() {
		// Reflowable books get colors matched to the background; all other books keep the default
		// selector.
		if (mBookReaderInfo.isReflowBook()) {
			changeListViewSelector();
		} else {
			bookListView.setSelector(R.drawable.read_catalog_selector);
		}
	}


	public void changeDividerAndTextColor(){
		int nightModeTextColor = context.getResources().getColor(R.color.epub_black_content_text_color);
		int normalModeTextColor = context.getResources().getColor(R.color.color_666666);
		// Night text color applies only when the background equals the night background resource;
		// every other background gets the normal gray.
		if (context.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.settings.getBackgroundColor()){
			drawLineAdapterEx.setNightModeTextColor(nightModeTextColor);
		}else{
			drawLineAdapterEx.setNormalModeTextColor(normalModeTextColor);
		}
		drawLineAdapterEx.notifyDataSetChanged();
	}

	public void changeListViewSelector() {
		// If the background matches none of the four theme colors, the selector, divider and
		// empty-text color are left unchanged. The adapter text color below is still refreshed.
		if(context.getResources().getColor(R.color.color_f5f6f8)==mBookReaderInfo.settings.getBackgroundColor()) {
			bookListView.setSelector(R.drawable.read_catalog_selector);//使用bgColor
			noBookLineTv.setTextColor(context.getResources().getColor(R.color.color_666666));
			bookListView.setDivider(context.getResources().getDrawable(R.drawable.listview_white_divider_color));
			bookListView.setDividerHeight(1);
		}else if (context.getResources().getColor(R.color.epub_black_bg_color)==mBookReaderInfo.settings.getBackgroundColor()){//设置背景颜色（关于night）
			bookListView.setSelector(R.drawable.read_catalog_dark_selector);
			noBookLineTv.setTextColor(context.getResources().getColor(R.color.color_666666));
			bookListView.setDivider(context.getResources().getDrawable(R.drawable.listview_night_divider_color));
			bookListView.setDividerHeight(1);
		}else if (context.getResources().getColor(R.color.color_faf3e3)==mBookReaderInfo.settings.getBackgroundColor()){
			bookListView.setSelector(R.drawable.read_catalog_yellow_selector);
			noBookLineTv.setTextColor(context.getResources().getColor(R.color.color_666666));
			bookListView.setDivider(context.getResources().getDrawable(R.drawable.listview_white_divider_color));
			bookListView.setDividerHeight(1);
		}else if (context.getResources().getColor(R.color.color_add0b2)==mBookReaderInfo.settings.getBackgroundColor()){
			bookListView.setSelector(R.drawable.read_catalog_green_selector);
			noBookLineTv.setTextColor(context.getResources().getColor(R.color.color_666666));
			bookListView.setDivider(context.getResources().getDrawable(R.drawable.listview_white_divider_color));
			bookListView.setDividerHeight(1);
		}
		changeDividerAndTextColor();
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Swaps the adapter and binds the list view and the change listener to it.
	 */
	public void setBookLineAdapter(EpubDrawLineAdapterEx adapter) {
		drawLineAdapterEx = adapter;
		adapter.setOnDeleteBookLineListener(onBookLineChangedListener);
		bookListView.setAdapter(adapter);
		// The new adapter's count may differ, so the empty-state text is rechecked right away.
		setNoBookMarkViewVisibility();
	}

	/**
	 * 划线的点击事件
	 */
	private AdapterView.OnItemClickListener onBookmarkItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// This is the page number getView stored on the note when its row was last drawn.
			int pageNo = drawLineAdapterEx.bookNoteList.get(position).getPageNo();

			// Every note is sent with the fixed page type 6, whereas bookmarks take their type
			// from each entry.
			actionListener.onPageInfoReady(new PageInfo(6, pageNo));
		}
	};

	/**
	 * 划线变化的监听事件
	 */
	private EpubDrawLineAdapterEx.OnBookLineChangedListener onBookLineChangedListener = new EpubDrawLineAdapterEx.OnBookLineChangedListener() {
		@Override
		public void onDelete(int pageType, int pageNo) {
			setNoBookMarkViewVisibility();
			if (actionListener != null) {
				// Notifies the reader through onPageSizeChanged, and is skipped when no callback
				// is set.
				actionListener.onPageSizeChanged(-1, 0);
			}
		}

		@Override
		public void onChange() {
			setNoBookMarkViewVisibility();
			// Fired after each load and each delete in the adapter, so the empty text and the
			// styling follow the current list.
			changeStyle();
		}
	};


	public void setNoBookMarkViewVisibility() {
		// Zero notes shows noBookLineTv, and any notes hide it with GONE.
		if (drawLineAdapterEx.getCount() > 0) {
			noBookLineTv.setVisibility(View.GONE);
		} else {
			noBookLineTv.setVisibility(View.VISIBLE);
		}
	}

	public void setReaderListener(PageModeCallback listener) {
		// Replaces the constructor's callback for later item clicks and delete notifications.
		actionListener = listener;
	}

}
