/*
 * Builds the reader's bookmark panel. It inflates a layout, attaches a supplied
 * EpubBookmarkAdapterEx to its ListView, and shows an empty-state view whenever the adapter has no
 * rows. Tapping a row passes that bookmark's page type and page number to the PageModeCallback,
 * which is the Context itself unless setReaderListener replaces it. The edit button switches the
 * adapter between view and edit mode and hides or shows the catalog's back button through the
 * BookCatalogManager. Styling follows the reader's background color for reflowable books, and
 * every other book gets the default selector.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.document.PageInfo;
import com.gartetor.R;

public class EpubBookmarkManager {

	private Context context;
	private View rootView;

	private Button editBookmarksButton;

	private boolean isBookmarkEditable = false;
	private EpubBookmarkAdapterEx bookmarkAdapter = null;

	private ListView bookmarkslist;
	private TextView noBookMarkTv;
	private View vNoBookmark;
	private PageModeCallback actionListener;

	private BookReaderController mBookReaderInfo;

	public EpubBookmarkManager(Context context, int resource, EpubBookmarkAdapterEx bookmarkAdapter) {

		this.context = context;
		// The Context must implement PageModeCallback or this cast throws; the same object
		// supplies the reader settings that all the styling below reads.
		mBookReaderInfo = (actionListener = (PageModeCallback) context).getReaderSettings();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(resource, null);

		editBookmarksButton = (Button) rootView.findViewById(R.id.editbookmark);

		bookmarkslist = (ListView) rootView.findViewById(R.id.bookmarkslist);
		vNoBookmark = rootView.findViewById(R.id.vNoBookmark);
		noBookMarkTv = (TextView) rootView.findViewById(R.id.noBookMarkTv);

		this.bookmarkAdapter = bookmarkAdapter;
		// Rows start with titles that cannot be edited; the edit toggle further down changes only
		// isEditable.
		bookmarkAdapter.isTitleEditable = false;
		bookmarkAdapter.setOnDeleteBookmarkListener(onDeleteBookmarkListener);
		bookmarkslist.setAdapter(bookmarkAdapter);

		// Run once here so the empty-state view matches whatever the adapter already holds.
		setNoBookMarkViewVisibility();

		editBookmarksButton.setOnClickListener(onEditButtonClickListener);

		bookmarkslist.setOnItemClickListener(onBookmarkItemClickListener);
		changeStyle();
	}

	private void changeStyle() {
		// Only reflowable books get the selector and divider matched to the background color; all
		// other books keep the default selector whatever the background is.
		if (mBookReaderInfo.isReflowBook()) {
			changeListViewSelector();
		} else {
			bookmarkslist.setSelector(R.drawable.read_catalog_selector);
		}
	}


	public void changeDividerAndTextColor(){
		int nightModeTextColor = context.getResources().getColor(R.color.epub_black_content_text_color);
		int normalModeTextColor = context.getResources().getColor(R.color.color_666666);
		// Night text color applies only when the reader background exactly equals the night
		// background resource; any other background, including the light themes, gets the normal
		// gray.
		if (context.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.settings.getBackgroundColor()){
			bookmarkAdapter.setNightModeTextColor(nightModeTextColor);
		}else{
			bookmarkAdapter.setNormalModeTextColor(normalModeTextColor);
		}
		bookmarkAdapter.notifyDataSetChanged();
	}

	public void changeListViewSelector() {
		// Each branch compares the reader's background color with one theme color resource. If
		// none of the four match, the selector, divider and empty-text color stay as they were.
		if(context.getResources().getColor(R.color.color_f5f6f8)==mBookReaderInfo.settings.getBackgroundColor()) {
			bookmarkslist.setSelector(R.drawable.read_catalog_selector);//使用bgColor
			noBookMarkTv.setTextColor(context.getResources().getColor(R.color.color_666666));
			bookmarkslist.setDivider(context.getResources().getDrawable(R.drawable.listview_white_divider_color));
			bookmarkslist.setDividerHeight(1);
		}else if (context.getResources().getColor(R.color.epub_black_bg_color)==mBookReaderInfo.settings.getBackgroundColor()){//设置背景颜色（关于night）
			bookmarkslist.setSelector(R.drawable.read_catalog_dark_selector);
			noBookMarkTv.setTextColor(context.getResources().getColor(R.color.color_666666));
			bookmarkslist.setDivider(context.getResources().getDrawable(R.drawable.listview_night_divider_color));
			bookmarkslist.setDividerHeight(1);
		}else if (context.getResources().getColor(R.color.color_faf3e3)==mBookReaderInfo.settings.getBackgroundColor()){
			bookmarkslist.setSelector(R.drawable.read_catalog_yellow_selector);
			noBookMarkTv.setTextColor(context.getResources().getColor(R.color.color_666666));
			bookmarkslist.setDivider(context.getResources().getDrawable(R.drawable.listview_white_divider_color));
			bookmarkslist.setDividerHeight(1);
		}else if (context.getResources().getColor(R.color.color_add0b2)==mBookReaderInfo.settings.getBackgroundColor()){
			bookmarkslist.setSelector(R.drawable.read_catalog_green_selector);
			noBookMarkTv.setTextColor(context.getResources().getColor(R.color.color_666666));
			bookmarkslist.setDivider(context.getResources().getDrawable(R.drawable.listview_white_divider_color));
			bookmarkslist.setDividerHeight(1);
		}
		// Runs after every branch, so the adapter's text color follows the background even when no
		// selector branch matched.
		changeDividerAndTextColor();
	}

	public View getRootView() {
		return rootView;
	}

	private BookCatalogManager mBookCatalogManager;

	public void setBookCatalogManager(BookCatalogManager mBookCatalogManager) {
		this.mBookCatalogManager = mBookCatalogManager;

	}

	public void setBookmarkAdapter(EpubBookmarkAdapterEx adapter) {
		bookmarkAdapter = adapter;
	}

	private View.OnClickListener onEditButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes any open soft keyboard before the mode switches.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
			setNoBookMarkViewVisibility();
			// isBookmarkEditable mirrors the adapter's isEditable flag, and both branches flip the
			// two together and relabel the button. setBookCatalogManager must be called before the
			// first click, because both branches use mBookCatalogManager.
			if (isBookmarkEditable == false) {
				///编辑之前的状态
				bookmarkAdapter.isEditable = true;
				bookmarkAdapter.notifyDataSetChanged();
				isBookmarkEditable = true;
				editBookmarksButton.setText(R.string.done);
				mBookCatalogManager.hiddenBtnBack();
			} else {
				//完成编辑之后的状态
				bookmarkAdapter.isEditable = false;
				bookmarkAdapter.notifyDataSetChanged();
				isBookmarkEditable = false;
				editBookmarksButton.setText(R.string.edit);
				mBookCatalogManager.showBtnBack();
			}

		}
	};

	/**
	 * 书签的点击事件
	 */
	private AdapterView.OnItemClickListener onBookmarkItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes mBookmarkList directly, so the adapter's rows must follow that list
			// in the same order.
			int pageNo = bookmarkAdapter.mBookmarkList.get(position).getPageNo();
			int pageType = bookmarkAdapter.mBookmarkList.get(position).getPageType();
			bookmarkAdapter.mBookmarkList.get(position).getRecord();

			// The page type and page number together locate the page; the callback performs the
			// jump.
			actionListener.onPageInfoReady(new PageInfo(pageType, pageNo));
		}
	};

	/**
	 * 删除书签数量的监听事件
	 */
	private EpubBookmarkAdapterEx.OnBookmarkChangedListener onDeleteBookmarkListener = new EpubBookmarkAdapterEx.OnBookmarkChangedListener() {

		@Override
		public void onDelete(int pageType, int pageNo) {
			// Rechecks the empty-state view against the adapter's current count, then notifies the
			// reader, but only if a callback is set.
			setNoBookMarkViewVisibility();
			if (actionListener != null) {
				actionListener.onPageSizeChanged(-1, 0);
			}
		}

		@Override
		public void onChange() {
			// Reapplies the empty-state view and the theme styling each time the adapter reports a
			// change.
			setNoBookMarkViewVisibility();
			changeStyle();
		}
	};


	public void setNoBookMarkViewVisibility() {
		// Zero rows shows vNoBookmark; one or more rows hide it with GONE so it takes no layout
		// space.
		if (bookmarkAdapter.getCount() > 0) {
			vNoBookmark.setVisibility(View.GONE);
		} else {
			vNoBookmark.setVisibility(View.VISIBLE);
		}
	}

	public void setReaderListener(PageModeCallback listener) {
		// Replaces the callback chosen in the constructor; item clicks and delete notifications
		// use whichever callback was set last.
		actionListener = listener;
	}

}
